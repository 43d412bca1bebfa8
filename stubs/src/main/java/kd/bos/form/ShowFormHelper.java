/* Stand-in for kd.bos.form.ShowFormHelper of Kingdee Cosmic platform: builds the parameters of a selection list of one bill. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /** A selection list of the bill's rows, shown in a window; the list's form is named by the bill. */
    public static ListShowParameter createShowListForm(String billFormId, boolean multiSelect, int f7Style,
            boolean showApproved) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(billFormId);
        parameter.setBillFormId(billFormId);
        parameter.setLookUp(true);
        parameter.setShowApproved(showApproved);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
