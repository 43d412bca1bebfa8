package kd.tsc.tsirm.common.enums.intv;

/**
 * 可面试时间页面的打开入口（页面参数 pageState）
 */
public enum InterviewTimeEntranceEnum {

    /**
     * 首页入口
     */
    ENTRANCE_A("A"),

    /**
     * 查看入口
     */
    ENTRANCE_C("C");

    private final String name;

    InterviewTimeEntranceEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
