/* Stand-in for kd.bos.list.ListShowParameter of Kingdee Cosmic platform: the parameters for showing a list of one bill, with its filters. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean lookUp;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final ListFilterParameter treeFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public ListFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }

    /** The list shows every row the filters let through: these options change nothing here. */
    public void setShowApproved(boolean showApproved) {
    }

    public void setShowUsed(boolean showUsed) {
    }

    public void setHasRight(boolean hasRight) {
    }
}
