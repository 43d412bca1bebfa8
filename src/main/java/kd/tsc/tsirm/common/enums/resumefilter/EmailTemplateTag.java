package kd.tsc.tsirm.common.enums.resumefilter;

import kd.tsc.tsirm.common.enums.EnumText;

/**
 * 推荐筛选邮件模板中的元素：元素id与文本
 */
public enum EmailTemplateTag {

    /**
     * 称呼，接在收件人姓名后
     */
    CALL_TITLE("call_title", new EnumText("，您好：", "EmailTemplateTag_0", "tsc-tsirm-common")),

    /**
     * 推荐说明，接在推荐人姓名后，{0} 为候选人数
     */
    DESCRIBE("describe", new EnumText("向您推荐了{0}位候选人，请及时筛选。", "EmailTemplateTag_1", "tsc-tsirm-common")),

    /**
     * 推荐备注，接推荐时填写的备注
     */
    FILTER_REMARKS("filter_remarks", new EnumText("推荐备注：", "EmailTemplateTag_2", "tsc-tsirm-common")),
    USER_NAME("user_name", new EnumText("姓名", "EmailTemplateTag_3", "tsc-tsirm-common")),
    POSITION_NAME("position_name", new EnumText("应聘职位", "EmailTemplateTag_4", "tsc-tsirm-common")),
    SEX("sex", new EnumText("性别", "EmailTemplateTag_5", "tsc-tsirm-common")),
    EDUCATION("education", new EnumText("学历", "EmailTemplateTag_6", "tsc-tsirm-common")),
    UNIVERSITY("university", new EnumText("毕业院校", "EmailTemplateTag_7", "tsc-tsirm-common")),
    MAJOR("major", new EnumText("专业", "EmailTemplateTag_8", "tsc-tsirm-common")),
    WORK_YEARS("work_years", new EnumText("工作经验", "EmailTemplateTag_9", "tsc-tsirm-common")),
    OPT("opt", new EnumText("操作", "EmailTemplateTag_10", "tsc-tsirm-common")),

    /**
     * 候选人表格的行容器
     */
    USER_LIST("user_list", new EnumText("", "EmailTemplateTag_11", "tsc-tsirm-common")),
    TIP_MESSAGE("tip_message", new EnumText("请登录系统查看候选人详情并反馈筛选结果。", "EmailTemplateTag_12", "tsc-tsirm-common")),

    /**
     * 进入筛选列表的链接
     */
    SIGN("sign", new EnumText("进入我的筛选", "EmailTemplateTag_13", "tsc-tsirm-common")),
    DEPARTMENT("department", new EnumText("", "EmailTemplateTag_14", "tsc-tsirm-common")),
    SEND_DATE("send_date", new EnumText("", "EmailTemplateTag_15", "tsc-tsirm-common")),

    /**
     * 每行候选人的操作链接文本
     */
    RESSCR_OPT_ITEM("resscr_opt_item", new EnumText("去筛选", "EmailTemplateTag_16", "tsc-tsirm-common"));

    private final String tag;

    private final EnumText desc;

    EmailTemplateTag(String tag, EnumText desc) {
        this.tag = tag;
        this.desc = desc;
    }

    public String getTag() {
        return tag;
    }

    public EnumText getDesc() {
        return desc;
    }
}
