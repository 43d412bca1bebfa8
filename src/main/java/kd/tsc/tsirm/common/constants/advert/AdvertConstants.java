package kd.tsc.tsirm.common.constants.advert;

/**
 * 职位广告页面常量
 */
public class AdvertConstants {

    /**
     * 编辑状态显示的区间录入字段（薪资、工作经验、学历、招聘人数）
     */
    public static final String[] FLEX_RANGE_EDIT = {"salaryflex", "issalarynego", "workexpflex", "isworkexplimit",
            "education", "isedulimit", "recruitnum", "isrecnumlimit"};

    /**
     * 查看状态显示的汇总文本字段
     */
    public static final String[] FLEX_RANGE_DETAIL = {"salaryshow", "workexpshow", "educationshow", "recruitnumshow"};

    private AdvertConstants() {
    }
}
