/*
 * Stand-in for kd.bos.list.BillList of Kingdee Cosmic platform: the list control of a list view; its
 * items hold the grid, its selected rows are those of the list view it is on, its focused row the
 * first of them unless the host sets one.
 */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.container.Container;

public class BillList extends Container {

    private Object focusRowPkId;

    public BillList(String key) {
        super(key);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return getView() instanceof IListView ? ((IListView) getView()).getSelectedRows() : new ListSelectedRowCollection();
    }

    public Object getFocusRowPkId() {
        if (focusRowPkId == null && !getSelectedRows().isEmpty()) {
            return getSelectedRows().get(0).getPrimaryKeyValue();
        }
        return focusRowPkId;
    }

    public void setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
    }
}
