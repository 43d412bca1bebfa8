package kd.tsc.tsirm.common.constants.rsm.sr;

import kd.bos.dataentity.resource.ResManager;

/**
 * 简历页面的多语言文本：提示、标题、格式串
 */
public class SrRsmKDString {

    private static final String SYSTEM_TYPE = "tsc-tsirm-common";

    private SrRsmKDString() {
    }

    /**
     * 户口所在地的行政区划须到区县
     */
    public static String leastCountry() {
        return ResManager.loadKDString("户口所在地请至少选择到区县。", "SrRsmKDString_0", SYSTEM_TYPE);
    }

    /**
     * 必填项为空的提示，参数为字段名列表
     */
    public static String pleaseInputAs() {
        return ResManager.loadKDString("请填写%s。", "SrRsmKDString_1", SYSTEM_TYPE);
    }

    /**
     * 字段为空的提示
     */
    public static String notNull() {
        return ResManager.loadKDString("该字段不能为空。", "SrRsmKDString_2", SYSTEM_TYPE);
    }

    /**
     * 手机号和邮箱都为空的提示
     */
    public static String phoneOrEmailMust() {
        return ResManager.loadKDString("手机号和邮箱至少填写一项。", "SrRsmKDString_3", SYSTEM_TYPE);
    }

    /**
     * 手机号格式错误
     */
    public static String phoneError() {
        return ResManager.loadKDString("手机号格式不正确。", "SrRsmKDString_4", SYSTEM_TYPE);
    }

    /**
     * 邮箱格式错误
     */
    public static String emailError() {
        return ResManager.loadKDString("邮箱格式不正确。", "SrRsmKDString_5", SYSTEM_TYPE);
    }

    /**
     * 无应聘档案查看权限
     */
    public static String notHaveAppFileRight() {
        return ResManager.loadKDString("您没有查看该应聘档案的权限，请联系管理员。", "SrRsmKDString_6", SYSTEM_TYPE);
    }

    /**
     * 数据变更信息的前缀
     */
    public static String billIsChange() {
        return ResManager.loadKDString("以下数据已修改：", "SrRsmKDString_7", SYSTEM_TYPE);
    }

    /**
     * 退出前确认保存的提示
     */
    public static String confirmSaveChange() {
        return ResManager.loadKDString("修改的内容尚未保存。\\\\r\\\\n确定直接退出吗？", "SrRsmKDString_8", SYSTEM_TYPE);
    }

    /**
     * 按钮：返回修改
     */
    public static String returnUpdate() {
        return ResManager.loadKDString("返回修改", "SrRsmKDString_9", SYSTEM_TYPE);
    }

    /**
     * 按钮：直接退出
     */
    public static String directQuit() {
        return ResManager.loadKDString("直接退出", "SrRsmKDString_10", SYSTEM_TYPE);
    }

    /**
     * 应聘档案不在流程中时不能编辑
     */
    public static String editInProcess() {
        return ResManager.loadKDString("只能编辑流程中的候选人简历。", "SrRsmKDString_11", SYSTEM_TYPE);
    }

    /**
     * 年龄，参数为岁数
     */
    public static String regAgeYear() {
        return ResManager.loadKDString("%s岁", "SrRsmKDString_12", SYSTEM_TYPE);
    }

    /**
     * 工作年限，参数为年限描述
     */
    public static String regWorkYearMonth() {
        return ResManager.loadKDString("%s工作经验", "SrRsmKDString_13", SYSTEM_TYPE);
    }

    /**
     * 投递成功
     */
    public static String submitSuccess() {
        return ResManager.loadKDString("申请已提交。", "SrRsmKDString_14", SYSTEM_TYPE);
    }

    /**
     * 重复投递
     */
    public static String submitFailRepeat() {
        return ResManager.loadKDString("申请提交失败，同一个候选人不可重复申请。", "SrRsmKDString_15", SYSTEM_TYPE);
    }

    /**
     * 手机号显示，参数为手机号
     */
    public static String phone() {
        return ResManager.loadKDString("手机：%s", "SrRsmKDString_16", SYSTEM_TYPE);
    }

    /**
     * 邮箱显示，参数为邮箱
     */
    public static String email() {
        return ResManager.loadKDString("邮箱：%s", "SrRsmKDString_17", SYSTEM_TYPE);
    }

    /**
     * 上传照片的提示
     */
    public static String clickUpImage() {
        return ResManager.loadKDString("点击上传照片", "SrRsmKDString_18", SYSTEM_TYPE);
    }

    /**
     * 外部投递的简历更新页标题
     */
    public static String inviteDeliverDesc() {
        return ResManager.loadKDString("邀请您投递简历，请确认或完善以下简历信息后提交。", "SrRsmKDString_19", SYSTEM_TYPE);
    }

    /**
     * 候选人不存在
     */
    public static String candidateNotExist() {
        return ResManager.loadKDString("候选人不存在。", "SrRsmKDString_20", SYSTEM_TYPE);
    }

    /**
     * 数据已变化
     */
    public static String dataIsChange() {
        return ResManager.loadKDString("数据已发生变化，请刷新后重试。", "SrRsmKDString_21", SYSTEM_TYPE);
    }

    /**
     * 邀请发送成功
     */
    public static String sendSuccess() {
        return ResManager.loadKDString("发送成功。", "SrRsmKDString_22", SYSTEM_TYPE);
    }

    /**
     * 简历链接名称
     */
    public static String updateRsm() {
        return ResManager.loadKDString("更新简历", "SrRsmKDString_23", SYSTEM_TYPE);
    }

    /**
     * 锚点：基本信息
     */
    public static String baseInfo() {
        return ResManager.loadKDString("基本信息", "SrRsmKDString_24", SYSTEM_TYPE);
    }

    /**
     * 锚点：求职意向
     */
    public static String jobIntentionExp() {
        return ResManager.loadKDString("求职意向", "SrRsmKDString_25", SYSTEM_TYPE);
    }

    /**
     * 锚点：工作关系
     */
    public static String workRelaExp() {
        return ResManager.loadKDString("工作关系", "SrRsmKDString_26", SYSTEM_TYPE);
    }

    /**
     * 锚点：教育经历
     */
    public static String eduExp() {
        return ResManager.loadKDString("教育经历", "SrRsmKDString_27", SYSTEM_TYPE);
    }

    /**
     * 锚点：语言能力
     */
    public static String langAblExp() {
        return ResManager.loadKDString("语言能力", "SrRsmKDString_28", SYSTEM_TYPE);
    }

    /**
     * 锚点：工作经历
     */
    public static String workExp() {
        return ResManager.loadKDString("工作经历", "SrRsmKDString_29", SYSTEM_TYPE);
    }

    /**
     * 锚点：项目经历
     */
    public static String prjExp() {
        return ResManager.loadKDString("项目经历", "SrRsmKDString_30", SYSTEM_TYPE);
    }

    /**
     * 锚点：自我描述
     */
    public static String selfDesc() {
        return ResManager.loadKDString("自我描述", "SrRsmKDString_31", SYSTEM_TYPE);
    }

    /**
     * 加载中的提示
     */
    public static String pleaseWait() {
        return ResManager.loadKDString("请稍候……", "SrRsmKDString_32", SYSTEM_TYPE);
    }

    /**
     * 覆盖当前简历的确认
     */
    public static String coverResumeConfirm() {
        return ResManager.loadKDString("导入的简历将覆盖当前简历信息，确定继续吗？", "SrRsmKDString_33", SYSTEM_TYPE);
    }

    /**
     * 解析失败
     */
    public static String resultAnaFail() {
        return ResManager.loadKDString("简历解析失败，请重试。", "SrRsmKDString_34", SYSTEM_TYPE);
    }

    /**
     * 简历更新链接只能用一次
     */
    public static String rsmUpdateOnce() {
        return ResManager.loadKDString("简历仅能更新一次，您已提交过。", "SrRsmKDString_35", SYSTEM_TYPE);
    }

    /**
     * 重复投递
     */
    public static String notRepeatDeliver() {
        return ResManager.loadKDString("您已投递过该职位，不能重复投递。", "SrRsmKDString_36", SYSTEM_TYPE);
    }

    /**
     * 职位已关闭
     */
    public static String positionClosed() {
        return ResManager.loadKDString("该职位已关闭，无法投递。", "SrRsmKDString_37", SYSTEM_TYPE);
    }

    /**
     * 黑名单详情页标题
     */
    public static String blacklistDetailCaption() {
        return ResManager.loadKDString("黑名单详情", "SrRsmKDString_38", SYSTEM_TYPE);
    }
}
