package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案流程锁的显示状态
 */
public enum AppFileFlowLockStatusEnum {

    /**
     * 未锁定
     */
    UNLOCK("0"),

    /**
     * 本档案锁定了候选人（蓝锁）
     */
    BLUE_LOCK("1"),

    /**
     * 候选人被其他档案锁定（灰锁）
     */
    GRAY_LOCK("2");

    private final String status;

    AppFileFlowLockStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
