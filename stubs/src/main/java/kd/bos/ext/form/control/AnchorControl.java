/* Stand-in for kd.bos.ext.form.control.AnchorControl of Kingdee Cosmic platform: an anchor bar. */
package kd.bos.ext.form.control;

import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {

    public AnchorControl(String key) {
        super(key);
    }

    /** Nothing to show without a client. */
    public void addItems(List<AnchorItems> items) {
    }

    public void setHighlight(boolean highlight) {
    }
}
