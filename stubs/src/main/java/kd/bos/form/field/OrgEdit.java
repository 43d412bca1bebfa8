/* Stand-in for kd.bos.form.field.OrgEdit of Kingdee Cosmic platform: an organisation field; its caption is shown only by a client. */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class OrgEdit extends FieldEdit {

    public OrgEdit(String key) {
        super(key);
    }

    public void setCaption(LocaleString caption) {
    }
}
