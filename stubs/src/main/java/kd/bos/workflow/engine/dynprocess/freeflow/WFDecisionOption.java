/*
 * Stand-in for kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption of Kingdee Cosmic platform:
 * a decision an approver can take on an audit node.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import kd.bos.dataentity.entity.LocaleString;

public class WFDecisionOption {

    private String auditType;
    private boolean defaultDecision;
    private String number;
    private LocaleString name;

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public void setDefaultDecision(boolean defaultDecision) {
        this.defaultDecision = defaultDecision;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
