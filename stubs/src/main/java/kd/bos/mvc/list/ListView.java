/*
 * Stand-in for kd.bos.mvc.list.ListView of Kingdee Cosmic platform: a list of one bill's rows. The
 * host sets the selected rows by id; operations invoked run on the selected rows; refresh is counted.
 */
package kd.bos.mvc.list;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.stubs.store.Operations;

public class ListView extends FormView implements IListView {

    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private int refreshCount;

    public ListView(ListShowParameter parameter) {
        super(parameter, null);
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** Selects the rows of these primary keys. */
    public void setSelectedRows(Object... pkIds) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(pkIds).forEach(id -> rows.add(new ListSelectedRow(id)));
        this.selectedRows = rows;
    }

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    /** Runs the operation on the selected rows. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return Operations.execute(operateKey, getBillFormId(), selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray(), option);
    }
}
