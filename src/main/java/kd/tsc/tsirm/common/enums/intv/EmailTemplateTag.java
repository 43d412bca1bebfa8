package kd.tsc.tsirm.common.enums.intv;

/**
 * 面试邮件模板中的元素：样式类名与中文文本（文本由调用方按资源加载）
 */
public enum EmailTemplateTag {

    USER_NAME("intv_user_name", "姓名"),
    POSITION_NAME_TAG("intv_position_name", "应聘职位"),
    SEX("intv_sex", "性别"),
    EDUCATION("intv_education", "学历"),
    UNIVERSITY("intv_university", "毕业院校"),
    MAJOR("intv_major", "专业"),
    WORK_YEARS("intv_work_years", "工作经验"),
    OPT("intv_opt", "操作"),
    INTV_OPT_VIEW("intv_opt_view", "去评价"),
    SIGN("intv_sign", "立即登录");

    private final String tag;

    private final String desc;

    EmailTemplateTag(String tag, String desc) {
        this.tag = tag;
        this.desc = desc;
    }

    public String getTag() {
        return tag;
    }

    public String getDesc() {
        return desc;
    }
}
