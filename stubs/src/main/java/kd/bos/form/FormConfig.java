/* Stand-in for kd.bos.form.FormConfig of Kingdee Cosmic platform: a form's layout settings; here its caption. */
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {

    private final LocaleString caption;

    public FormConfig(String caption) {
        this.caption = new LocaleString(caption);
    }

    public LocaleString getCaption() {
        return caption;
    }
}
