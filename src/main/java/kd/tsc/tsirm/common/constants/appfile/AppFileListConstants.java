package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案列表的页面缓存键
 */
public class AppFileListConstants {

    /**
     * 过滤的职位id
     */
    public static final String KET_FILTER_POSITION_ID = "filter_position_id";

    /**
     * 过滤的招聘阶段id
     */
    public static final String KET_FILTER_RECRUSTG_ID = "filter_recrustg_id";

    /**
     * 当前执行的操作名称
     */
    public static final String KEY_OPERATE_NAME = "operate_name";

    private AppFileListConstants() {
    }
}
