package kd.tsc.tsirm.common.constants.rsm;

import kd.bos.dataentity.resource.ResManager;

/**
 * 简历解析的多语言文本：解析结果中的取值（与基础资料匹配用）及提示
 */
public class RsmAnalysisKDString {

    private static final String SYSTEM_TYPE = "tsc-tsirm-common";

    private RsmAnalysisKDString() {
    }

    /**
     * 性别：男
     */
    public static String genderM() {
        return ResManager.loadKDString("男", "RsmAnalysisKDString_0", SYSTEM_TYPE);
    }

    /**
     * 性别：女
     */
    public static String genderW() {
        return ResManager.loadKDString("女", "RsmAnalysisKDString_1", SYSTEM_TYPE);
    }

    /**
     * 性别：未知
     */
    public static String genderN() {
        return ResManager.loadKDString("未知", "RsmAnalysisKDString_2", SYSTEM_TYPE);
    }

    /**
     * 性别：其他
     */
    public static String genderO() {
        return ResManager.loadKDString("其他", "RsmAnalysisKDString_3", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：中共党员
     */
    public static String pol1010() {
        return ResManager.loadKDString("中共党员", "RsmAnalysisKDString_4", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：中共预备党员
     */
    public static String pol1020() {
        return ResManager.loadKDString("中共预备党员", "RsmAnalysisKDString_5", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：共青团员
     */
    public static String pol1030() {
        return ResManager.loadKDString("共青团员", "RsmAnalysisKDString_6", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：民革党员
     */
    public static String pol1040() {
        return ResManager.loadKDString("民革党员", "RsmAnalysisKDString_7", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：民盟盟员
     */
    public static String pol1050() {
        return ResManager.loadKDString("民盟盟员", "RsmAnalysisKDString_8", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：民建会员
     */
    public static String pol1060() {
        return ResManager.loadKDString("民建会员", "RsmAnalysisKDString_9", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：民进会员
     */
    public static String pol1070() {
        return ResManager.loadKDString("民进会员", "RsmAnalysisKDString_10", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：农工党党员
     */
    public static String pol1080() {
        return ResManager.loadKDString("农工党党员", "RsmAnalysisKDString_11", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：致公党党员
     */
    public static String pol1090() {
        return ResManager.loadKDString("致公党党员", "RsmAnalysisKDString_12", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：九三学社社员
     */
    public static String pol1100() {
        return ResManager.loadKDString("九三学社社员", "RsmAnalysisKDString_13", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：台盟盟员
     */
    public static String pol1110() {
        return ResManager.loadKDString("台盟盟员", "RsmAnalysisKDString_14", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：无党派人士
     */
    public static String pol1120() {
        return ResManager.loadKDString("无党派人士", "RsmAnalysisKDString_15", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：群众
     */
    public static String pol1130() {
        return ResManager.loadKDString("群众", "RsmAnalysisKDString_16", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：其他
     */
    public static String pol1140() {
        return ResManager.loadKDString("其他", "RsmAnalysisKDString_17", SYSTEM_TYPE);
    }

    /**
     * 政治面貌：其它
     */
    public static String pol1140S() {
        return ResManager.loadKDString("其它", "RsmAnalysisKDString_18", SYSTEM_TYPE);
    }

    /**
     * 在职状态：在职
     */
    public static String jobStatusOn() {
        return ResManager.loadKDString("在职", "RsmAnalysisKDString_19", SYSTEM_TYPE);
    }

    /**
     * 在职状态：离职
     */
    public static String jobStatusOff() {
        return ResManager.loadKDString("离职", "RsmAnalysisKDString_20", SYSTEM_TYPE);
    }

    /**
     * 在职状态：求职中
     */
    public static String jobStatusFind() {
        return ResManager.loadKDString("正在找工作", "RsmAnalysisKDString_21", SYSTEM_TYPE);
    }

    /**
     * 婚姻状况：未婚
     */
    public static String unMarried() {
        return ResManager.loadKDString("未婚", "RsmAnalysisKDString_22", SYSTEM_TYPE);
    }

    /**
     * 婚姻状况：已婚
     */
    public static String married() {
        return ResManager.loadKDString("已婚", "RsmAnalysisKDString_23", SYSTEM_TYPE);
    }

    /**
     * 婚姻状况：离异
     */
    public static String divorce() {
        return ResManager.loadKDString("离异", "RsmAnalysisKDString_24", SYSTEM_TYPE);
    }

    /**
     * 怀孕状况：未孕
     */
    public static String notPregnant() {
        return ResManager.loadKDString("未孕", "RsmAnalysisKDString_25", SYSTEM_TYPE);
    }

    /**
     * 怀孕状况：已孕
     */
    public static String pregnant() {
        return ResManager.loadKDString("已孕", "RsmAnalysisKDString_26", SYSTEM_TYPE);
    }

    /**
     * 学历：博士
     */
    public static String edu1010() {
        return ResManager.loadKDString("博士", "RsmAnalysisKDString_27", SYSTEM_TYPE);
    }

    /**
     * 学历：硕士
     */
    public static String edu1020() {
        return ResManager.loadKDString("硕士", "RsmAnalysisKDString_28", SYSTEM_TYPE);
    }

    /**
     * 学历：本科
     */
    public static String edu1030() {
        return ResManager.loadKDString("本科", "RsmAnalysisKDString_29", SYSTEM_TYPE);
    }

    /**
     * 学历：大专
     */
    public static String edu1040() {
        return ResManager.loadKDString("大专", "RsmAnalysisKDString_30", SYSTEM_TYPE);
    }

    /**
     * 学历：高中
     */
    public static String edu1050() {
        return ResManager.loadKDString("高中", "RsmAnalysisKDString_31", SYSTEM_TYPE);
    }

    /**
     * 学历：职高
     */
    public static String edu1060() {
        return ResManager.loadKDString("职高", "RsmAnalysisKDString_32", SYSTEM_TYPE);
    }

    /**
     * 学历：中专
     */
    public static String edu1070() {
        return ResManager.loadKDString("中专", "RsmAnalysisKDString_33", SYSTEM_TYPE);
    }

    /**
     * 学历：初中
     */
    public static String edu1080() {
        return ResManager.loadKDString("初中", "RsmAnalysisKDString_34", SYSTEM_TYPE);
    }

    /**
     * 学历：小学
     */
    public static String edu1090() {
        return ResManager.loadKDString("小学", "RsmAnalysisKDString_35", SYSTEM_TYPE);
    }

    /**
     * 学历：其他
     */
    public static String edu1100() {
        return ResManager.loadKDString("其他", "RsmAnalysisKDString_36", SYSTEM_TYPE);
    }

    /**
     * 学历：其它
     */
    public static String edu1100S() {
        return ResManager.loadKDString("其它", "RsmAnalysisKDString_37", SYSTEM_TYPE);
    }

    /**
     * 学习形式：全日制
     */
    public static String eduForm1010() {
        return ResManager.loadKDString("全日制", "RsmAnalysisKDString_38", SYSTEM_TYPE);
    }

    /**
     * 学习形式：非全日制
     */
    public static String eduForm1020() {
        return ResManager.loadKDString("非全日制", "RsmAnalysisKDString_39", SYSTEM_TYPE);
    }

    /**
     * 公司性质：国有企业
     */
    public static String companyNature1010() {
        return ResManager.loadKDString("国有企业", "RsmAnalysisKDString_40", SYSTEM_TYPE);
    }

    /**
     * 公司性质：外资企业
     */
    public static String companyNature1030() {
        return ResManager.loadKDString("外资企业", "RsmAnalysisKDString_41", SYSTEM_TYPE);
    }

    /**
     * 公司性质：合资企业
     */
    public static String companyNature1040() {
        return ResManager.loadKDString("合资企业", "RsmAnalysisKDString_42", SYSTEM_TYPE);
    }

    /**
     * 公司性质：民营企业
     */
    public static String companyNature1070() {
        return ResManager.loadKDString("民营企业", "RsmAnalysisKDString_43", SYSTEM_TYPE);
    }

    /**
     * 工作类型：全职
     */
    public static String workType1010() {
        return ResManager.loadKDString("全职", "RsmAnalysisKDString_44", SYSTEM_TYPE);
    }

    /**
     * 工作类型：兼职
     */
    public static String workType1020() {
        return ResManager.loadKDString("兼职", "RsmAnalysisKDString_45", SYSTEM_TYPE);
    }

    /**
     * 语种：英语
     */
    public static String langType1010() {
        return ResManager.loadKDString("英语", "RsmAnalysisKDString_46", SYSTEM_TYPE);
    }

    /**
     * 语种：日语
     */
    public static String langType1020() {
        return ResManager.loadKDString("日语", "RsmAnalysisKDString_47", SYSTEM_TYPE);
    }

    /**
     * 语种：法语
     */
    public static String langType1030() {
        return ResManager.loadKDString("法语", "RsmAnalysisKDString_48", SYSTEM_TYPE);
    }

    /**
     * 语种：德语
     */
    public static String langType1040() {
        return ResManager.loadKDString("德语", "RsmAnalysisKDString_49", SYSTEM_TYPE);
    }

    /**
     * 语种：俄语
     */
    public static String langType1050() {
        return ResManager.loadKDString("俄语", "RsmAnalysisKDString_50", SYSTEM_TYPE);
    }

    /**
     * 语种：韩语
     */
    public static String langType1060() {
        return ResManager.loadKDString("韩语", "RsmAnalysisKDString_51", SYSTEM_TYPE);
    }

    /**
     * 语种：西班牙语
     */
    public static String langType1070() {
        return ResManager.loadKDString("西班牙语", "RsmAnalysisKDString_52", SYSTEM_TYPE);
    }

    /**
     * 熟练程度：入门
     */
    public static String skilled1010() {
        return ResManager.loadKDString("入门", "RsmAnalysisKDString_53", SYSTEM_TYPE);
    }

    /**
     * 熟练程度：一般
     */
    public static String skilled1010Y() {
        return ResManager.loadKDString("一般", "RsmAnalysisKDString_54", SYSTEM_TYPE);
    }

    /**
     * 熟练程度：熟练
     */
    public static String skilled1020() {
        return ResManager.loadKDString("熟练", "RsmAnalysisKDString_55", SYSTEM_TYPE);
    }

    /**
     * 熟练程度：较好
     */
    public static String skilled1020J() {
        return ResManager.loadKDString("较好", "RsmAnalysisKDString_56", SYSTEM_TYPE);
    }

    /**
     * 熟练程度：精通
     */
    public static String skilled1030() {
        return ResManager.loadKDString("精通", "RsmAnalysisKDString_57", SYSTEM_TYPE);
    }

    /**
     * 熟练程度：良好
     */
    public static String skilled1030L() {
        return ResManager.loadKDString("良好", "RsmAnalysisKDString_58", SYSTEM_TYPE);
    }

    /**
     * 熟练程度：优秀
     */
    public static String skilled1030Y() {
        return ResManager.loadKDString("优秀", "RsmAnalysisKDString_59", SYSTEM_TYPE);
    }

    /**
     * 熟练程度：母语水平
     */
    public static String skilled1040() {
        return ResManager.loadKDString("母语水平", "RsmAnalysisKDString_60", SYSTEM_TYPE);
    }

    /**
     * 熟练程度：母语
     */
    public static String skilled1040M() {
        return ResManager.loadKDString("母语", "RsmAnalysisKDString_61", SYSTEM_TYPE);
    }

    /**
     * 时长：年，参数为年数
     */
    public static String regYear() {
        return ResManager.loadKDString("%d年", "RsmAnalysisKDString_62", SYSTEM_TYPE);
    }

    /**
     * 时长：年和月，参数为年数、月数
     */
    public static String regYearMonth() {
        return ResManager.loadKDString("%d年%d个月", "RsmAnalysisKDString_63", SYSTEM_TYPE);
    }

    /**
     * 时长：月，参数为月数
     */
    public static String regMonth() {
        return ResManager.loadKDString("%d个月", "RsmAnalysisKDString_64", SYSTEM_TYPE);
    }

    /**
     * 时长不足一个月
     */
    public static String regInsMonth() {
        return ResManager.loadKDString("不足1个月", "RsmAnalysisKDString_65", SYSTEM_TYPE);
    }

    /**
     * 民族后缀
     */
    public static String nation() {
        return ResManager.loadKDString("族", "RsmAnalysisKDString_66", SYSTEM_TYPE);
    }

    /**
     * 省级行政区后缀
     */
    public static String province() {
        return ResManager.loadKDString("省", "RsmAnalysisKDString_67", SYSTEM_TYPE);
    }

    /**
     * 市级行政区后缀
     */
    public static String city() {
        return ResManager.loadKDString("市", "RsmAnalysisKDString_68", SYSTEM_TYPE);
    }

    /**
     * 县级行政区后缀
     */
    public static String county() {
        return ResManager.loadKDString("县", "RsmAnalysisKDString_69", SYSTEM_TYPE);
    }

    /**
     * 结束日期为至今
     */
    public static String nowDay() {
        return ResManager.loadKDString("至今", "RsmAnalysisKDString_70", SYSTEM_TYPE);
    }

    /**
     * 手机号和邮箱均不正确
     */
    public static String errorCPhoneEmail() {
        return ResManager.loadKDString("候选人手机号和邮箱格式不正确，请修改后再邀请。", "RsmAnalysisKDString_71", SYSTEM_TYPE);
    }

    /**
     * 手机号不正确
     */
    public static String errorCPhone() {
        return ResManager.loadKDString("候选人手机号格式不正确，请修改后再邀请。", "RsmAnalysisKDString_72", SYSTEM_TYPE);
    }

    /**
     * 邮箱不正确
     */
    public static String errorCEmail() {
        return ResManager.loadKDString("候选人邮箱格式不正确，请修改后再邀请。", "RsmAnalysisKDString_73", SYSTEM_TYPE);
    }

    /**
     * 解析失败的提示，参数为失败文本、错误码、错误描述
     */
    public static String failAndContact() {
        return ResManager.loadKDString("%s，错误码：%s，错误信息：%s，请联系管理员。", "RsmAnalysisKDString_74", SYSTEM_TYPE);
    }
}
