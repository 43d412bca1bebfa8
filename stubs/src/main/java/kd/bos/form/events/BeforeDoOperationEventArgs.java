/* Stand-in for kd.bos.form.events.BeforeDoOperationEventArgs of Kingdee Cosmic platform: an operation about to run on the selected rows; can be cancelled. */
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs {

    private final Object source;
    private final ListSelectedRowCollection listSelectedData;
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source, ListSelectedRowCollection listSelectedData) {
        this.source = source;
        this.listSelectedData = listSelectedData;
    }

    /** The operation (a FormOperate). */
    public Object getSource() {
        return source;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
