/*
 * Stand-in for kd.bos.form.control.EntryState of Kingdee Cosmic platform: the focused row of an entry
 * control (the first, as nothing moves it).
 */
package kd.bos.form.control;

public class EntryState {

    public int getFocusRow() {
        return 0;
    }
}
