/* Stand-in for kd.bos.form.field.events.BeforeF7SelectEvent of Kingdee Cosmic platform: a selection list about to open, with its parameter. */
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {

    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
