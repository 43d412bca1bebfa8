/* Stand-in for kd.bos.ext.form.control.CustomControl of Kingdee Cosmic platform: a custom control; keeps the data sent to it. */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    private Object data;

    public CustomControl(String key) {
        super(key);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
