/*
 * Stand-in for kd.bos.filter.CommonFilterColumn of Kingdee Cosmic platform: a common filter of a list's
 * filter bar, with its drop-down items; only a client's filter bar reads them.
 */
package kd.bos.filter;

import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {

    public void setComboItems(List<ComboItem> comboItems) {
    }

    public void setType(String type) {
    }

    public void setMustInput(boolean mustInput) {
    }

    public void setMulti(boolean multi) {
    }

    public void setEntityField(boolean entityField) {
    }
}
