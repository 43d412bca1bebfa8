/*
 * Stand-in for kd.bos.form.FieldTip of Kingdee Cosmic platform: a tip shown on a field (level, field,
 * text); its kind and when it goes away matter only to a client.
 */
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

public class FieldTip {

    public enum FieldTipsLevel {
        Info,
        Warning
    }

    public enum FieldTipsTypes {
        others,
        backCard
    }

    private final FieldTipsLevel level;
    private final String fieldKey;
    private final String tip;
    private boolean success;

    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String tip) {
        this.level = level;
        this.fieldKey = fieldKey;
        this.tip = tip;
    }

    public FieldTipsLevel getLevel() {
        return level;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getTip() {
        return tip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDeleteRule(DeleteRule deleteRule) {
    }
}
