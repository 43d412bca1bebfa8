/* Stand-in for kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowInterface of tsrbs: builds, starts and completes free flow processes. */
package kd.tsc.tsrbs.business.domain.workflow.service;

import java.util.Map;

import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;

public interface FreeFlowInterface {

    WFProcess initProcess(WFProcessInfo processInfo);

    WFUserTask initWFUserTask(WFProcess process, WFUserInfo userInfo);

    WFAuditTask initWFAuditTask(WFProcess process, WFAuditInfo auditInfo);

    /** Starts the process built for a bill (business key) by an operation. */
    void startFreeFlow(String entityName, String businessKey, WFProcess process, String operation,
                       Map<String, Object> variables);

    /** Completes the approval node of a bill's process with a decision and an opinion. */
    void completeTask(String businessKey, String nodeId, Long userId, String decision, String opinion,
                      boolean checkUser);
}
