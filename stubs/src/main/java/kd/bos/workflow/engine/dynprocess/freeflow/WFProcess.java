/*
 * Stand-in for kd.bos.workflow.engine.dynprocess.freeflow.WFProcess of Kingdee Cosmic platform: a free
 * flow process built in code: its first nodes.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.List;

public class WFProcess {

    private String entraBillId;
    private final List<WFUserTask> nextNodes = new ArrayList<>();

    /** The id of the bill the process is started for. */
    public String getEntraBillId() {
        return entraBillId;
    }

    public void setEntraBillId(String entraBillId) {
        this.entraBillId = entraBillId;
    }

    public void addNextNode(WFUserTask node) {
        nextNodes.add(node);
    }

    public List<WFUserTask> getNextNodes() {
        return nextNodes;
    }
}
