/*
 * Stand-in for kd.bos.form.field.FieldEdit of Kingdee Cosmic platform: the control of a field; its
 * field key is its key, its property a plain one named by the key.
 */
package kd.bos.form.field;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private final FieldProp property;

    public FieldEdit(String key) {
        super(key);
        this.property = new FieldProp(key, Object.class);
    }

    public String getFieldKey() {
        return getKey();
    }

    public FieldProp getProperty() {
        return property;
    }

    /** Only a client marks a field required: nothing here checks it. */
    public void setMustInput(boolean mustInput) {
    }
}
