/*
 * Stand-in for kd.bos.form.field.DateEdit of Kingdee Cosmic platform: a date field; its allowed range only
 * limits a client's date picker.
 */
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {

    public DateEdit(String key) {
        super(key);
    }

    public void setMinDate(Date minDate) {
    }

    public void setMaxDate(Date maxDate) {
    }
}
