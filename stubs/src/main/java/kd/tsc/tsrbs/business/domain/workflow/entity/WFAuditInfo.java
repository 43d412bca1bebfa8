/*
 * Stand-in for kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo of tsrbs: a free flow approval
 * node (name, participants, the forms it opens, extra properties, decision options).
 */
package kd.tsc.tsrbs.business.domain.workflow.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;

public class WFAuditInfo {

    private LocaleString name;
    private List<WFParticipantEntity> participant;
    private String formKey;
    private String mobilFormKey;
    private Map<String, Object> extProps;
    private List<WFDecisionOption> decisionOptions;

    public static WFAuditInfo init() {
        return new WFAuditInfo();
    }

    public LocaleString getName() {
        return name;
    }

    public WFAuditInfo setName(LocaleString name) {
        this.name = name;
        return this;
    }

    public List<WFParticipantEntity> getParticipant() {
        return participant;
    }

    public WFAuditInfo setParticipant(List<WFParticipantEntity> participant) {
        this.participant = participant;
        return this;
    }

    public String getFormKey() {
        return formKey;
    }

    public WFAuditInfo setFormKey(String formKey) {
        this.formKey = formKey;
        return this;
    }

    public String getMobilFormKey() {
        return mobilFormKey;
    }

    public WFAuditInfo setMobilFormKey(String mobilFormKey) {
        this.mobilFormKey = mobilFormKey;
        return this;
    }

    public Map<String, Object> getExtProps() {
        return extProps;
    }

    public WFAuditInfo setExtProps(Map<String, Object> extProps) {
        this.extProps = extProps;
        return this;
    }

    public List<WFDecisionOption> getDecisionOptions() {
        return decisionOptions;
    }

    public WFAuditInfo setDecisionOptions(List<WFDecisionOption> decisionOptions) {
        this.decisionOptions = decisionOptions;
        return this;
    }
}
