/* Stand-in for kd.bos.form.fieldtip.DeleteRule of Kingdee Cosmic platform: when a field tip goes away (an action on some fields). */
package kd.bos.form.fieldtip;

import java.util.List;

public class DeleteRule {

    private String action;
    private List<String> fields;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
