/*
 * Stand-in for kd.bos.form.control.EntryGrid of Kingdee Cosmic platform: an entry grid. Its rows are the
 * entry of the view's data named by the control's key; it keeps the selected rows and the focused row.
 */
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];
    private final EntryState entryState = new EntryState();

    public EntryGrid(String key) {
        super(key);
    }

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void setSelectRows(int... selectRows) {
        this.selectRows = selectRows;
    }

    public EntryState getEntryState() {
        return entryState;
    }
}
