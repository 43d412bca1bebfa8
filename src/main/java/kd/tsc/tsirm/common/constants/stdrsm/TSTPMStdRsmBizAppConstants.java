package kd.tsc.tsirm.common.constants.stdrsm;

/**
 * 标准简历业务常量
 */
public class TSTPMStdRsmBizAppConstants {

    /**
     * 学校基础资料“其他”的id，选中时学校名称取 othschname
     */
    public static final Long Id_OTHER_SCHOOL = 1386848073895945216L;

    private TSTPMStdRsmBizAppConstants() {
    }
}
