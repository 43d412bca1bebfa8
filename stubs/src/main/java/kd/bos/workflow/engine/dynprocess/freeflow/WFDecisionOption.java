/*
 * Stand-in for kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption of Kingdee Cosmic platform:
 * a decision an approver can take on an audit node. Nothing here reads it back, so the values set are
 * not kept.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import kd.bos.dataentity.entity.LocaleString;

public class WFDecisionOption {

    public void setAuditType(String auditType) {
    }

    public void setDefaultDecision(boolean defaultDecision) {
    }

    public void setNumber(String number) {
    }

    public void setName(LocaleString name) {
    }
}
