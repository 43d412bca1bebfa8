/* Stand-in for kd.bos.list.IListView of Kingdee Cosmic platform: a list view, with its bill and selected rows. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();
}
