package kd.tsc.tsirm.common.constants.appfile;

import kd.tsc.tsirm.common.enums.EnumText;

/**
 * 应聘档案状态（字段 filestatus）
 */
public enum AppFileStatusEnum {

    IN_PROCESS(AppFileConstants.APP_FILE_STATUS_IN, new EnumText("流程中", "AppFileStatusEnum_0", "tsc-tsirm-common")),
    OUT(AppFileConstants.APP_FILE_STATUS_OUT, new EnumText("已淘汰", "AppFileStatusEnum_1", "tsc-tsirm-common")),
    INVALID(AppFileConstants.APP_FILE_STATUS_INVALID, new EnumText("已失效", "AppFileStatusEnum_2", "tsc-tsirm-common")),
    TBEMP(AppFileConstants.APP_FILE_STATUS_TBEMP, new EnumText("待入职", "AppFileStatusEnum_3", "tsc-tsirm-common")),
    EMPED(AppFileConstants.APP_FILE_STATUS_EMPED, new EnumText("已入职", "AppFileStatusEnum_4", "tsc-tsirm-common")),
    ENDEMP(AppFileConstants.APP_FILE_STATUS_ENDEMP, new EnumText("已离职", "AppFileStatusEnum_5", "tsc-tsirm-common")),
    EXPIRED(AppFileConstants.APP_FILE_STATUS_EXPIRED, new EnumText("已过期", "AppFileStatusEnum_6", "tsc-tsirm-common"));

    private final String value;

    private final EnumText text;

    AppFileStatusEnum(String value, EnumText text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public EnumText getText() {
        return text;
    }

    /**
     * 按状态值取枚举
     *
     * @param value 状态值
     * @return 枚举，无匹配时为 null
     */
    public static AppFileStatusEnum getEnum(String value) {
        for (AppFileStatusEnum statusEnum : values()) {
            if (statusEnum.value.equals(value)) {
                return statusEnum;
            }
        }
        return null;
    }
}
