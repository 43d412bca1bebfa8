/*
 * Stand-in for kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowImpl of tsrbs: the free flow host.
 * It builds the process nodes (approval nodes get ids from the store's counter) and records starts and
 * completions as kind "workflow". A completion is recorded even when the process was started before
 * this run.
 */
package kd.tsc.tsrbs.business.domain.workflow.service;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.stubs.host.Recorder;
import kd.stubs.store.DataStore;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;

public class FreeFlowImpl implements FreeFlowInterface {

    public static final FreeFlowImpl freeFlowImpl = new FreeFlowImpl();

    private final Map<WFProcess, WFProcessInfo> processInfos = new IdentityHashMap<>();
    private final Map<WFUserTask, WFUserInfo> userInfos = new IdentityHashMap<>();
    private final Map<WFAuditTask, WFAuditInfo> auditInfos = new IdentityHashMap<>();

    @Override
    public synchronized WFProcess initProcess(WFProcessInfo processInfo) {
        WFProcess process = new WFProcess();
        process.setEntraBillId(processInfo.getEntraBillId());
        processInfos.put(process, processInfo);
        return process;
    }

    @Override
    public synchronized WFUserTask initWFUserTask(WFProcess process, WFUserInfo userInfo) {
        WFUserTask task = new WFUserTask();
        userInfos.put(task, userInfo);
        return task;
    }

    @Override
    public synchronized WFAuditTask initWFAuditTask(WFProcess process, WFAuditInfo auditInfo) {
        WFAuditTask task = new WFAuditTask();
        task.setId(String.valueOf(DataStore.get().nextId()));
        if (auditInfo.getExtProps() != null) {
            task.setExtProps(new LinkedHashMap<>(auditInfo.getExtProps()));
        }
        auditInfos.put(task, auditInfo);
        return task;
    }

    @Override
    public synchronized void startFreeFlow(String entityName, String businessKey, WFProcess process, String operation,
                                           Map<String, Object> variables) {
        WFProcessInfo info = processInfos.remove(process);
        Recorder.record("workflow", "action", "startFreeFlow", "entity", entityName, "businessKey", businessKey,
                "operation", operation, "bill", info == null ? null : info.getEntraBill(),
                "billName", info == null ? null : info.getEntraBillName(), "variables", variables,
                "nodes", describe(process));
    }

    @Override
    public synchronized void completeTask(String businessKey, String nodeId, Long userId, String decision,
                                          String opinion, boolean checkUser) {
        Recorder.record("workflow", "action", "completeFreeFlowTask", "businessKey", businessKey, "node", nodeId,
                "user", userId, "decision", decision, "opinion", opinion, "checkUser", checkUser);
    }

    private List<Object> describe(WFProcess process) {
        List<Object> nodes = new ArrayList<>();
        for (WFUserTask userTask : process.getNextNodes()) {
            WFUserInfo userInfo = userInfos.remove(userTask);
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("name", userInfo == null ? null : text(userInfo.getName()));
            node.put("participants", userInfo == null || userInfo.getParticipant() == null ? 0
                    : userInfo.getParticipant().size());
            node.put("extProps", userTask.getExtProps());
            List<Object> audits = new ArrayList<>();
            for (WFAuditTask auditTask : userTask.getNextNodes()) {
                WFAuditInfo auditInfo = auditInfos.remove(auditTask);
                Map<String, Object> audit = new LinkedHashMap<>();
                audit.put("id", auditTask.getId());
                audit.put("name", auditInfo == null ? null : text(auditInfo.getName()));
                audit.put("participants", auditInfo == null || auditInfo.getParticipant() == null ? 0
                        : auditInfo.getParticipant().size());
                audit.put("formKey", auditInfo == null ? null : auditInfo.getFormKey());
                audit.put("mobilFormKey", auditInfo == null ? null : auditInfo.getMobilFormKey());
                audit.put("decisionOptions", auditInfo == null || auditInfo.getDecisionOptions() == null ? 0
                        : auditInfo.getDecisionOptions().size());
                audit.put("extProps", auditTask.getExtProps());
                audits.add(audit);
            }
            node.put("auditTasks", audits);
            nodes.add(node);
        }
        return nodes;
    }

    private static String text(LocaleString name) {
        return name == null ? null : name.getLocaleValue();
    }
}
