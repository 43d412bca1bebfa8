package kd.tsc.tsirm.common.constants.position;

/**
 * 职位常量
 */
public class PositionConstants {

    /**
     * 招聘流程分组：普通招聘
     */
    public static final Long RECRUTYP_NOR = 1020L;

    /**
     * 招聘流程分组：高端招聘
     */
    public static final Long RECRUTYP_HIG = 1030L;

    /**
     * 任职类型：全职
     */
    public static final Long HOLD_OFFICE_TYPE_FULL_TIME = 1010L;

    /**
     * 任职类型：兼职
     */
    public static final Long HOLD_OFFICE_TYPE_PART_TIME = 1020L;

    /**
     * 是否启用职位画像
     */
    public static final boolean IS_SHOW_PORTRAIT = true;

    private PositionConstants() {
    }
}
