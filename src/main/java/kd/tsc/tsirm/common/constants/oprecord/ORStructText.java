package kd.tsc.tsirm.common.constants.oprecord;

import kd.tsc.tsirm.common.enums.EnumText;

/**
 * 面试操作记录的结构化文本，按 String.format 填入参数
 */
public enum ORStructText {

    /**
     * 操作人、候选人、面试标题
     */
    ARG_INTV(new EnumText("%s为候选人%s安排了面试“%s”。", "ORStructText_0", "tsc-tsirm-common")),

    /**
     * 操作人、候选人、面试标题
     */
    MODIFY_INTV(new EnumText("%s修改了候选人%s的面试“%s”。", "ORStructText_1", "tsc-tsirm-common")),

    /**
     * 操作人、候选人、面试标题
     */
    CANCEL_INTV(new EnumText("%s取消了候选人%s的面试“%s”。", "ORStructText_2", "tsc-tsirm-common")),

    /**
     * 操作人、候选人、面试标题
     */
    HASTEN_REPLY_INTV(new EnumText("%s催促候选人%s回复面试“%s”。", "ORStructText_3", "tsc-tsirm-common")),

    /**
     * 候选人、面试标题、签到状态
     */
    SIGN_IN_INTV(new EnumText("候选人%s在面试“%s”中%s。", "ORStructText_4", "tsc-tsirm-common")),

    /**
     * 操作人、候选人、面试标题、签到状态
     */
    MODIFY_SIGN_IN_INTV(new EnumText("%s将候选人%s在面试“%s”中的签到状态修改为%s。", "ORStructText_5", "tsc-tsirm-common")),

    /**
     * 操作人、候选人、面试标题、回复状态
     */
    MODIFY_REPLY_INTV(new EnumText("%s将候选人%s对面试“%s”的回复修改为%s。", "ORStructText_6", "tsc-tsirm-common")),

    /**
     * 操作人、候选人、面试标题、综合评价
     */
    GENERAL_EVA_INTV(new EnumText("%s将候选人%s在面试“%s”中的综合评价修改为%s。", "ORStructText_7", "tsc-tsirm-common")),

    /**
     * 候选人、面试标题、综合评价
     */
    GENERAL_EVA_INTV_AUTO(new EnumText("系统根据面试评价将候选人%s在面试“%s”中的综合评价设为%s。", "ORStructText_8",
            "tsc-tsirm-common")),

    /**
     * 候选人、面试标题、回复
     */
    REPLY_INTV(new EnumText("候选人%s回复面试“%s”：%s。", "ORStructText_9", "tsc-tsirm-common")),

    /**
     * 候选人、面试标题、回复、原因
     */
    REPLY_INTV_OTHER(new EnumText("候选人%s回复面试“%s”：%s，原因：%s。", "ORStructText_10", "tsc-tsirm-common")),

    /**
     * 面试官、候选人、面试标题、评价结果
     */
    EVALUATE_INTV(new EnumText("面试官%s评价了候选人%s的面试“%s”，评价结果：%s。", "ORStructText_11", "tsc-tsirm-common")),

    /**
     * 评价人、面试官、候选人、面试标题、评价结果
     */
    ALTERNATIVE_EVA_INTV(new EnumText("%s代面试官%s评价了候选人%s的面试“%s”，评价结果：%s。", "ORStructText_12",
            "tsc-tsirm-common"));

    private final EnumText text;

    ORStructText(EnumText text) {
        this.text = text;
    }

    public EnumText getText() {
        return text;
    }
}
