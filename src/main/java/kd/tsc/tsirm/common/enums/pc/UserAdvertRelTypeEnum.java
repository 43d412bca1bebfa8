package kd.tsc.tsirm.common.enums.pc;

/**
 * 用户与广告的关系类型（字段 type）
 */
public enum UserAdvertRelTypeEnum {

    /**
     * 收藏
     */
    COLLECTION("A");

    private final String type;

    UserAdvertRelTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
