/*
 * Stand-in for kd.bos.form.field.FieldEdit of Kingdee Cosmic platform: the control of a field; its
 * field key is its key, its property that of the view's data. Keeps whether input is required.
 */
package kd.bos.form.field;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private FieldProp property;
    private boolean mustInput;

    public FieldEdit(String key) {
        super(key);
    }

    public String getFieldKey() {
        return getKey();
    }

    /** The field's property: the one set by the host, else a plain one named by the key. */
    public FieldProp getProperty() {
        if (property == null) {
            property = new FieldProp(getKey(), Object.class);
        }
        return property;
    }

    public void setProperty(FieldProp property) {
        this.property = property;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
