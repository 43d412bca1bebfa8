/* Stand-in for kd.bos.form.field.OrgEdit of Kingdee Cosmic platform: an organisation field; keeps its caption. */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class OrgEdit extends FieldEdit {

    private LocaleString caption;

    public OrgEdit(String key) {
        super(key);
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
