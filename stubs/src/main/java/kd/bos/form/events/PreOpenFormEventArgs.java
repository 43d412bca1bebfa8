/* Stand-in for kd.bos.form.events.PreOpenFormEventArgs of Kingdee Cosmic platform: a form about to open, with its parameter. */
package kd.bos.form.events;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs {

    private final FormShowParameter formShowParameter;

    public PreOpenFormEventArgs(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
