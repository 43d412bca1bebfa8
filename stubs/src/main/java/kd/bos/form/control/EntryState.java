/* Stand-in for kd.bos.form.control.EntryState of Kingdee Cosmic platform: the focused row of an entry control. */
package kd.bos.form.control;

public class EntryState {

    private int focusRow;

    public int getFocusRow() {
        return focusRow;
    }

    public void setFocusRow(int focusRow) {
        this.focusRow = focusRow;
    }
}
