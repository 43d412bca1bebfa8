/*
 * Updates interview records when a candidate signs in, replies to an invitation, receives an
 * overall result, or has an interview cancelled. The records are application tasks
 * (tsirm_appfiletask), evaluations (tsirm_intvevl), interview tasks (tsirm_intvtask) and
 * arrangements (tsirm_argintv). Sign-in, reply and overall result first check that the task still
 * has taskstatus "A". They then set fields, write an operation record through IntvOpRecordService
 * and save through TsrbsHelper. updateTotalResult and cancelIntv do their writes inside a
 * TX.required transaction, mark it for rollback on failure, and hand follow-up work to thread
 * pools. Cancelling by application task cascades: evaluations go to "C", and interview tasks and
 * arrangements are closed per arrangement or per group, followed by email and in-app notices.
 */
package kd.tsc.tsirm.business.domain.intv.service.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailCancelHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMsgArrangementHelper;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.business.domain.intv.service.task.ArgIntvFreeFlowTask;
import kd.tsc.tsirm.common.constants.oprecord.ORStructText;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.enums.SignStatusEnum;

import org.apache.commons.lang3.StringUtils;

public class IntvDetailUtil {


    private static final Log log = LogFactory.getLog(IntvDetailUtil.class);

    public static final IntvMailCancelHelper MAIL_HELPER = IntvMailCancelHelper.getInstance();
    /**
     * Shared by all callers; only updateTotalResult uses it, to run ArgIntvFreeFlowTask.abandon on
     * another thread.
     */
    private static ThreadPool threadPool = ThreadPools.newCachedThreadPool("IntvDetailUtil",5,1000);

    /**
     * 面试签到状态
     * @param appFileTask 应聘申请记录
     * @param signInStatus A：未签到 B：已签到 其他：未准备
     */
    public static Object updateSignInStatus(DynamicObject appFileTask, String signInStatus) {

        // A true result from isValidate means reject: the task is null, the code is empty, or the
        // task's taskstatus is no longer "A". The caller then gets null and nothing is written.
        if(isValidate(appFileTask, signInStatus)){
            return null;
        }

        // The raw code is stored as given. Only the operation record below uses the mapped enum,
        // so a code such as "C" is saved as "C" but recorded as UN_READY.
        appFileTask.set("signinstatus", signInStatus);

        String status = "";
        if (HRStringUtils.equals(signInStatus, "A")) {
            status = SignStatusEnum.UN_SIGN.getValue();
        } else if (HRStringUtils.equals(signInStatus, "B")) {
            status = SignStatusEnum.SIGN_COMPLETE.getValue();
        } else {
            status = SignStatusEnum.UN_READY.getValue();
        }

        // The operation record is written against the linked application and labelled with the
        // arrangement's interview title before the task itself is saved.
        DynamicObject appFile = appFileTask.getDynamicObject("application");
        String interviewtitle = appFileTask.getDynamicObject("argintv").getString("interviewtitle");
        IntvOpRecordService.getInstance().modifyCommonOR(appFile, status, OpDefEnum.TSIRM_SIGN_IN_INTV, ORStructText.MODIFY_SIGN_IN_INTV, interviewtitle);
        // Whatever TsrbsHelper.update returns is passed straight back to the caller as Object.
        return TsrbsHelper.update(appFileTask, "tsirm_appfiletask");
    }


    /**
     * 回复状态
     * @param appFileTask 应聘申请记录
     * @param applyStatus A： 未答复  B：参加  C:不参加
     */
    public static Object updateReplyStatus(DynamicObject appFileTask, String applyStatus) {

        // Same gate as sign-in: only tasks whose taskstatus is "A" accept a reply.
        if(isValidate(appFileTask, applyStatus)){
            return null;
        }

        appFileTask.set("applicationanswer",applyStatus);
        //回复更新，则将不返回原因，不推荐原因等清空
        appFileTask.set("recrursn",null);
        // Both reasons are cleared on every reply, so changing an answer from "C" to "B" leaves no
        // leftover refusal cause.
        appFileTask.set("refusalcause",null);

        //应聘申请单 操作记录
        String status = "";
        // For the record label, "A" means unanswered and "B" means attending; any other code,
        // including an unexpected one, is recorded as not attending.
        if (HRStringUtils.equals(applyStatus, "A")) {
            status = "未答复";
        } else if (HRStringUtils.equals(applyStatus, "B")) {
            status = "参加";
        } else {
            status = "不参加";
        }
        DynamicObject appFile = appFileTask.getDynamicObject("application");
        String interviewtitle = appFileTask.getDynamicObject("argintv").getString("interviewtitle");
        IntvOpRecordService.getInstance().modifyCommonOR(appFile,status,OpDefEnum.TSIRM_REPLY_INTV,ORStructText.MODIFY_REPLY_INTV,interviewtitle);

        return TsrbsHelper.update(appFileTask,"tsirm_appfiletask");
    }

    /**
     * 修改综合评价
     *
     * @param appFileTask 应聘申请
     * @param totalResult A：通过 B：不通过 C：待定
     */
    public static void updateTotalResult(DynamicObject appFileTask, String totalResult) {
        // On rejection the method only logs. The id is read only for a non-null task, so the log
        // line itself cannot fail.
        if(isValidate(appFileTask, totalResult)){
            log.info("IntvDetailUtil.updateTotalResult.appFileTask.id -> {}, totalResult -> {}",appFileTask == null ? null : appFileTask.getLong("id"),totalResult);
            return;
        }
        // 修改综合评价 修改申请记录
        // 1.修改面试评级信息：提交状态
        // 2.所有申请记录都完成时，更新面试任务

        TXHandle txHandle = null;
        try {
            // Every write below, including the operation record, runs in this transaction and is
            // rolled back together by the catch block.
            txHandle = TX.required("tsirm_total_result");
            // intvevlstatus is set before updateAppFileTask so it is saved by the same update that
            // moves taskstatus from "A" to "C".
            appFileTask.set("intvevlstatus",totalResult);
            //更新申请表单
            updateAppFileTask(Collections.singletonList(appFileTask),"C");
            log.info("IntvDetailUtil.updateTotalResult.appFileTask.taskStatus -> {}, totalResult -> {}",appFileTask.getString("taskstatus"),totalResult);

            // 1.获取面试评级信息
            List<DynamicObject> intvEvlList = getIntvEvlListByAppFileTask(appFileTask);
            // Throwing here reaches the catch, which marks rollback so the task update above is
            // undone; the exception is then rethrown.
            if (CollectionUtils.isEmpty(intvEvlList)) {
                log.warn("IntvDetailUtil.updateTotalResult.intvEvlList is empty");
                throw new RuntimeException("intvEvlList is empty!");
            }
            // 2.更新面试评级信息
            updateIntvEvl(intvEvlList,"B");
            // 修改综合评价操作记录
            String status = "";
            if (HRStringUtils.equals(totalResult, "A")) {
                status = "通过";
            } else if (HRStringUtils.equals(totalResult,"B")) {
                status = "不通过";
            } else {
                status = "待定";
            }
            DynamicObject appFile = appFileTask.getDynamicObject("application");
            String interviewtitle = appFileTask.getDynamicObject("argintv").getString("interviewtitle");
            IntvOpRecordService.getInstance().modifyCommonOR(appFile,status,OpDefEnum.TSIRM_GENERAL_EVA_INTV,ORStructText.GENERAL_EVA_INTV,interviewtitle);

            QFilter qFilter = new QFilter("argintv.id","=",appFileTask.getLong("argintv.id"));
            List<DynamicObject> appFileTaskList = TsrbsHelper.selectByFilter("id, taskstatus",qFilter.toArray(),"tsirm_appfiletask");
            // isUnFinishTask treats an empty taskstatus as "A". Example: sibling tasks with
            // statuses "C", "B" and "" give match = false, so the interview tasks stay open.
            boolean match = appFileTaskList.stream().noneMatch(IntvDetailUtil::isUnFinishTask);
            //该面试安排下的申请记录都已完成
            if (match) {
                // The arrangement is loaded only for the log line.
                DynamicObject argIntv = TsrbsHelper.selectById(appFileTask.getLong("argintv.id"),"tsirm_argintv");
                log.info("IntvDetailUtil.updateTotalResult.argIntv.id -> {}",argIntv.getLong("id"));
                //更新所有面试任务
                List<DynamicObject> intvTaskList = TsrbsHelper.selectByFilter("id, taskstatus",qFilter.toArray(),"tsirm_intvtask");
                log.info("IntvDetailUtil.updateTotalResult.intvTaskList.size -> {}",intvTaskList.size());
                updateIntvTask(intvTaskList,"B");

                // The tasks are copied into a new collection for the pool thread. It is submitted
                // before the finally block closes the transaction.
                DynamicObjectCollection collection = new DynamicObjectCollection();
                collection.addAll(intvTaskList);
                threadPool.execute(()->ArgIntvFreeFlowTask.abandon(collection));
            }
        } catch (Exception e) {
            log.error("update totalResult error -> ",e);
            // txHandle is still null if TX.required itself threw, hence the Optional guard.
            Optional.ofNullable(txHandle).ifPresent(TXHandle::markRollback);
            throw e;
        } finally {
            // The handle is closed on every path, after a rollback mark if an exception occurred.
            Optional.ofNullable(txHandle).ifPresent(TXHandle::close);
        }
    }

    /**
     * 取消面试
     *
     * @param argIntvList 面试安排
     * @param appFileTaskList 申请记录
     * @param isAppFile 是否按申请记录取消
     * @return 是否成功
     */
    public static Boolean cancelIntv(List<DynamicObject> argIntvList, List<DynamicObject> appFileTaskList, Boolean isAppFile) {
        // A null flag returns FALSE without opening a transaction. true cancels the given
        // application tasks; false cancels whole arrangements.
        if (Objects.isNull(isAppFile)) {
            return Boolean.FALSE;
        }
        TXHandle txHandle = null;
        try {
            txHandle = TX.required("cancelIntv");
            // 不取第一条 考虑多个面试安排
            if (isAppFile) {
                // A null task list skips cancellation yet still leads to TRUE. An empty list makes
                // cancelSingleIntv throw, which the catch turns into FALSE.
                Optional.ofNullable(appFileTaskList).ifPresent(IntvDetailUtil::cancelSingleIntv);
            } else if (argIntvList != null && !cancelTotalIntv(argIntvList)) {
                return Boolean.FALSE;
            }
        } catch (Throwable e) {
            log.error("cancelIntv error info is -> ",e);
            Optional.ofNullable(txHandle).ifPresent(TXHandle::markRollback);
            return Boolean.FALSE;
        } finally {
            Optional.ofNullable(txHandle).ifPresent(TXHandle::close);
        }

        // Operation records are written once on a separate thread after the transaction has
        // closed, and only for the task list. An arrangement-level cancel with no tasks writes
        // none.
        ThreadPools.executeOnce("cancelIntvOR", () -> {
            if (CollectionUtils.isEmpty(appFileTaskList)) {
                return;
            }
            IntvOpRecordService.getInstance().cancelIntvOR(appFileTaskList, OpDefEnum.TSIRM_CANCEL_INTV, ORStructText.CANCEL_INTV);
        });

        return Boolean.TRUE;
    }

    /**
     * A new ArgIntvHelper is created per call, and its boolean result decides cancelIntv's return
     * value.
     */
    private static Boolean cancelTotalIntv(List<DynamicObject> argIntvList) {
        ArgIntvHelper argIntvHelper = new ArgIntvHelper();
        // 更新面试安排取消状态
        return argIntvHelper.setCancelStatus(argIntvList);
    }

    /**
     * Requires a non-empty list; the exception rolls back the caller's transaction.
     */
    private static void cancelSingleIntv(List<DynamicObject> appFileTaskList) {
        if (CollectionUtils.isEmpty(appFileTaskList)) {
            throw new RuntimeException("cancel single interview appFileTaskList is null!");
        }

        // 1.获取全量面试安排ids
        List<Long> argIntvIdList = getDistinctArgIntvIdList(appFileTaskList);
        // 2.更新申请表单
        updateAppFileTask(appFileTaskList, "B");

        // If none of the referenced arrangements can be loaded, the whole cancellation aborts.
        List<DynamicObject> argIntvList = TsrbsHelper.selectByIdList(argIntvIdList,"tsirm_argintv");
        if (CollectionUtils.isEmpty(argIntvList)) {
            throw new RuntimeException("cancel single interview argIntvList is empty!");
        }

        // 3.获取面试评级
        QFilter argIntvIdFilter = new QFilter("argintv.id", "in", argIntvIdList);
        // Evaluations are limited to the selected arrangements and to the applications of the
        // cancelled tasks.
        List<DynamicObject> intvEvlList = getIntvEvlList(argIntvIdFilter, appFileTaskList);
        // A started evaluation aborts the cancellation, and the rollback also undoes the task
        // update above.
        if (isAlreadyEvlExists(intvEvlList)) {
            throw new RuntimeException("cancel single interview already evaluation exists!");
        }
        // All tasks of those arrangements are reloaded, with only taskstatus and group id needed
        // for the checks below.
        List<DynamicObject> allAppFileTaskList = TsrbsHelper.selectByFilter("taskstatus, intvgroup.id",argIntvIdFilter.toArray(),"tsirm_appfiletask");
        // 4.获取面试任务
        List<DynamicObject> intvTaskList = TsrbsHelper.selectByFilter(argIntvIdFilter.toArray(),"tsirm_intvtask");
        // 5.面试评级 -> C
        updateIntvEvl(intvEvlList,"C");

        // 6.所有申请记录都已取消
        if (!isNotCancelStatusExists(allAppFileTaskList)) {
            ArgIntvHelper.INTV_THREAD_POOL.execute(() -> {
                // 更新面试任务
                updateIntvTask(intvTaskList, "C");
                // 更新面试安排 canceled
                updateArgIntv(argIntvList, "C");
                // 批量邮件
                sendMessage(argIntvList, Lists.newArrayListWithCapacity(1), Boolean.FALSE);
            });
        } else {
            // Otherwise tasks are grouped by intvgroup.id and each group runs as its own pool job.
            // Every job receives the full cancelled list, and handle skips groups containing none
            // of those tasks.
            Map<Long, List<DynamicObject>> allAppFileTaskMap = allAppFileTaskList.stream().collect(Collectors.groupingBy(allAppFileTask -> allAppFileTask.getLong("intvgroup.id")));
            allAppFileTaskMap.forEach((intvGroupId, groupAppFileTaskList) -> {
                ArgIntvHelper.INTV_THREAD_POOL.execute(() -> handle(intvGroupId, groupAppFileTaskList, intvTaskList, appFileTaskList));
            });
        }
    }

    /**
     * With isSingle true, only the candidates of appFileList are notified, by email. With false,
     * each arrangement gets email plus in-app notices through sendNotice.
     */
    public static void sendMessage(List<DynamicObject> argIntvList, List<DynamicObject> appFileList, Boolean isSingle) {
        if (isSingle) {
            if (CollectionUtils.isEmpty(appFileList)) {
                return;
            }
            Map<String,List<Map<String,Object>>> messageParamMap = new HashMap<>(16);
            List<Long> argIntvIds = appFileList.stream().map(appFile -> appFile.getLong("argintv.id")).collect(Collectors.toList());
            DynamicObject[] interviews = ArgIntvHelper.getInterviews(argIntvIds);
            List<Long> appIdList = getAppIdListByAppFileTaskList(appFileList);
            for (DynamicObject dataEntity : interviews) {
                // 只通知取消的候选人及其面试组
                DynamicObjectCollection groups = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0).getDynamicObjectCollection("tsirm_intvgroupentry");
                groups.forEach(group -> group.getDynamicObjectCollection("groupcandate").removeIf(appFile -> !appIdList.contains(appFile.getLong("fbasedataid_id"))));
                groups.removeIf(group -> group.getDynamicObjectCollection("groupcandate").isEmpty());
                CfgMessageService.sendMessage(IntvMsgArrangementHelper.cancel(dataEntity, false,Lists.newArrayListWithCapacity(10)));
            }
        } else {
            if (CollectionUtils.isEmpty(argIntvList)) {
                return;
            }
            for (DynamicObject dataEntity : argIntvList) {
                // 获取面试信息
                Map<String, List<Map<String, Object>>> messageParamMap = IntvMsgArrangementHelper.cancel(dataEntity, false,Lists.newArrayListWithCapacity(10));
                // 邮件推送取消面试
                CfgMessageService.sendMessage(messageParamMap);
                // 站内信推送
                sendNotice(messageParamMap);
            }
        }
    }

    /**
     * Sends one in-app message to each interviewer who is not flagged as cc. The message lists all
     * candidate names; a null or empty map sends nothing.
     */
    public static void sendNotice(Map<String, List<Map<String, Object>>> messageParamMap) {
        if(messageParamMap == null || messageParamMap.size() == 0){
            return;
        }
        List<Map<String, Object>> interviewerList = messageParamMap.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        List<Map<String, Object>> candidateList = messageParamMap.get(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        List<String> candidateNameList = new ArrayList<String>();
        // Candidates without a name are skipped, and names keep the candidate list order.
        Optional.ofNullable(candidateList).ifPresent(candidates ->
                candidates.forEach(candidate -> {
                    Object candidateName = candidate.get("interviewcandiname");
                    if(null == candidateName){
                        return;
                    }
                    candidateNameList.add(candidateName.toString());
                }));
        String title = ResManager.loadKDString("取消面试通知","IntvDetailUtil_1","tsc-tsirm-business");
        String tag = ResManager.loadKDString("内部招聘","IntvDetailUtil_2","tsc-tsirm-business");
        Optional.ofNullable(interviewerList).ifPresent(interviewers ->
            interviewers.forEach(interviewer -> {
                boolean ccFlag = false;
                // ccFlag counts only when it is stored as a Boolean; any other type is treated as
                // not cc.
                if(interviewer.get("ccFlag") instanceof Boolean){
                    ccFlag = (boolean)interviewer.get("ccFlag");
                }
                if(ccFlag){
                    return;
                }
                Object interviewerNameObj = interviewer.get("interviewername");
                Object interviewTimeObj = interviewer.get("interviewtime");
                Object interviewPositionNameObj = interviewer.get("interviewpositionname");
                Object interviewArrangePersonNameObj = interviewer.get("interviewarrangeperson");
                Object interviewArrangePersonPhoneObj = interviewer.get("interviewarrangephone");
                Object interviewerId = interviewer.get("interviewerId");
                List<Long> interviewIdList = new ArrayList<>();
                // interviewerId must be present and parse as a long. Otherwise the exception stops
                // the loop for the remaining interviewers.
                interviewIdList.add(Long.parseLong(interviewerId.toString()));

                // Null values become empty strings so the template never prints "null".
                String interviewerName =  interviewerNameObj == null ? "" : interviewerNameObj.toString();
                String interviewTime =  interviewTimeObj == null ? "" : interviewTimeObj.toString();
                String interviewPositionName =  interviewPositionNameObj == null ? "" : interviewPositionNameObj.toString();
                String interviewArrangePersonName =  interviewArrangePersonNameObj == null ? "" : interviewArrangePersonNameObj.toString();
                String interviewArrangePersonPhone =  interviewArrangePersonPhoneObj == null ? "" : interviewArrangePersonPhoneObj.toString();

                // Placeholders {0} to {5} are filled in order: interviewer, time, comma-joined
                // candidates, position, arranger name, arranger phone.
                String content = ResManager.loadKDString("{0}您好， 十分抱歉的通知您原定于{1}{2}的 {3} 的面试已取消，感谢您的关注。如有问题，请联系{4}：{5}",
                "IntvDetailUtil_0","tsc-tsirm-business",new Object[]{interviewerName,interviewTime,String.join(",",candidateNameList),interviewPositionName,interviewArrangePersonName,interviewArrangePersonPhone});
                // 推送给某个人
                sendMessage(title, content, interviewIdList, tag);
            }));
    }

    /**
     * Sends a single message-center item of type "message" from the current user to the given
     * users, stamped with the current time.
     */
    private static void sendMessage(String title, String content, List<Long> userIds, String tag) {
        MessageInfo messageInfo = new MessageInfo();
        // 消息内容
        messageInfo.setType("message");
        messageInfo.setTitle(title);
        messageInfo.setContent(content);
        // 接收人
        messageInfo.setUserIds(userIds);
        // 发送人
        messageInfo.setSenderId(RequestContext.get().getCurrUserId());
        // 消息时间
        messageInfo.setSendTime(new Date());
        // 设置消息分类
        messageInfo.setTag(tag);
        MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * Runs on a pool thread for one group. It returns early on null or empty input, or when none
     * of the cancelled tasks belong to this group.
     */
    private static void handle(Long intvGroupId, List<DynamicObject> groupAppFileTaskList, List<DynamicObject> intvTaskList, List<DynamicObject> appFileTaskList) {
        if (Objects.isNull(intvGroupId) || CollectionUtils.isEmpty(groupAppFileTaskList)|| CollectionUtils.isEmpty(intvTaskList) || CollectionUtils.isEmpty(appFileTaskList)) {
            return;
        }
        if (isNotCancelGroup(intvGroupId, appFileTaskList)) {
            return;
        }
        // 分组内的面试任务
        List<DynamicObject> groupIntvTaskList = intvTaskList.stream()
                .filter(intvTask -> intvGroupId.equals(intvTask.getLong("intvgroup.id")))
                .collect(Collectors.toList());

        // 1.分组内申请记录都已取消 -> C
        if (!isNotCancelStatusExists(groupAppFileTaskList)) {
            updateIntvTask(groupIntvTaskList, "C");
        } else if (!isProcessingStatusExists(groupAppFileTaskList)) {
            // 2.分组内没有进行中的申请记录 -> B
            updateIntvTask(groupIntvTaskList, "B");
        }
        // 邮件通知
        sendMessage(null, appFileTaskList, Boolean.TRUE);
    }

    /**
     * Despite the name, true means the input is rejected.
     */
    private static Boolean isValidate(DynamicObject appFileTask, String validateStr) {
        return Objects.isNull(appFileTask)
                || StringUtils.isEmpty(validateStr)
                || !"A".equals(appFileTask.getString("taskstatus"));
    }

    /**
     * Only enabled evaluations (enable "1") linked to this task id are returned.
     */
    private static List<DynamicObject> getIntvEvlListByAppFileTask(DynamicObject appFileTask) {
        QFilter qFilter = new QFilter("appfiletask","=",appFileTask.getLong("id"))
                .and("enable","=","1");
        return TsrbsHelper.selectByFilter(qFilter.toArray(),"tsirm_intvevl");
    }

    private static List<DynamicObject> getIntvEvlList(QFilter intvIdFilter, List<DynamicObject> appFileTaskList) {
        List<Long> appIdList = getAppIdListByAppFileTaskList(appFileTaskList);
        // copy() leaves the caller's filter unchanged, which matters because cancelSingleIntv
        // reuses it for task and interview-task queries.
        QFilter appIdFilter = intvIdFilter.copy().and(new QFilter("application.id", "in", appIdList));
        return TsrbsHelper.selectByFilter(appIdFilter.toArray(),"tsirm_intvevl");
    }

    private static List<Long> getAppIdListByAppFileTaskList(List<DynamicObject> appFileTaskList) {
        return appFileTaskList.stream().map(appFileTask -> appFileTask.getLong("application.id")).collect(Collectors.toList());
    }

    /**
     * 去重 面试安排ids
     * @param appFileTaskList 申请记录
     * @return 去重后的面试安排ids
     */
    private static List<Long> getDistinctArgIntvIdList(List<DynamicObject> appFileTaskList) {
        // distinct keeps the first-seen order of arrangement ids.
        return appFileTaskList.stream().map(argAppFile -> argAppFile.getLong("argintv.id")).distinct().collect(Collectors.toList());
    }

    private static boolean isNotCancelGroup(Long intvGroupId, List<DynamicObject> appFileTaskList) {
        // True when no cancelled task belongs to this group, which tells handle to skip it.
        return appFileTaskList.stream().noneMatch(appFileTask -> intvGroupId.equals(appFileTask.getLong("intvgroup.id")));
    }

    private static boolean isNotCancelStatusExists(List<DynamicObject> allAppFileTaskList) {
        // True if any task is not "B". An empty list gives false, which callers read as everything
        // cancelled.
        return allAppFileTaskList.stream().anyMatch(appFileTask -> !"B".equals(appFileTask.getString("taskstatus")));
    }

    private static boolean isAlreadyEvlExists(List<DynamicObject> evlList) {
        // 处理状态和面试状态都不为A的评价
        return evlList.stream().anyMatch(evl ->
                !"A".equals(evl.getString("handlestatus"))
                && !"A".equals(evl.getString("interviewstatus")));
    }

    private static boolean isProcessingStatusExists(List<DynamicObject> appFileTaskList) {
        // "A" marks a task still in progress; handle uses this to decide between "B" and leaving
        // tasks untouched.
        return appFileTaskList.stream().anyMatch(appFileTask -> "A".equals(appFileTask.getString("taskstatus")));
    }

    private static boolean isUnFinishTask(DynamicObject appFileTask) {
        // A null or empty taskstatus counts as unfinished, the same as "A".
        return "A".equals(StringUtils.isEmpty(appFileTask.getString("taskstatus")) ?
                "A" : appFileTask.getString("taskstatus"));
    }


    /**
     * The setter mutates each object in place. The whole batch is handed to IntvAppfileTaskHelper,
     * which saves tasks together with their applications.
     */
    private static void updateAppFileTask(List<DynamicObject> appFileTaskList, String taskStatus) {
        // 更新申请表单
        List<DynamicObject> updateAppFileTaskList = appFileTaskList.stream()
                .map(appFileTask -> setAppFileTaskStatus(appFileTask, taskStatus))
                .collect(Collectors.toList());
        IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(updateAppFileTaskList.toArray(new DynamicObject[0]));
    }

    /**
     * 更新面试安排
     * @param argIntvList 面试安排
     * @param status 面试状态
     */
    private static void updateArgIntv(List<DynamicObject> argIntvList, String status) {
        // Sets interviewstatus on each arrangement and saves them in one batch.
        List<DynamicObject> updateArgIntvList = argIntvList.stream()
                .map(argIntv -> setIntvStatus(argIntv,status))
                .collect(Collectors.toList());
        TsrbsHelper.update(updateArgIntvList.toArray(new DynamicObject[0]),"tsirm_argintv");
    }

    /**
     * Public so other services can reuse it. It sets handlestatus and saves the batch in a single
     * update.
     */
    public static void updateIntvEvl(List<DynamicObject> intvEvlList, String status) {
        List<DynamicObject> updateIntvEvlList = intvEvlList.stream()
                .map(intvEvl -> setIntvEvlStatus(intvEvl,status))
                .collect(Collectors.toList());
        TsrbsHelper.update(updateIntvEvlList.toArray(new DynamicObject[0]),"tsirm_intvevl");
    }

    /**
     * Sets taskstatus on each interview task and saves them in one batch.
     */
    private static void updateIntvTask(List<DynamicObject> intvTaskList,String status) {
        List<DynamicObject> updateIntvTaskList = intvTaskList.stream()
                .map(intvTask -> setIntvTaskStatus(intvTask,status))
                .collect(Collectors.toList());
        TsrbsHelper.update(updateIntvTaskList.toArray(new DynamicObject[0]),"tsirm_intvtask");
    }

    /**
     * Each setter returns the same object it changed so it can be used inside stream map.
     */
    private static DynamicObject setIntvTaskStatus(DynamicObject intvTask, String status) {
        intvTask.set("taskstatus",status);
        return intvTask;
    }

    private static DynamicObject setIntvStatus(DynamicObject argIntv, String status) {
        argIntv.set("interviewstatus",status);
        return argIntv;
    }

    private static DynamicObject setIntvEvlStatus(DynamicObject intvEvl, String status) {
        intvEvl.set("handlestatus",status);
        return intvEvl;
    }

    private static DynamicObject setAppFileTaskStatus(DynamicObject appFileTask, String taskStatus) {
        appFileTask.set("taskstatus", taskStatus);
        return appFileTask;
    }
}
