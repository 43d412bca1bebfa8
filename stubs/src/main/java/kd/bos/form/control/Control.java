/*
 * Stand-in for kd.bos.form.control.Control of Kingdee Cosmic platform: a control of a form, named by
 * its key and bound to the view that holds it. Its subclasses keep what the code reads back;
 * what only a client would show they take and drop.
 */
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {

    private String key;
    private IFormView view;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    /** Binds the control to its view; the view does this when the control is added or first asked for. */
    public void setView(IFormView view) {
        this.view = view;
    }
}
