/*
 * Supplies the localised message texts used by the hire-application approval code. These cover
 * validation errors for submitting, adding and discarding applications, a row limit, and display
 * labels for the job-related fields of an application. Every method calls ResManager.loadKDString
 * with a Chinese default text, a resource key, the project name "tsc-tsirm-business" and no
 * arguments, so nothing is formatted at lookup time. Only getRowLimit fills its placeholder
 * itself; the two other texts containing %s are returned raw and must be passed to String.format
 * by the caller.
 */
package kd.tsc.tsirm.business.domain.hire.approval.common;

import kd.bos.dataentity.resource.ResManager;

public class HireCommonKDStringHelper {
    /**
     * Error text for a submit attempt on applications that are already submitted, under approval,
     * approved or rejected. The key selects the stored entry, so changing it points the lookup
     * elsewhere.
     */
    public static String verifySubmitListForError() {
        String error = ResManager.loadKDString("录用申请状态为“已提交，审批中，审批通过，审批不通过”数据不能进行提交",
                "HireCommonKDStringHelper_2", "tsc-tsirm-business", new Object[0]);
        return error;
    }

    /**
     * Error text for a second application when the candidate already holds a valid one.
     */
    public static String verifyAddForError() {
        String error = ResManager.loadKDString("当前候选人已存在有效录用申请单，不能重复申请",
                "HireCommonKDStringHelper_3", "tsc-tsirm-business", new Object[0]);
        return error;
    }

    public static String appFileStatusError(){
        String error = ResManager.loadKDString("应聘档案状态校验失败",
                "HireCommonKDStrHelper_1", "tsc-tsirm-business", new Object[0]);
        return error;
    }
    /**
     * Error text for an operation that is not registered in the validation enumeration.
     */
    public static String opNameNotExistStr(){
        String error = ResManager.loadKDString("当前OP没有被加入校验枚举类,校验失败",
                "HireCommonKDStrHelper_34", "tsc-tsirm-business", new Object[0]);
        return error;
    }
    /**
     * Returned unformatted: the single %s takes what is being executed, e.g. String.format(text,
     * opName). The message says that only files in the "in process" status allow it.
     */
    public static String AppfileStatusStrOfPro(){
        String error = ResManager.loadKDString("只有档案状态为“流程中” ，才能执行%s",
                "HireCommonKDStrHelper_27", "tsc-tsirm-business", new Object[0]);
        return error;
    }
    /**
     * Also returned with one open %s, naming the action that is refused because the candidate is
     * on the blacklist.
     */
    public static String AppfileBlackListStr(){
        String error = ResManager.loadKDString("已加入黑名单，无法执行%s",
                "HireCommonKDStrHelper_28", "tsc-tsirm-business", new Object[0]);
        return error;

    }
    /**
     * Error text for when the chosen post already carries a bound job, so a job cannot be picked
     * by hand. The next method applies the same rule to the administrative department.
     */
    public static String linkPositionSelectJobError(){
        String error = ResManager.loadKDString("已选岗位绑定了职位信息,不可自定义选择职位",
                "HireJobRankKDStringHelper_7", "tsc-tsirm-business", new Object[0]);
        return error;
    }
    public static String linkPositionSelectAdminOrgError(){
        String error = ResManager.loadKDString("已选岗位绑定了行政组织,不可自定义选择拟入职部门",
                "HireJobRankKDStringHelper_8", "tsc-tsirm-business", new Object[0]);
        return error;
    }
    /**
     * From here on, each method returns a plain label for one key field of the application: post,
     * department, job scheme, job, rank, grade, work location, appointment type,
     * employment-relation category, probation flag and probation length.
     */
    public static String position(){
        String key = ResManager.loadKDString("拟入职岗位",
                "HireHandleKeyFieldChangeKDStringHelper_0", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    public static String dept(){
        String key = ResManager.loadKDString("拟入职部门",
                "HireHandleKeyFieldChangeKDStringHelper_1", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    public static String jobScm(){
        String key = ResManager.loadKDString("职位体系方案",
                "HireHandleKeyFieldChangeKDStringHelper_2", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    public static String job(){
        String key = ResManager.loadKDString("拟入职职位",
                "HireHandleKeyFieldChangeKDStringHelper_3", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    public static String jobLevel(){
        String key = ResManager.loadKDString("职级",
                "HireHandleKeyFieldChangeKDStringHelper_4", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    public static String jobGradle(){
        String key = ResManager.loadKDString("职等",
                "HireHandleKeyFieldChangeKDStringHelper_5", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    public static String workAddr(){
        String key = ResManager.loadKDString("工作地点",
                "HireHandleKeyFieldChangeKDStringHelper_6", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    public static String postType(){
        String key = ResManager.loadKDString("任职类型",
                "HireHandleKeyFieldChangeKDStringHelper_7", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    public static String labRelStatusCls(){
        String key = ResManager.loadKDString("用工关系类型分类",
                "HireHandleKeyFieldChangeKDStringHelper_8", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    public static String isProbation(){
        String key = ResManager.loadKDString("是否有试用期",
                "HireHandleKeyFieldChangeKDStringHelper_9", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    public static String proBationNum(){
        String key = ResManager.loadKDString("试用期期限",
                "HireHandleKeyFieldChangeKDStringHelper_10", "tsc-tsirm-business", new Object[0]);
        return key;
    }
    //最大可选择*数据执行
    public static  String getRowLimit(int limit){
        String rowLimit = ResManager.loadKDString("最多可选择%s条数据执行。",
                "HireCommonKDStringHelper_36", "tsc-tsirm-business", new Object[0]);
        // The template's one %s is filled with limit. A limit of 50 gives "最多可选择50条数据执行。" when the
        // default text is in use.
        return String.format(rowLimit,limit);
    }
    /**
     * Message for discarding an application whose file status is neither in process nor pending
     * change.
     */
    public static  String getAppFileStatusMsg(){
        return ResManager.loadKDString("只能对档案状态为流程中/待变动的录用申请单进行废弃。",
                "HireCommonKDStringHelper_37", "tsc-tsirm-business", new Object[0]);
    }
    /**
     * Companion check on bill status: only approved, rejected or awaiting-resubmission
     * applications may be discarded.
     */
    public static  String getHireBillStatusMsg(){
        return ResManager.loadKDString("只能对单据状态为审批通过/审批不通过/待重新提交的录用申请单进行废弃。",
                "HireCommonKDStringHelper_38", "tsc-tsirm-business", new Object[0]);
    }
}
