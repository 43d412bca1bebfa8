/* Stand-in for kd.bos.form.FieldTip of Kingdee Cosmic platform: a tip shown on a field (level, kind, field, text), and when it goes away. */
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
    private final FieldTipsTypes type;
    private final String fieldKey;
    private final String tip;
    private boolean success;
    private DeleteRule deleteRule;

    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String tip) {
        this.level = level;
        this.type = type;
        this.fieldKey = fieldKey;
        this.tip = tip;
    }

    public FieldTipsLevel getLevel() {
        return level;
    }

    public FieldTipsTypes getType() {
        return type;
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

    public DeleteRule getDeleteRule() {
        return deleteRule;
    }

    public void setDeleteRule(DeleteRule deleteRule) {
        this.deleteRule = deleteRule;
    }
}
