/*
 * Creates, queries and updates resume filter feedback tasks and their recommendation records,
 * using the static HRBaseServiceHelper instances for tsirm_resumefilter, tsirm_filterrecommend,
 * tsirm_rsm and bos_user. When tasks are sent, a recommendation record is saved first.
 * saveResumeFilterTask then builds one task per presentee and application pair, skips pairs that
 * already have a listed task, gives each task a code-rule bill number and saves them all,
 * recycling the numbers if the save fails. syncInfoToAppfile, sendTaskToPresentee and
 * sendTaskEmailToMsgTpl then carry the result to the applications and the recipients. On feedback,
 * getAlreadyFeedbackAndNotFeedBackList applies the entered values to the open tasks, and
 * lockRightResume locks the applications whose latest task is among those just handled. The
 * current user always comes from the request context, and no method keeps instance state.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 简历反馈数据处理帮助类
 */
public class ResumeFilterHelper {
    private static final Log logger = LogFactory.getLog(ResumeFilterHelper.class);
    /**
     * Private, so the only instance is the one handed out by getInstance.
     */
    private ResumeFilterHelper() {
    }

    /**
     * Returns the single instance held by the nested holder class, which the JVM creates the first
     * time getInstance touches it; the class has no instance fields, so the instance only gives
     * callers a way to reach the non-static methods.
     */
    public static ResumeFilterHelper getInstance() {
        return Instance.instance;
    }

    /**
     * Holder idiom: class loading makes creation lazy and once-only without explicit locking.
     */
    private static class Instance {
        private static ResumeFilterHelper instance = new ResumeFilterHelper();
    }

    /**
     * 推荐简历任务表
     */
    public static final HRBaseServiceHelper RESUME_FILTER_TASK_HELPER = new HRBaseServiceHelper("tsirm_resumefilter");

    /**
     * 历史简历表
     */
    public static final HRBaseServiceHelper TSTPM_RSM_HELPER = new HRBaseServiceHelper("tsirm_rsm");

    /**
     * 简历推荐表
     */
    public static final HRBaseServiceHelper RESUME_RECOMM_HELPER = new HRBaseServiceHelper("tsirm_filterrecommend");

    /**
     * Private and read only by queryBosUserByQFilter.
     */
    private static final HRBaseServiceHelper BOS_USER_HELPER = new HRBaseServiceHelper("bos_user");

    /**
     * 根据id数组查询数据
     */
    public DynamicObject[] queryResumeFilterTasksByPks(Object[] resumeFilterTasksPks) {
        // The selected fields cover what verifyIfAllAreadyFeedBack reads and what
        // getAlreadyFeedbackAndNotFeedBackList reads and sets, so tasks loaded here can be passed
        // straight to updateResumeFilterTask.
        QFilter qFilter = new QFilter("id", "in", resumeFilterTasksPks);
        String selectProperties = "id,filterfeedbackstatus,billno,filterfeedbackconclusion,filteropinion,filterfeedbackcontime,resscr,recruitmentposition,appfile.id,filterrecommender,billstatus";
        return RESUME_FILTER_TASK_HELPER.query(selectProperties, qFilter.toArray());
    }

    /**
     * 根据主键Id查询单据数据
     *
     * @param resumeFilterTasksPk
     * @return
     */
    public static DynamicObject queryOneResumeFilterTaskByPk(Object resumeFilterTasksPk) {
        // Returns the task row, with only these four fields loaded, that matches the given primary
        // key.
        String selectProperties = "id,appfile,recruitmentposition,candidate";
        QFilter qFilter = new QFilter("id", "=", resumeFilterTasksPk);
        return RESUME_FILTER_TASK_HELPER.queryOne(selectProperties, qFilter.toArray());
    }

    /**
     * 根据QFilter修改对象参数 查询用户
     *
     * @return
     */
    public DynamicObject[] queryBosUserByQFilter(List<Long> userIds) {
        // Loads the contact fields of every user whose id is in the list.
        QFilter qFilter = new QFilter("id", "in", userIds);
        return BOS_USER_HELPER.query("id,name,email,phone,useropenid", qFilter.toArray());
    }

    /**
     * 批量查询反馈任务
     *
     * @param resscrTaskIds    单据ID List
     * @param selectProperties 需要查询的字段，为空时只查询单据ID
     * @return 返回查询出来的DynamicObject对象数组
     */
    public static DynamicObject[] queryResumeFilterTasks(List<Long> resscrTaskIds
            , @Nullable String... selectProperties) {
        QFilter filter = new QFilter("id", "in", resscrTaskIds);
        List<String> selectPropertyList = new ArrayList<>(10);
        // With no property names the query falls back to the id alone; when names are given, "id"
        // is not added, so callers must list it themselves if they need it.
        if (selectProperties == null || selectProperties.length == 0) {
            selectPropertyList.add("id");
        }
        if (null != selectProperties && selectProperties.length > 0) {
            for (String selectProperty : selectProperties) {
                selectPropertyList.add(selectProperty);
            }
        }
        // Nulls are dropped while joining, so ("appfile.id", null, "filterhandlepeople.id")
        // becomes "appfile.id,filterhandlepeople.id".
        String selectProperty = Joiner.on(',').skipNulls().join(selectPropertyList);
        return RESUME_FILTER_TASK_HELPER.query(selectProperty, filter.toArray());
    }

    /**
     * 更新DynamicObject类型对象
     *
     * @param resumeFilterTasks
     * @return
     */
    public Object[] updateResumeFilterTask(DynamicObject[] resumeFilterTasks) {
        // Writes the changed fields of already loaded tasks back through the task helper and
        // returns its result.
        return RESUME_FILTER_TASK_HELPER.update(resumeFilterTasks);
    }

    /**
     * 生成过滤当前人登录信息的QFilter
     *
     * @return
     */
    public QFilter getFilterDataQFilterForCurrentUser() {
        long userId = TSCRequestContext.getUserId();
        // Restricts a task query to rows whose current handler is the logged-in user.
        QFilter qFilter = new QFilter("filterhandlepeople", "=", userId);
        return qFilter;
    }

    /**
     * 查询<b>推荐简历任务表</b>获取 <code>tsirm_resumefilter</code>
     * <p>
     * 返回简历反馈中的当前处理人与当前登录用户相同且简历反馈状态为待反馈的简历反馈任务的申请关联表 <code>tsirm_appfile</code>
     * </p>
     *
     * @return 返回 <code>tsirm_resumefilter</code> 对应的 <code>DynamicObject[]</code>
     */
    public DynamicObject[] getResumeFilterTask(String startTime, String endtime) {
        // Combines four conditions: the user is the handler, the status is pending, and two
        // optional bounds on creation time; a null bound is simply left out.
        List<QFilter> qFilters = new ArrayList<QFilter>();
        // 任务是发给自己
        qFilters.add(new QFilter("filterhandlepeople", "=", TSCRequestContext.getUserId()));
        // 状态为未反馈或者超期未反馈
        qFilters.add(new QFilter("filterfeedbackstatus", "in", new String[]{"1", "2"}));

        // 过滤条件：发送反馈任务时间
        if (startTime != null) {
            // The start date is parsed with the project's normal date format and compared with
            // ">=", so tasks created from the start of that day onward match.
            qFilters.add(new QFilter("createtime", ">=", LocalDate.parse(startTime, DateFormatConstants.NORM_DATE_FORM)));
        }
        if (endtime != null) {
            // The end day is moved forward one day and compared with "<", so for an end date D
            // every task created at any time on D still matches.
            qFilters.add(new QFilter("createtime", "<", LocalDate.parse(endtime, DateFormatConstants.NORM_DATE_FORM).plusDays(1)));
        }

        // Only the appfile field is loaded, since callers need the related applications and not
        // the tasks themselves.
        return RESUME_FILTER_TASK_HELPER.query("appfile", qFilters.toArray(new QFilter[0]));
    }

    /**
     * Returns true only when every loaded task has status "3"; the first task with any other
     * status stops the loop with false, and an empty result also gives false because the flag
     * starts false.
     */
    public boolean verifyIfAllAreadyFeedBack(Object[] pkValues) {
        boolean flag = false;
        DynamicObject[] resumeFilterTasks = queryResumeFilterTasksByPks(pkValues);
        for (int i = 0; i < resumeFilterTasks.length; i++) {
            if (!HRStringUtils.equals(resumeFilterTasks[i].getString("filterfeedbackstatus"), "3")) {
                flag = false;
                break;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 进行反馈之后得到已经反馈成功的任务单号列表
     *
     * @return alreadyFeedBackList
     */
    public Tuple<List<DynamicObject>, List<String>> getAlreadyFeedbackAndNotFeedBackList(Map<String, String> feedBackMap
            , DynamicObject[] resumeFilterTasks) {
        // A key missing from the map yields null, and that null is written onto each open task as
        // it is.
        String filterFeedbackConclusion = feedBackMap.get("filterfeedbackconclusion");
        String filterOpinion = feedBackMap.get("filteropinion");
        String filterFeedbackStatus = feedBackMap.get("filterfeedbackstatus");
        List<String> alreadyFeedBackList = new ArrayList<>(resumeFilterTasks.length);
        List<DynamicObject> notFeedBackTaskList = new ArrayList<>(resumeFilterTasks.length);
        for (int i = 0; i < resumeFilterTasks.length; i++) {
            // A task already at status "3" is not changed; instead its bill number plus a
            // localized message is collected for display.
            if ("3".equals(resumeFilterTasks[i].get("filterfeedbackstatus"))) {
                alreadyFeedBackList.add(resumeFilterTasks[i].getString("billno") + " : "
                        + ResManager.loadKDString("反馈失败，只有未反馈/超期未反馈的数据才能进行反馈!"
                        , "ResumeFilterBillList_7", "tsc-tsrbs-formplugin"));
            } else {
                // Open tasks get the entered conclusion, opinion and status, the current time as
                // feedback time and bill status "C"; nothing is saved here, so the caller must
                // persist the first list of the tuple.
                resumeFilterTasks[i].set("filterfeedbackconclusion", filterFeedbackConclusion);
                resumeFilterTasks[i].set("filteropinion", filterOpinion);
                resumeFilterTasks[i].set("filterfeedbackstatus", filterFeedbackStatus);
                resumeFilterTasks[i].set("filterfeedbackcontime", DateUtils.nowDateTime());
                resumeFilterTasks[i].set("billstatus", "C");
                notFeedBackTaskList.add(resumeFilterTasks[i]);
            }
        }
        // First element: the tasks that were changed and still need saving; second element: the
        // rejection messages for tasks that were already closed.
        return Tuple.create(notFeedBackTaskList, alreadyFeedBackList);
    }


    public DynamicObject saveResumeFilterRecommend(DynamicObject resumeRecommend) throws Exception {
        // The recommendation time and recommender are always set here, overwriting whatever the
        // caller put in these fields.
        resumeRecommend.set("dtfilterrecommendtime", DateUtils.nowDateTime());
        resumeRecommend.set("filterrecommender", TSCRequestContext.getUserId());

        DynamicObject dynamicObject = (DynamicObject) RESUME_RECOMM_HELPER.saveOne(resumeRecommend);
        // A null result from saveOne is turned into a checked exception so callers cannot go on
        // without a saved record.
        if (dynamicObject == null) {
            throw new Exception("save resscr table error");
        }
        return dynamicObject;
    }


    public DynamicObject[] saveResumeFilterTask(List<Long> presenteeIds, List<Long> appFileIds
            , List<Long> notRepeatRecommendList, DynamicObject filterRecommend) throws TSCNoRecommendInfoException {

        // The task list already leaves out pairs covered by notRepeatRecommendList, so an empty
        // result means nothing new remains to send.
        List<DynamicObject> resumeFilterTaskList = this.generateTaskList(presenteeIds, appFileIds
                , filterRecommend, notRepeatRecommendList);

        // 要发送的任务为空则抛出异常,停止后续行为
        if (resumeFilterTaskList.size() == 0) {
            throw new TSCNoRecommendInfoException();
        }
        DynamicObject[] resumeFilterArr = resumeFilterTaskList.toArray(new DynamicObject[resumeFilterTaskList.size()]);
        // Bill numbers are taken before the save so that, if the save throws, the same numbers can
        // be given back to the code rule and the original exception is rethrown unchanged.
        String[] numberArray = setBillNoToResumeFilterTasks(resumeFilterArr);
        try {
            RESUME_FILTER_TASK_HELPER.save(resumeFilterArr);
            return resumeFilterArr;
        } catch (Exception e) {
            // 回收编码规则
            recycleCodeRuleNumber(resumeFilterArr, numberArray);
            throw e;
        }
    }

    /**
     * 生成不重复的推荐信息列表
     *
     * @param notRepeatRecommendList {@linkplain List}
     * @return {@linkplain Set}
     */
    private Set<String> generateNotrepeatRecommendSet(List<Long> notRepeatRecommendList) {
        // Builds one string key per listed task by joining the handler id and the application id
        // with no separator, for example handler 12 and application 345 give "12345";
        // generateTaskList builds its lookup key in the same order.
        DynamicObject[] resumeFilterTasks = this.queryResumeFilterTasks(notRepeatRecommendList, "appfile.id"
                , "filterhandlepeople.id");
        Set<String> notRepeatRecommendSet = new HashSet<>();
        // A null or empty list leaves the set empty, so no pair is skipped.
        if (notRepeatRecommendList != null && notRepeatRecommendList.size() > 0) {
            for (DynamicObject resumeFilterTask : resumeFilterTasks) {
                notRepeatRecommendSet.add(resumeFilterTask.get("filterhandlepeople.id") + String.valueOf(resumeFilterTask.get("appfile.id")));
            }
        }
        return notRepeatRecommendSet;
    }

    public List<DynamicObject> generateTaskList(List<Long> presenteeIdList, List<Long> appFileIds
            , DynamicObject filterRecommend, List<Long> notRepeatRecommendList) {
        // Capacity is the full cross product of presentees and applications, the most tasks this
        // method can return.
        List<DynamicObject> resumeFilterTaskList = new ArrayList<>(presenteeIdList.size() * appFileIds.size());
        Set<String> notRepeatRecommendSet = this.generateNotrepeatRecommendSet(notRepeatRecommendList);
        // appres, position and recrustg are loaded because generateResumeFilterTask copies them
        // onto each task; ids that match no application produce no tasks.
        DynamicObject[] appFileArray = AppFileHelper.queryAppFiles(appFileIds, "appres,position,recrustg");
        for (Long presenteeId : presenteeIdList) {
            for (int j = 0; j < appFileArray.length; j++) {
                // With 2 presentees, 3 applications and one pair already in the set, 5 tasks are
                // built; every task points to the same recommendation record id.
                if (!notRepeatRecommendSet.contains(presenteeId + "" + appFileArray[j].getLong("id"))) {
                    Long resscrId = filterRecommend.getLong("id");
                    DynamicObject resumeFilterTask =
                            this.generateResumeFilterTask(resscrId, presenteeId, appFileArray[j]);
                    resumeFilterTaskList.add(resumeFilterTask);
                }
            }
        }
        return resumeFilterTaskList;
    }

    /**
     * 生成待保存的任务实例
     *
     * @param resscrId  {@linkplain Long}
     * @param presenteeId {@linkplain Long}
     * @param appFile     {@linkplain DynamicObject}
     * @return {@linkplain DynamicObject}
     */
    private DynamicObject generateResumeFilterTask(Long resscrId
            , Long presenteeId, DynamicObject appFile) {
        // One timestamp is used for both createtime and modifytime so the two match on a new task.
        Date nowDate = DateUtils.nowDateTime();
        DynamicObject resumeFilterList = RESUME_FILTER_TASK_HELPER.generateEmptyDynamicObject();
        resumeFilterList.set("appfile", appFile.getLong("id"));
        resumeFilterList.set("filterhandlepeople", presenteeId);
        // The candidate is the id of the application's appres reference, so every application
        // passed in must have appres loaded and set.
        resumeFilterList.set("candidate", appFile.getDynamicObject("appres").getLong("id"));
        resumeFilterList.set("recruitmentposition", appFile.getDynamicObject("position"));
        resumeFilterList.set("recruitmentstage", appFile.getDynamicObject("recrustg"));
        // The feedback deadline is worked out from the current time using the DEADLINE_CALCURULE
        // constant.
        resumeFilterList.set("filterdeadline", DateUtils.afterNowDateTime(ResumeFilterConstants.DEADLINE_CALCURULE));
        // New tasks start at status "1", one of the two statuses that the pending-task queries
        // select; no bill number is set here, it is added later by setBillNoToResumeFilterTasks.
        resumeFilterList.set("filterfeedbackstatus", "1");
        resumeFilterList.set("filterrecommender", TSCRequestContext.getUserId());
        resumeFilterList.set("resscr", resscrId);
        resumeFilterList.set("createtime", nowDate);
        resumeFilterList.set("creator", TSCRequestContext.getUserId());
        resumeFilterList.set("modifier", TSCRequestContext.getUserId());
        resumeFilterList.set("modifytime", nowDate);
        return resumeFilterList;
    }

    public String[] setBillNoToResumeFilterTasks(DynamicObject[] dynamicObjects) throws KDBizException {
        // One number is requested from the tsirm_resumefilter code rule for each object, using an
        // empty task as the rule's data context.
        String[] numberArr = CodeRuleServiceHelper.getBatchNumber("tsirm_resumefilter"
                , RESUME_FILTER_TASK_HELPER.generateEmptyDynamicObject(), null, dynamicObjects.length);
        // An empty result means no number could be produced, and the user is asked to set up the
        // code rule.
        if (numberArr.length <= 0) {
            throw new KDBizException(ResManager.loadKDString("请设置编码规则", "ResumeFilterHelper_2","tsc-tsirm-business"));
        } else {
            // Object j gets number j, so the returned array must hold at least as many numbers as
            // there are objects.
            for (int j = 0; j < dynamicObjects.length; j++) {
                dynamicObjects[j].set("billno", numberArr[j]);
            }
        }
        return numberArr;
    }

    public void recycleCodeRuleNumber(DynamicObject[] dynamicObjects, String[] numberArray) {
        // Gives the numbers back to the tsirm_resumefilter code rule, so the objects and numbers
        // should be the same pair that setBillNoToResumeFilterTasks handled.
        CodeRuleServiceHelper.recycleBatchNumber("tsirm_resumefilter"
                , dynamicObjects, null, numberArray);
    }

    public void syncInfoToAppfile(List<Long> appFileIds) {
        //  绑定申请关联反馈简历
        String queryFields = "id,filestatus,modifier,modifytime,eliminatetime,isbinddelyrec,appres";
        // The applications are loaded with the fields that bindAppFileResume works on before
        // binding them to their resumes.
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIds, queryFields);
        AppFileHelper.bindAppFileResume(appFiles);

        // 更新申请 末次发起简历筛选时间
        AppFileDataHelper.updateAppFileLastFilterFKStartTime(appFileIds, DateUtils.nowDateTime());

        // 更新申请 简历筛选反馈 数据
        AppFileDataHelper.updateAppFileFilterFeedBackData(appFileIds);
    }

    /**
     * Collects the names of presentees whose linked user (the fbasedataid entry) has an empty
     * email and joins them with spaces; if A has an email and B and C do not, the result is "B C",
     * and it is empty when everyone has one.
     */
    public String getPresenteeWithoutEmail(DynamicObjectCollection presenteeList) {
        List<String> presenteeWithoutEmailList = new ArrayList<>(presenteeList.size());
        for (DynamicObject presentee : presenteeList) {
            DynamicObject dynamicObject = (DynamicObject) presentee.get("fbasedataid");
            if (StringUtils.isNotEmpty(dynamicObject.getString("email"))) {
                continue;
            }
            String name = dynamicObject.getString("name");
            presenteeWithoutEmailList.add(name);
        }
        String presenteeWithoutEmail = Joiner.on(' ').skipNulls().join(presenteeWithoutEmailList);
        return presenteeWithoutEmail;
    }


    /**
     * 与已经存在的任务进行重复校验筛选,确保不会重复进行推荐.
     *
     * @param presenteeIdList
     * @param appFileIds
     * @return
     */
    public List<Long> generateRepeatRecommendList(List<Long> presenteeIdList, List<Long> appFileIds) {
        // Finds the existing tasks whose application is in appFileIds and whose handler is in
        // presenteeIdList, newest first by creation time.
        List<Long> repeatRecommendList = new ArrayList<>(presenteeIdList.size() * appFileIds.size());
        QFilter repeatRecommendQFilter = new QFilter("appfile", "in", appFileIds);
        repeatRecommendQFilter.and(new QFilter("filterhandlepeople", "in", presenteeIdList));
        String selectFields = "id,appfile,filterhandlepeople,recruitmentposition,filterfeedbackconclusion,createtime";
        DynamicObject[] dynamicObjects = RESUME_FILTER_TASK_HELPER.query(selectFields
                , repeatRecommendQFilter.toArray(), "createtime desc");
        // Grouping keeps the query order inside each group, so each list still starts with the
        // newest task for its application and handler pair.
        Map<Object, List<DynamicObject>> resultMap =
                Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dynamicObject ->
                        dynamicObject.getDynamicObject("appfile").getLong("id") + ""
                                + dynamicObject.getDynamicObject("filterhandlepeople").getLong("id")
                ));
        // Exactly one id is returned for each pair that already has a task; pairs with no task add
        // nothing.
        for (Map.Entry<Object, List<DynamicObject>> tempEntiy : resultMap.entrySet()) {
            List<DynamicObject> resumeFilterTaskList = tempEntiy.getValue();
            // 0 号元素即为时间最新的那一个,也就是唯一需要进行去重的那一个.
            repeatRecommendList.add(resumeFilterTaskList.get(0).getLong("id"));
        }
        return repeatRecommendList;
    }


    /**
     * 推送指定的任务给被推荐人
     *
     * @param resumeFilterArr {@linkplain DynamicObject[]}, 要推送的任务列表
     */
    public void sendTaskToPresentee(DynamicObject[] resumeFilterArr) {
        // Sends the tasks through ResumerFilterBiz with the tsirm_resumefilterir form id, sending
        // as the current user.
        ResumerFilterBiz.init().sendTask(resumeFilterArr, "tsirm_resumefilterir", TSCRequestContext.getUserId());
    }

    /**
     * 推送邮件给指定的人员
     *
     * @param filterRecommend
     * @param resumeFilterArr
     */
    public void sendTaskEmailToMsgTpl(DynamicObject filterRecommend
            , DynamicObject[] resumeFilterArr, String msgTplPageId) {
        long filterRecommendId = filterRecommend.getLong("id");
        // Task ids are read from the saved tasks, so this must run after saveResumeFilterTask has
        // given them ids.
        List<Long> resumeFilterIdList = Arrays.stream(resumeFilterArr)
                .map(rf -> rf.getLong("id"))
                .collect(Collectors.toList());

        // The message template settings are read from a live page in the current session; if that
        // page cannot be found, no message is sent at all.
        IFormView msgTplView = SessionManager.getCurrent().getView(msgTplPageId);
        if (HRObjectUtils.isEmpty(msgTplView)) {
            return;
        }
        // 获取消息发送数据，是否需要发邮件
        boolean sendEmail = CfgMessageService.isSendChannelMsg(msgTplView, CfmMsgChannel.EMAIL);
        boolean sendSms = CfgMessageService.isSendChannelMsg(msgTplView, CfmMsgChannel.SMS);
        boolean sendYunZhiJia = CfgMessageService.isSendChannelMsg(msgTplView, CfmMsgChannel.YUNZHIJIA);
        //  需要发送邮件 or 需要发送短信 or 需要发送云之家
        if (sendEmail || sendSms || sendYunZhiJia) {
            // 发送提醒消息
            ResumerFilterBiz.init().sendTaskEmailToMsgTpl(filterRecommendId, resumeFilterIdList,msgTplPageId);
        }
    }

    /**
     * 筛选通过的简历，需要锁定对应的候选人
     *
     * @param resumefilterList
     */
    public void lockRightResume(String feedbackResult, List<DynamicObject> resumefilterList) {
        try {
            // Only a feedback result of "1" leads to locking; any other value returns at once.
            if (!HRStringUtils.equals(feedbackResult, "1")) {
                return;
            }
            // Only tasks that are the newest on their application and are also among the given
            // tasks are locked, so an older task cannot lock an application that was sent again
            // later.
            List<DynamicObject> latestResumeTask = this.getLatestResumeTaskByAppfileId(resumefilterList);
            if (CollectionUtils.isEmpty(latestResumeTask)) {
                return;
            }
            // lockerMapping key=推荐人id，value=需要加锁的申请id集合
            Map<Long, List<Long>> lockerMapping = Maps.newHashMapWithExpectedSize(latestResumeTask.size());
            for (DynamicObject resumefilter : latestResumeTask) {
                DynamicObject user = resumefilter.getDynamicObject("filterrecommender");
                Long recommenderId = user.getLong("id");
                Long appfileId = resumefilter.getDynamicObject("appfile").getLong("id");
                // getOrDefault returns a fresh list for a new recommender, and the put afterwards
                // stores that list in the map.
                List<Long> appfileList = lockerMapping.getOrDefault(recommenderId,
                        new ArrayList<>(resumefilterList.size()));
                appfileList.add(appfileId);
                lockerMapping.put(recommenderId, appfileList);
            }
            for (Map.Entry<Long, List<Long>> entry : lockerMapping.entrySet()) {
                // Each recommender's list of applications is locked for that recommender.
                AppFileService.getInstance().lockAppFiles(entry.getValue(), entry.getKey());
            }
        } catch (Exception e) {
            // Any failure while locking is logged with the tasks and swallowed, so this method
            // never throws.
            logger.error("推荐筛选时给候选人{}加锁失败", resumefilterList, e);
        }
    }

    public DynamicObject getRsmById(Long rsmId) {
        // Loads a single historical resume by primary key.
        return TSTPM_RSM_HELPER.queryOne(rsmId);
    }


    public DynamicObject[] getRsmByIds(List<Long> rsmIdList) {
        QFilter qFilter = new QFilter("id", "in", rsmIdList);
        // Loads a summary of each resume whose id is in the list, for use by getCandidateMap.
        String selectProps = "id,fullname,gender,gender,highesteducation,highesteduschool,highestspecialty,"
                + "workingyears,highestspecialty,highestspecialty,highestspecialty";
        return TSTPM_RSM_HELPER.query(selectProps, qFilter.toArray());
    }

    public Map<Long, DynamicObject> getCandidateMap(DynamicObject[] taskList) {
        // Candidate ids are made distinct before the query; candidates that cannot be found are
        // simply missing from the returned map.
        List<Long> candidateIds = Arrays.stream(taskList)
                .map(task -> task.getLong("candidate"))
                .collect(Collectors.toList());
        candidateIds = candidateIds.stream().distinct().collect(Collectors.toList());
        DynamicObject[] candidates = this.getRsmByIds(candidateIds);
        // Maps each resume id to its row; if an id occurs twice, the later row replaces the
        // earlier one.
        HashMap<Long, DynamicObject> candidateMap = Arrays.stream(candidates).collect(HashMap::new, (map, candidate) -> {
            DynamicObject object = map.put(candidate.getLong("id"), candidate);
        }, HashMap::putAll);
        return candidateMap;
    }

    /**
     * 找到最新推送给被推荐人的数据
     *
     * @param resumefilterList
     * @return
     */
    private List<DynamicObject> getLatestResumeTaskByAppfileId(List<DynamicObject> resumefilterList) {
        // The ids of the given tasks decide which winner may be kept and break ties in creation
        // time.
        List<Long> ids = resumefilterList.stream().map(rf -> rf.getLong("id")).collect(Collectors.toList());

        Set<Long> appfileIds = Sets.newHashSetWithExpectedSize(resumefilterList.size());
        resumefilterList.forEach(rf -> appfileIds.add(rf.getDynamicObject("appfile").getLong("id")));
        QFilter appfileQfilter = new QFilter("appfile", "in", appfileIds);
        String selectProps = "id,appfile,createtime,filterrecommender";
        // Loads every task on these applications, for any handler and not just the given ones, so
        // the newest one across all recipients can be found.
        DynamicObject[] results = RESUME_FILTER_TASK_HELPER.query(selectProps, appfileQfilter.toArray());

        // 按照appfile分类
        Map<Long, List<DynamicObject>> gourpByAppfile = Arrays.stream(results)
                .collect(Collectors.groupingBy(rf -> rf.getDynamicObject("appfile").getLong("id")));
        Set<Map.Entry<Long, List<DynamicObject>>> entries = gourpByAppfile.entrySet();

        List<DynamicObject> latestSendData = Lists.newArrayListWithExpectedSize(entries.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : entries) {
            List<DynamicObject> values = entry.getValue();
            // For application 7 with given task t1 and a later task t2 that was not given, t2 wins
            // and application 7 is left out; if the two share a creation time, the given task
            // wins.
            DynamicObject createTimeMaxObj = null;
            for (DynamicObject task : values) {
                if (null != createTimeMaxObj) {
                    Date createTime = task.getDate("createtime");
                    Date preCreateTime = createTimeMaxObj.getDate("createtime");
                    // 时间更新，或时间相同时优先取本次传入的任务
                    if (createTime.compareTo(preCreateTime) > 0 || (createTime.compareTo(preCreateTime) == 0 &&
                            ids.contains(task.getLong("id")))) {
                        createTimeMaxObj = task;
                    }
                } else {
                    createTimeMaxObj = task;
                }
            }
            // An application is kept only when its winning task is one of the given tasks.
            if (null != createTimeMaxObj && ids.contains(createTimeMaxObj.getLong("id"))) {
                latestSendData.add(createTimeMaxObj);
            }
        }
        return latestSendData;
    }

    /**
     * 查询待反馈的任务
     * @return
     */
    public DynamicObject[] getWaitResumeFilterList() {
        // Takes the user id from RequestContext directly and selects that user's tasks with status
        // "1" or "2".
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("filterhandlepeople", "=", currUserId);
        qFilter.and(new QFilter("filterfeedbackstatus", "=", "2").or(new QFilter("filterfeedbackstatus", "=", "1")));
        return RESUME_FILTER_TASK_HELPER.query(qFilter.toArray());
    }

    /**
     * If the current user may use the interview time page, it is opened from the selected-entry
     * path; otherwise the modal notice form is shown instead, and either way the same close
     * callback is passed on.
     */
    public void showInterviewTimeForm(IFormView formView,String interviewTimeFormId, String noShowFormPopId, CloseCallBack closeCallBack) {
        // 是否支持在线协同需要设置
        boolean isShow = SetAbleInterviewTimeFormHelper.isShowInterviewTimePage(TSCRequestContext.getUserId());
        if (isShow){
            // 在线协同设置
            SetAbleInterviewTimeFormHelper.openSetInterviewTimePage(formView,interviewTimeFormId, InterviewTimeWayEnum.ENTRANCE_SELECTED, closeCallBack);
        }else{
            //弹出未配置面试时段提示
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(noShowFormPopId);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(closeCallBack);
            // 打开未配置面试时段提示
            formView.showForm(showParameter);
        }
    }

}
