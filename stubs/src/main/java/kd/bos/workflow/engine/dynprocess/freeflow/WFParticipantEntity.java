/*
 * Stand-in for kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity of Kingdee Cosmic platform:
 * who takes part in a node (type "person" and the user id). Nothing here reads it back, so the values set
 * are not kept.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFParticipantEntity {

    public void setType(String type) {
    }

    public void setValue(String value) {
    }
}
