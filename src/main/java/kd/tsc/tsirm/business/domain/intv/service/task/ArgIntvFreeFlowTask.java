/*
 * Builds and manages workflow free-flow processes for interview tasks. For each task,
 * doBuildFreeFlowOneTask creates a process with two nodes: a user node for the interview arranger,
 * followed by an audit node for the interviewer. The audit node offers two decision options, and
 * their numbers are the same constants completeTask later passes when an interviewer's evaluation
 * closes the task. buildFreeFlowTask first abandons the workflows of every distributed task of an
 * arrangement and only then builds a process for each of its tasks. The abandon overloads reduce
 * arrays and collections to the per-business-key call, which logs any failure instead of throwing
 * it.
 */
package kd.tsc.tsirm.business.domain.intv.service.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsrbd.business.domain.config.service.ConfigSysCfgParamHelper;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;
import kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowImpl;

public class ArgIntvFreeFlowTask {
    private static final Log logger = LogFactory.getLog(ArgIntvFreeFlowTask.class);
    /**
     * Decision-option numbers shared by initWFDecisionOptions, which registers them on the audit
     * node, and completeTask, which selects one when completing; changing one side alone would
     * break that match.
     */
    private static final String AGENTEVALUATE = "agentEvaluate";
    private static final String EVALUATE = "evaluate";

    /**
     * 参与人完成面试任务，status 为 B 时评价，为 C 时代评价
     *
     * @param businessKey  面试任务ID
     * @param interviewerId 参与人ID
     * @param status 评价类型
     */
    public static void completeTask(String businessKey, Long interviewerId, String evlContent, String status) {
        // Only "B" (evaluate) and "C" (agent evaluate) lead to a workflow action; any other
        // status, including null, returns without touching the workflow.
        if (!"B".equals(status) && !"C".equals(status)) {
            return;
        }
        //任务状态为 A 时不执行流程操作
        DynamicObject intvTask = TsrbsHelper.selectById(Long.valueOf(businessKey), "tsirm_intvtask");
        // requireNonNull makes a missing intvtask record fail with NullPointerException before any
        // workflow lookup, rather than skipping silently.
        if (("A".equals(Objects.requireNonNull(intvTask).getString("taskstatus")))) {
            return;
        }
        // The pending task is found by the interview-task business key together with the
        // interviewer, so each interviewer completes their own audit node.
        Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(businessKey, interviewerId);
        // Maps "B" to EVALUATE and "C" to AGENTEVALUATE, the two option numbers created in
        // initWFDecisionOptions.
        String decOptionNumber = "B".equals(status) ? EVALUATE : AGENTEVALUATE;
        // The completion is recorded under the logged-in user, not interviewerId, which lets
        // someone else complete the node on the interviewer's behalf.
        long currentUserId = UserServiceHelper.getCurrentUserId();
        // Failures are logged and swallowed, so callers get no signal that the task stayed open.
        try {
            WorkflowServiceHelper.completeTask(taskId, currentUserId, decOptionNumber, evlContent);
        } catch (Exception e) {
            logger.error("intv complete task failed businessKey {}", businessKey, e);
        }
    }

    /**
     * 工作流 废弃面试任务
     *
     * @param tasks  面试任务集合
     */
    public static void abandon(DynamicObject[] tasks) {
        if (HRArrayUtils.isEmpty(tasks)) {
            return;
        }
        for (DynamicObject task : tasks) {
            abandon(task.getString("id"));
        }
    }

    /**
     * 工作流 废弃面试任务
     *
     * @param tasks  面试任务集合
     */
    public static void abandon(DynamicObjectCollection tasks) {
        // Only an empty collection is guarded here; a null collection would throw a
        // NullPointerException on size().
        if (tasks.size()==0) {
            return;
        }
        // Each element's "id" string is used as the workflow business key.
        for (DynamicObject task : tasks) {
            abandon(task.getString("id"));
        }
    }
    /**
     * 工作流 废弃面试任务
     *
     * @param businessKey 面试任务ID
     */
    public static void abandon(String businessKey) {
        // Errors are caught per business key, so when the overloads loop over several tasks, one
        // failure does not stop the remaining abandons.
        try {
            WorkflowServiceHelper.abandonByBusienssKey(businessKey);
        } catch (Exception e) {
            logger.error("intv  task abandon failed businessKey {}", businessKey, e);
        }
    }

    public static void buildFreeFlowTask(DynamicObject arrangerIntv) {
        Long argIntvId = arrangerIntv.getLong("id");
        //查找所有任务
        DynamicObject[] tasks = ArgIntvHelper.findIntvTaskByArgIntvId(argIntvId);
        //找到所有已分配的面试任务，对对应待办进行废弃。
        DynamicObject[] allDisTasks = ArgIntvHelper.findAllDisIntvTaskByArgIntvId(argIntvId);
        // The distributed tasks are wrapped in a collection so the collection overload of abandon
        // can be reused; this happens before the empty check below, so stale workflows are
        // abandoned even when no tasks remain to rebuild.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.stream(allDisTasks).collect(Collectors.toList()));
        abandon(collection);

        if (HRArrayUtils.isEmpty(tasks)) {
            return;
        }
        // The try surrounds the whole loop, so an exception on one task is logged and also stops
        // processes from being built for the tasks after it.
        try {
            for (DynamicObject task : tasks) {
                doBuildFreeFlowTask(task, arrangerIntv);
            }
        } catch (Exception ex) {
            logger.error("build free flow exception argIntvId: {}", argIntvId, ex);
        }

    }

    public static void doBuildFreeFlowTask(DynamicObject task, DynamicObject arrangerIntv) {
        // An empty wayType is never "transfer", so on this path the arranger's to-do is always
        // hidden from the task center.
        doBuildFreeFlowTask(task, arrangerIntv, "");
    }

    public static void doBuildFreeFlowTask(DynamicObject task, DynamicObject arrangerIntv, String wayType) {
        DynamicObject interviewer = task.getDynamicObject("interviewer");
        DynamicObject arrgIntvUser = arrangerIntv.getDynamicObject("interviewarranger");
        doBuildFreeFlowOneTask(task, interviewer, arrgIntvUser, wayType);
    }

    public static void doBuildFreeFlowOneTask(DynamicObject task, DynamicObject interviewer, DynamicObject arrgIntvUser, String wayType) {
        // The task's number, id and name identify the process as its entry bill.
        WFProcess wfProcess = createWFProcess(task.getString("number"), task.getString("id"), task.getString("name"));
        String arrgName = arrgIntvUser.getString("name");
        // Blank names become "" so that nameSubString never receives null.
        arrgName = HRStringUtils.isBlank(arrgName) ? "" : arrgIntvUser.getString("name");
        arrgName=nameSubString(arrgName);
        // The arranger's name is joined into the text before the resource lookup, so the lookup
        // key is argIntvTaskInfo_0.
        String userTaskInfo = ResManager.loadKDString(arrgName + "安排了一个面试任务", "argIntvTaskInfo_0", "tsc-tsirm-business");
        //面试安排人待办
        WFUserTask wfUserTask = createWFUserTask(wfProcess, new LocaleString(userTaskInfo), arrgIntvUser.getString("id"), "tsirm_intvmestips");

        //如果不是转面动作，隐藏起来
        if (!HRStringUtils.equals("transfer", wayType)) {
            // This put must come after createWFUserTask, because that method replaces the node's
            // ext props with a fresh map and would discard an earlier value.
            wfUserTask.getExtProps().put("hidetaskincenter", Boolean.TRUE);
        }

        String interviewerName = HRStringUtils.isBlank(interviewer.getString("name")) ? "" : interviewer.getString("name");
        interviewerName=nameSubString(interviewerName);
        //面试官待办
        String auditTaskInfo =ResManager.loadKDString(interviewerName + "的面试任务待评价", "argIntvTaskInfo_1", "tsc-tsirm-business");
        // The audit node is attached after the arranger's user node, so the interviewer's
        // evaluation follows the arranger step.
        createWFAuditTask(wfProcess, wfUserTask, new LocaleString(auditTaskInfo), interviewer.getString("id"), "tsirm_interveranswer");
        // The process is started with the task's primary key as business key under entity
        // tsirm_intvtask with no variables; completeTask and abandon later find it by that same
        // key.
        WorkflowServiceHelper.createProcessAndStart(String.valueOf(task.getPkValue()), "submit", "tsirm_intvtask",new HashMap<>(), wfProcess);
    }

    /**
     * 任务名称过长，切取30个字符，后拼"..."
     * @param name 原名称
     */
    private static String nameSubString(String name){
        // Names over 30 characters are cut to 30 and "..." is appended; a 35-character name
        // becomes 33 characters, while a name of exactly 30 is returned unchanged.
        return name.length()>30? name.substring(0,30) + "...":name;
    }

    /**
     * 创建流程
     */
    private static WFProcess createWFProcess(String number, String billId, String name) {
        WFProcessInfo wfProcessInfo = WFProcessInfo.init()
                .setEntraBill(number)
                .setEntraBillId(billId)
                .setEntraBillName(name);
        // Wraps the entry-bill info into a process object that the node builders below then
        // extend.
        return FreeFlowImpl.freeFlowImpl.initProcess(wfProcessInfo);
    }

    /**
     * 创建人员节点
     */
    private static WFUserTask createWFUserTask(WFProcess wfProcess, LocaleString nodeName, String argIntverId, String jumpPageKey) {
        WFUserInfo wfUserInfo = WFUserInfo.init().setName(nodeName)
                .setParticipant(getParticipant(argIntverId));
        // The node gets a single person participant whose value is argIntverId.
        WFUserTask wfUserTask = FreeFlowImpl.freeFlowImpl.initWFUserTask(wfProcess, wfUserInfo);
        Map<String, Object> map = new HashMap<>(16);
        // processingPage holds the form key opened when the to-do is handled.
        map.put("processingPage", jumpPageKey);

        // endType is set only when the system parameter taskradiogroup has a non-empty value;
        // otherwise the key is absent from the map.
        String check = (String) ConfigSysCfgParamHelper.getTSRBDSystemParameter("taskradiogroup");
        if (!HRStringUtils.isEmpty(check)) {
            map.put("endType", check);
        }

        wfUserTask.setExtProps(map);
        wfProcess.addNextNode(wfUserTask);
        return wfUserTask;
    }

    /**
     * 创建审批节点
     */
    private static void createWFAuditTask(WFProcess wfProcess, WFUserTask wfUserTask, LocaleString nodeName, String interviewerId, String jumpPageKey) {
        // Same participant and ext-prop setup as the user node, plus the decision options from
        // initWFDecisionOptions.
        WFAuditInfo wfAuditInfo = WFAuditInfo.init().setName(nodeName)
                .setParticipant(getParticipant(interviewerId))
                .setDecisionOptions(initWFDecisionOptions());
        WFAuditTask wfAuditTask = FreeFlowImpl.freeFlowImpl.initWFAuditTask(wfProcess, wfAuditInfo);
        Map<String, Object> map = new HashMap<>(16);
        map.put("processingPage", jumpPageKey);
        String check = (String) ConfigSysCfgParamHelper.getTSRBDSystemParameter("taskradiogroup");
        if (!HRStringUtils.isEmpty(check)) {
            map.put("endType", check);
        }
        // Batch approval is turned off for this node, with "Consent" as its batch decision value.
        Map<String, Object> batchApproveMap = new HashMap<>();
        batchApproveMap.put("batchApprove", Boolean.FALSE);
        batchApproveMap.put("batchApproveDec", "Consent");
        map.put("batchApprove", batchApproveMap);
        wfAuditTask.setExtProps(map);
        // The audit node is chained onto the user node rather than onto the process, which fixes
        // the arranger-then-interviewer order.
        wfUserTask.addNextNode(wfAuditTask);
    }

    /**
     * 设置参与人对象信息
     *
     * @param pkValue 基础数据字段
     * @return 参与人对象集合
     */
    private static List<WFParticipantEntity> getParticipant(String pkValue) {
        // Always a one-element list holding a "person" participant.
        List<WFParticipantEntity> wfParticipantEntities = new ArrayList<>();
        wfParticipantEntities.add(doGetPersonParticipant(pkValue));
        return wfParticipantEntities;
    }

    /**
     * 参与人对象类型
     *
     * @param pkValue 基础主键字段
     * @return WFParticipantEntity
     */
    private static WFParticipantEntity doGetPersonParticipant(String pkValue) {
        WFParticipantEntity participantEntity = new WFParticipantEntity();
        participantEntity.setType("person");
        participantEntity.setValue(pkValue);
        return participantEntity;
    }

    /**
     * 创建审批节点的审批决策集合
     *
     * @return list WFDecisionOption
     */
    private static List<WFDecisionOption> initWFDecisionOptions() {
        // Both options are of audit type "approve" and both are flagged as default; their numbers
        // are the constants completeTask passes.
        List<WFDecisionOption> decisionOptions = new ArrayList<>();
        //评价
        WFDecisionOption evlDecisionOption = new WFDecisionOption();
        evlDecisionOption.setAuditType("approve");
        evlDecisionOption.setDefaultDecision(true);
        evlDecisionOption.setNumber(EVALUATE);
        String evl=ResManager.loadKDString("评价", "evaluationType_0", "tsc-tsirm-business");
        evlDecisionOption.setName(new LocaleString(evl));
        decisionOptions.add(evlDecisionOption);

        //代评价
        WFDecisionOption agentEvlDecisionOption = new WFDecisionOption();
        agentEvlDecisionOption.setAuditType("approve");
        agentEvlDecisionOption.setDefaultDecision(true);
        agentEvlDecisionOption.setNumber(AGENTEVALUATE);
        String agentEvl=ResManager.loadKDString("代评价", "evaluationType_1", "tsc-tsirm-business");
        agentEvlDecisionOption.setName(new LocaleString(agentEvl));
        decisionOptions.add(agentEvlDecisionOption);
        return decisionOptions;
    }
}
