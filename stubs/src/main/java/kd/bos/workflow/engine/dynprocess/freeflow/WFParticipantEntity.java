/*
 * Stand-in for kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity of Kingdee Cosmic platform:
 * who takes part in a node (type "person" and the user id).
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFParticipantEntity {

    private String type;
    private String value;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
