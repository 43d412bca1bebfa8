/*
 * Lists three operations, each pairing a short numeric code string with a display name; getValue
 * returns the name, not the code.
 */
package kd.tsc.tsirm.business.domain.position.service.enums;

/**
 * @Description 职位画像工作流转节点对于操作枚举
 */
public enum PosPortraitOperateEnum {
    POS_PORTRAIT_BTN("10", "职位画像按钮"),
    SAVE("20", "保存"),
    COMMIT("30", "提交/提交并生效");

    private String code;
    private String name;

    PosPortraitOperateEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return this.name;
    }
}
