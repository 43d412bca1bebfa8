/*
 * Stand-in for kd.bos.servicehelper.workflow.WorkflowServiceHelper of Kingdee Cosmic platform: the
 * workflow engine. Processes started are kept by business key and their tasks by id; what is started,
 * completed and abandoned is recorded (kind "workflow"). The process definitions are the rows of entity
 * "wf_procdef" (table T_WF_PROCDEF: number, entrabill = the bill's entity, enable = "enable"); a submit of a
 * bill whose entity has an enabled one starts its process. Processes started before the run are the rows of
 * entity "wf_execution" (businesskey).
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.stubs.host.Recorder;
import kd.stubs.store.DataStore;

public class WorkflowServiceHelper {

    /** Business keys of the processes running. */
    private static final Set<String> RUNNING = new HashSet<>();
    /** Open task ids per "businessKey/userId". */
    private static final Map<String, Long> OPEN_TASKS = new HashMap<>();

    public static boolean existProcDefByEntityNumber(String entityNumber) {
        return !DataStore.get().select("wf_procdef", new QFilter("entrabill", "=", entityNumber)).isEmpty();
    }

    /** The numbers of the enabled process definitions of the bill's entity. */
    public static List<String> getEnabledProcesses(DynamicObject bill, String operation) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject def : DataStore.get().select("wf_procdef",
                new QFilter("entrabill", "=", bill.getDataEntityType().getName()), new QFilter("enable", "=", "enable"))) {
            numbers.add(def.getString("number"));
        }
        return numbers;
    }

    /** The platform's part of a submit: starts the bill's process when its entity has an enabled one. */
    public static void startOnSubmit(String entityNumber, DynamicObject bill) {
        List<String> processes = getEnabledProcesses(bill, "submit");
        if (!processes.isEmpty()) {
            createProcessAndStart(String.valueOf(bill.getPkValue()), "submit", entityNumber,
                    Collections.singletonMap("process", processes.get(0)), null);
        }
    }

    public static synchronized void createProcessAndStart(String businessKey, String operation, String entityNumber,
            Map<String, Object> variables, WFProcess process) {
        RUNNING.add(businessKey);
        Recorder.record("workflow", "action", "start", "businessKey", businessKey, "operation", operation,
                "entity", entityNumber, "variables", variables, "nodes", describe(process));
    }

    /**
     * The open task of a user in the process of a business key: null when no process runs for it (one
     * started in this run, or before it: a row of entity "wf_execution" with that "businesskey"); the
     * participants are not modelled, so any user asking gets (and keeps) a task.
     */
    public static synchronized Long getTaskIdByBusinessKeyAndUserId(String businessKey, Long userId) {
        if (!RUNNING.contains(businessKey)
                && DataStore.get().select("wf_execution", new QFilter("businesskey", "=", businessKey)).isEmpty()) {
            return null;
        }
        return OPEN_TASKS.computeIfAbsent(businessKey + "/" + userId, k -> DataStore.get().nextId());
    }

    public static synchronized void completeTask(Long taskId, Long userId, String decision, String opinion) {
        if (taskId == null || !OPEN_TASKS.containsValue(taskId)) {
            throw new KDBizException("workflow task " + taskId + " is not open");
        }
        OPEN_TASKS.values().remove(taskId);
        Recorder.record("workflow", "action", "complete", "task", taskId, "user", userId,
                "decision", decision, "opinion", opinion);
    }

    public static synchronized void batchCompleteCompositeTasks(Map<Long, Map<String, Object>> tasks) {
        OPEN_TASKS.values().removeAll(tasks.keySet());
        Recorder.record("workflow", "action", "batchComplete", "tasks", new LinkedHashMap<>(tasks));
    }

    public static synchronized void abandonByBusienssKey(String businessKey) {
        RUNNING.remove(businessKey);
        OPEN_TASKS.keySet().removeIf(k -> k.startsWith(businessKey + "/"));
        Recorder.record("workflow", "action", "abandon", "businessKey", businessKey);
    }

    private static List<Object> describe(WFProcess process) {
        List<Object> nodes = new ArrayList<>();
        if (process == null) {
            return nodes;
        }
        for (WFUserTask userTask : process.getNextNodes()) {
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("extProps", userTask.getExtProps());
            List<Object> audits = new ArrayList<>();
            for (WFAuditTask auditTask : userTask.getNextNodes()) {
                Map<String, Object> audit = new LinkedHashMap<>();
                audit.put("id", auditTask.getId());
                audit.put("extProps", auditTask.getExtProps());
                audits.add(audit);
            }
            node.put("auditTasks", audits);
            nodes.add(node);
        }
        return nodes;
    }
}
