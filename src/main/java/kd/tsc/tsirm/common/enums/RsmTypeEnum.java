package kd.tsc.tsirm.common.enums;

/**
 * 简历类型（字段 type）
 */
public enum RsmTypeEnum {

    /**
     * 员工简历（人才库员工自荐简历）；外部投递的简历为 "A"
     */
    TYPE_EMPCV("B");

    private final String type;

    RsmTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
