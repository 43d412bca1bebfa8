package kd.tsc.tsirm.common.enums.hire;

/**
 * 录用审批的人员变动类别（字段 cbochgcategory，写入档案 personchangetype）
 */
public enum HireChangeCatEnum {

    /**
     * 调动
     */
    TRANSFER("C");

    private final String code;

    HireChangeCatEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
