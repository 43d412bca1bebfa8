/*
 * Stand-in for kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask of Kingdee Cosmic platform: a free
 * flow node handled by a person, with its extra properties and the audit nodes after it.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WFUserTask {

    private Map<String, Object> extProps = new HashMap<>();
    private final List<WFAuditTask> nextNodes = new ArrayList<>();

    public Map<String, Object> getExtProps() {
        return extProps;
    }

    public void setExtProps(Map<String, Object> extProps) {
        this.extProps = extProps;
    }

    public void addNextNode(WFAuditTask node) {
        nextNodes.add(node);
    }

    public List<WFAuditTask> getNextNodes() {
        return nextNodes;
    }
}
