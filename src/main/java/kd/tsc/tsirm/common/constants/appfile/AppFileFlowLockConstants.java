package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案流程锁常量（字段 islocked）
 */
public class AppFileFlowLockConstants {

    /**
     * 已锁定
     */
    public static final Boolean STS_LOCKED = Boolean.TRUE;

    /**
     * 已解锁
     */
    public static final Boolean STS_UNLOCKED = Boolean.FALSE;

    private AppFileFlowLockConstants() {
    }
}
