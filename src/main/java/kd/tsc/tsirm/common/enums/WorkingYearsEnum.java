package kd.tsc.tsirm.common.enums;

/**
 * 工作年限过滤项（按月数分段）
 */
public enum WorkingYearsEnum {

    /**
     * 1年以下
     */
    WY_ONE("1"),

    /**
     * 1-3年
     */
    WY_TWO("2"),

    /**
     * 3-5年
     */
    WY_THREE("3"),

    /**
     * 5-10年
     */
    WY_FOUR("4");

    private final String value;

    WorkingYearsEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
