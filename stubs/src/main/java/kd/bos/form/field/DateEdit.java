/* Stand-in for kd.bos.form.field.DateEdit of Kingdee Cosmic platform: a date field; keeps its allowed range. */
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {

    private Date minDate;
    private Date maxDate;

    public DateEdit(String key) {
        super(key);
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
