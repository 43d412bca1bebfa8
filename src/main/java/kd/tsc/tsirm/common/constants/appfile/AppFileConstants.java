package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案常量
 */
public class AppFileConstants {

    /**
     * 档案状态：流程中
     */
    public static final String APP_FILE_STATUS_IN = "A";

    /**
     * 档案状态：已淘汰
     */
    public static final String APP_FILE_STATUS_OUT = "B";

    /**
     * 档案状态：已失效（含确认变动后归档）
     */
    public static final String APP_FILE_STATUS_INVALID = "C";

    /**
     * 档案状态：待入职
     */
    public static final String APP_FILE_STATUS_TBEMP = "D";

    /**
     * 档案状态：已入职
     */
    public static final String APP_FILE_STATUS_EMPED = "E";

    /**
     * 档案状态：已离职
     */
    public static final String APP_FILE_STATUS_ENDEMP = "F";

    /**
     * 档案状态：已过期
     */
    public static final String APP_FILE_STATUS_EXPIRED = "G";

    private AppFileConstants() {
    }
}
