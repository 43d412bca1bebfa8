package kd.tsc.tsirm.common.enums.hire;

import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;

/**
 * 录用审批的人员变动状态（字段 cbochgstatus）。
 * 编码与应聘档案状态一致，变动状态同步时按编码映射档案状态：待变动为待入职，已变动为已失效（归档），
 * 终止变动回到流程中；变动中无对应档案状态，档案不变。
 */
public enum HireChangeStatusEnum {

    /**
     * 待变动
     */
    WAIT(AppFileConstants.APP_FILE_STATUS_TBEMP),

    /**
     * 变动中
     */
    INPC("H"),

    /**
     * 已变动
     */
    CHGD(AppFileConstants.APP_FILE_STATUS_INVALID),

    /**
     * 已终止
     */
    STOP(AppFileConstants.APP_FILE_STATUS_IN);

    private final String code;

    HireChangeStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
