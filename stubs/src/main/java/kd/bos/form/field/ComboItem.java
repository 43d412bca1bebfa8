/*
 * Stand-in for kd.bos.form.field.ComboItem of Kingdee Cosmic platform: an item of a drop-down (caption and
 * value); only a client's drop-down reads them.
 */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {

    public void setCaption(LocaleString caption) {
    }

    public void setValue(String value) {
    }
}
