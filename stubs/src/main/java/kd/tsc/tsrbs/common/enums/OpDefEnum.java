/*
 * Stand-in for kd.tsc.tsrbs.common.enums.OpDefEnum of tsrbs: the operation-record definitions. Each has the
 * code written to a record's opnumber, a name, and for those whose text OpRecordTextParser fills, a text
 * template with {parameter} places.
 */
package kd.tsc.tsrbs.common.enums;

public enum OpDefEnum {

    JOIN_BLACKLIST("joinBlacklist", "加入黑名单"),
    REMOVE_BLACKLIST("removeBlacklist", "移除黑名单"),
    DELETE_STDRSM("deleteStdRsm", "删除标准简历"),
    RECOVERY_STDRSM("recoveryStdRsm", "恢复标准简历"),
    MERGE_CANDIDATES("mergeCandidates", "合并候选人"),
    CANCEL_SUSPECTED("cancelSuspected", "取消疑似"),
    ACTIVE_DELIVER("activeDeliver", "主动投递"),
    RECOMMEND("recommend", "内部推荐"),
    HANDLER_SAVE("handlerSave", "手动新增"),
    INTVI_UPDATE_RSM("intviUpdateRsm", "邀约更新简历"),
    STD_RSM_UPDATE("stdRsmUpdate", "标准简历更新"),
    APP_FILE_UPDATE("appFileUpdate", "应聘信息更新"),
    FOUND_STDRSM("foundStdRsm", "创建标准简历"),
    UPDATE_STDRSM("updateStdRsm", "更新标准简历"),
    SET_DISPLAY_VERSION("setDisplayVersion", "设置显示版本"),
    SAVE_TALENT("reserveToStdRsm", "储备到人才库"),
    REMOVE("removeTalentPool", "移出人才库"),
    TRANSFER_POOL("transferPool", "转移人才库"),
    RECOMMEND_TO_POSITION("recommendToPosition", "推荐到职位"),
    SHARE_CANDIDATES("shareCandidates", "分享候选人"),
    SEND_NOTICE("sendNotice", "发通知"),
    INVITE_UPDATE_RESUME("inviteUpdateResume", "邀请更新简历"),
    INVITE_SEND_RESUME("inviteSendResume", "邀请投递简历"),
    TSIRM_CREATE("tsirmCreate", "创建应聘档案"),
    TSIRM_UPDATE("tsirmUpdate", "更新应聘档案"),
    TSIRM_ELIMINATE("tsirmEliminate", "淘汰"),
    TSIRM_RECOVERY("tsirmRecovery", "恢复"),
    TSIRM_LOCK("tsirmLock", "锁定"),
    TSIRM_UNLOCK("tsirmUnlock", "解锁"),
    TSIRM_SWITCH_POSITION("tsirmSwitchPosition", "调整职位"),
    TSIRM_CHANG_LINK_STATUS("tsirmChangLinkStatus", "变更阶段状态"),
    TSIRM_PRINT_APPFILE("tsirmPrintAppfile", "打印/下载应聘档案"),
    TSIRM_RESUME_FILTER("tsirmResumeFilter", "推荐筛选",
            "{operatorrole}{operatorname}将{bizobjrole}{bizobjname}推荐给{presentee}筛选，应聘职位：{positionname}。"),
    TSIRM_RESUME_FILTER_FEEDBACK("tsirmResumeFilterFeedback", "筛选反馈",
            "{operatorrole}{operatorname}对{bizobjrole}{bizobjname}进行了{opnumber}，应聘职位：{positionname}。"),
    TSIRM_ARG_INTV("tsirmArgIntv", "安排面试"),
    TSIRM_CANCEL_INTV("tsirmCancelIntv", "取消面试"),
    TSIRM_MODIFY_INTV("tsirmModifyIntv", "修改面试"),
    TSIRM_EVALUATE_INTV("tsirmEvaluateIntv", "面试评价"),
    TSIRM_GENERAL_EVA_INTV("tsirmGeneralEvaIntv", "代评价"),
    TSIRM_HASTEN_REPLY_INTV("tsirmHastenReplyIntv", "催促答复"),
    TSIRM_REPLY_INTV("tsirmReplyIntv", "答复面试"),
    TSIRM_SIGN_IN_INTV("tsirmSignInIntv", "面试签到"),
    TSIRM_HIRE_REC_INITIATE("tsirmHireRecInitiate", "发起录用推荐"),
    EMPLOY_CONFIRM_FEEDBACK("employConfirmFeedback", "录用推荐反馈"),
    HIRE_JOB_RANK_INIT("hireJobRankInit", "直接定级"),
    HIRE_JOB_RANK_INITSING("hireJobRankInitsing", "发起定级"),
    HIRE_JOB_RANK_INTSING_FEEDBACK("hireJobRankIntsingFeedback", "定级反馈"),
    EDIT_HIRE_JOB_RANK_INTS("editHireJobRankInts", "修改定级"),
    REVOKE_HIRE_JOB_RANK_INTS("revokeHireJobRankInts", "撤销定级"),
    DIRECT_SALARY("directSalary", "直接定薪"),
    HIRE_SALARY("hireSalary", "定薪"),
    HIRE_SALARY_TASK("hireSalaryTask", "发起定薪"),
    SALARY_TASK_FEEDBACK("salaryTaskFeedback", "定薪反馈"),
    EDIT_SALARY("editSalary", "修改定薪"),
    REVOKE_SALARY_TASK("revokeSalaryTask", "撤销定薪"),
    TSIRM_EDIT_EMPLOY_APPFORM("tsirmEditEmployAppform", "修改录用审批单"),
    TSIRM_HIRE_APPROVAL("tsirmHireApproval", "录用审批"),
    TSIRM_REVOKE_EMPLOY_APPFORM("tsirmRevokeEmployAppform", "撤销录用审批单"),
    TSIRM_SUB_EFF_EMP_APPFORM("tsirmSubEffEmpAppform", "提交生效录用审批单"),
    TSIRM_ABANDON_EMP_APPFORM("tsirmAbandonEmpAppform", "废弃录用审批单"),
    TSIRM_DELETE_EMP_APPFORM("tsirmDeleteEmpAppform", "删除录用审批单"),
    TSIRM_EXT_EMP_APPFORM("tsirmExtEmpAppform", "外部录用审批"),
    TSIRM_AGREE_EMP_EXAMINE("tsirmAgreeEmpExamine", "录用审批同意"),
    TSIRM_DISAGREE_EMP_EXAMINE("tsirmDisagreeEmpExamine", "录用审批不同意");

    private final String code;
    private final String name;
    private final String text;

    OpDefEnum(String code, String name) {
        this(code, name, null);
    }

    OpDefEnum(String code, String name, String text) {
        this.code = code;
        this.name = name;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The text template of the record, or null when the callers compose the text themselves. */
    public String getText() {
        return text;
    }
}
