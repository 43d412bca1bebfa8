/*
 * Stand-in for kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask of Kingdee Cosmic platform: a free
 * flow approval node with its extra properties.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.HashMap;
import java.util.Map;

public class WFAuditTask {

    private String id;
    private Map<String, Object> extProps = new HashMap<>();

    /** The node's id (the task number callers keep on their bill). */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, Object> getExtProps() {
        return extProps;
    }

    public void setExtProps(Map<String, Object> extProps) {
        this.extProps = extProps;
    }
}
