/*
 * Supplies the localised sentence templates written to a hire application's operation record, plus
 * single verbs that fit into some of them. Every method calls ResManager.loadKDString and returns
 * the text with any %s placeholders still open. Callers format the text with String.format,
 * supplying arguments in the order the Chinese template reads. The three-slot templates take the
 * actor, what the candidate applied for and the candidate. The four-slot ones insert a verb after
 * the actor, and the five-slot ones add the changed key fields. No state is kept.
 */
package kd.tsc.tsirm.business.domain.hire.approval.common;

import kd.bos.dataentity.resource.ResManager;

public class HireOpRecordKDStringHelper {
    /**
     * Project name passed to loadKDString by the verb methods at the end. The template methods
     * repeat the same value as a literal, so both groups resolve in the same project.
     */
    private static final String PROJECT_NAME = "tsc-tsirm-business";

    /**
     * 发起录用推荐任务
     */
    public static String hireRecInitiateOpRecordDesc () {
        // Three slots in order: who acted, what the candidate applied for, and the candidate. For
        // example, String.format(desc, operator, position, candidate) yields a sentence about
        // starting a hire-recommendation task.
        String desc = ResManager.loadKDString("%s对应聘%s的候选人%s发起了录用推荐任务。",
                "HireOpRecordKDStringHelper_0", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * 推荐负责人提交反馈单
     */
    public static String getHireRecommendOpRecordDesc(){
        // Same three-slot order, recording the feedback given on a hire recommendation.
        String desc = ResManager.loadKDString("%s对应聘%s的候选人%s的录用推荐进行了反馈。",
                "HireOpRecordKDStringHelper_1", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * Three-slot record of starting a post-and-grade task. The next two methods record feedback on
     * that task and a direct post-and-grade done without a task.
     */
    public static String hireJobRankInitOpRecordDesc () {
        String desc = ResManager.loadKDString("%s对应聘%s的候选人%s发起了定岗定级任务。",
                "HireOpRecordKDStringHelper_2", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String jobRankTaskFeedBackOpRecordDesc () {
        String desc = ResManager.loadKDString("%s对应聘%s的候选人%s的定岗定级任务进行了反馈。",
                "HireOpRecordKDStringHelper_3", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String directHireJobRankOpRecordDesc () {
        String desc = ResManager.loadKDString("%s对应聘%s的候选人%s进行了定岗定级。",
                "HireOpRecordKDStringHelper_4", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * Three-slot record of revoking a post-and-grade; the actor still comes first, as "%s撤销了"
     * reads.
     */
    public static String cancelJobRankOpRecordDesc () {
        String desc = ResManager.loadKDString("%s撤销了应聘%s的候选人%s的定岗定级。",
                "HireOpRecordKDStringHelper_5", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * Three-slot records for fixing salary directly, starting a salary task and giving feedback on
     * it.
     */
    public static String directSalaryOpRecordDesc () {
        String desc = ResManager.loadKDString("%s对应聘%s的候选人%s进行了定薪。",
                "HireOpRecordKDStringHelper_6", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String hireSalaryTaskOpRecordDesc () {
        String desc = ResManager.loadKDString("%s对应聘%s的候选人%s发起了定薪任务。",
                "HireOpRecordKDStringHelper_7", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String salaryTaskFeedBackOpRecordDesc () {
        String desc = ResManager.loadKDString("%s对应聘%s的候选人%s的定薪任务进行了反馈。",
                "HireOpRecordKDStringHelper_8", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * Four slots: actor, verb, what was applied for, and candidate. For example,
     * String.format(desc, operator, editStr(), position, candidate) gives a sentence of the form
     * "…编辑了应聘…的候选人…的定薪。".
     */
    public static String editSalaryOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的定薪。",
                "HireOpRecordKDStringHelper_9", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * Five slots: the same as the four-slot salary edit, plus a fifth slot after the colon that
     * takes the changed key fields as a single value.
     */
    public static String editSalaryWithFieldOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的定薪，并修改了关键字段：%s。",
                "HireOpRecordKDStringHelper_10", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * Four-slot counterpart for the employment application form; the next method is its five-slot
     * version with changed key fields.
     */
    public static String editEmployAppFormOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。",
                "HireOpRecordKDStringHelper_11", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String editEmployAppFormWithFieldOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单，并修改了关键字段：%s。",
                "HireOpRecordKDStringHelper_12", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String hireApprovalOpRecordDesc (){
        String desc = ResManager.loadKDString("%s对应聘%s的候选人%s发起了录用审批。",
                "HireOpRecordKDStringHelper_13", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * The next five methods share one four-slot template and differ only in resource key, so each
     * can be translated on its own. The verb slot comes from the caller, for instance revokeStr(),
     * subEffStr(), abandonStr(), deleteStr() or extStr().
     */
    public static String revokeEmployAppFormOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。",
                "HireOpRecordKDStringHelper_14", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String subEffEmpAppFormOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。",
                "HireOpRecordKDStringHelper_15", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String abandonEmpAppFormOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。",
                "HireOpRecordKDStringHelper_16", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String deleteEmpAppFormOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。",
                "HireOpRecordKDStringHelper_17", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String extEmpAppFormOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用申请单。",
                "HireOpRecordKDStringHelper_18", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * Four-slot records for hire-approval decisions; agreeStr() and disagreeStr() fit their verb
     * slot.
     */
    public static String agreeEmpExamineOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用审批。",
                "HireOpRecordKDStringHelper_19", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String disagreeEmpExamineOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的录用审批。",
                "HireOpRecordKDStringHelper_20", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * Four-slot record for editing a post-and-grade; the next method is the five-slot version that
     * also names the changed key fields.
     */
    public static String editHireJobRankOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的定岗定级。",
                "HireOpRecordKDStringHelper_21", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    public static String editHireJobRankWithFieldOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的定岗定级，并修改了关键字段：%s。",
                "HireOpRecordKDStringHelper_22", "tsc-tsirm-business", new Object[0]);
        return desc;
    }

    /**
     * Four-slot record for a salary task, with the verb in slot two.
     */
    public static String revokeSalaryTaskOpRecordDesc () {
        String desc = ResManager.loadKDString("%s%s了应聘%s的候选人%s的定薪任务。",
                "HireOpRecordKDStringHelper_23", "tsc-tsirm-business", new Object[0]);
        return desc;
    }
    //各个操作值
    public static String editStr(){
        // Single verbs with no placeholders, which fit the second slot of the four- and five-slot
        // templates. Each one reads the project name from PROJECT_NAME.
        String editStr = ResManager.loadKDString("编辑", "HireOpRecordKDStringHelper_24", PROJECT_NAME, new Object[0]);
        return editStr;
    }
    public static String addStr(){
        String addStr = ResManager.loadKDString("新增", "HireOpRecordKDStringHelper_25", PROJECT_NAME, new Object[0]);
        return addStr;
    }
    public static String revokeStr(){
        String revokeStr = ResManager.loadKDString("撤销", "HireOpRecordKDStringHelper_26", PROJECT_NAME, new Object[0]);
        return revokeStr;
    }
    public static String subEffStr(){
        String subEffStr = ResManager.loadKDString("提交并生效", "HireOpRecordKDStringHelper_27", PROJECT_NAME, new Object[0]);
        return subEffStr;
    }
    public static String abandonStr(){
        String abandonStr = ResManager.loadKDString("废弃", "HireOpRecordKDStringHelper_28", PROJECT_NAME, new Object[0]);
        return abandonStr;
    }
    public static String deleteStr(){
        String deleteStr = ResManager.loadKDString("删除", "HireOpRecordKDStringHelper_29", PROJECT_NAME, new Object[0]);
        return deleteStr;
    }
    public static String extStr(){
        String extStr = ResManager.loadKDString("引出", "HireOpRecordKDStringHelper_30", PROJECT_NAME, new Object[0]);
        return extStr;
    }
    public static String agreeStr(){
        String agreeStr = ResManager.loadKDString("同意", "HireOpRecordKDStringHelper_31", PROJECT_NAME, new Object[0]);
        return agreeStr;
    }
    public static String disagreeStr(){
        // The text means "disagree and terminate", not just "disagree", so in the verb slot it
        // reads as ending the approval.
        String disagreeStr = ResManager.loadKDString("不同意并终止", "HireOpRecordKDStringHelper_32", PROJECT_NAME, new Object[0]);
        return disagreeStr;
    }


}
