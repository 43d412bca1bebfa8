/*
 * Stand-in for kd.bos.form.fieldtip.DeleteRule of Kingdee Cosmic platform: when a field tip goes away (an
 * action on some fields); only a client removes tips.
 */
package kd.bos.form.fieldtip;

import java.util.List;

public class DeleteRule {

    public void setAction(String action) {
    }

    public void setFields(List<String> fields) {
    }
}
