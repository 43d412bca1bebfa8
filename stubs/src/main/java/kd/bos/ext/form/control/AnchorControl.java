/* Stand-in for kd.bos.ext.form.control.AnchorControl of Kingdee Cosmic platform: an anchor bar; keeps its items and highlight. */
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {

    private final List<AnchorItems> items = new ArrayList<>();
    private boolean highlight;

    public AnchorControl(String key) {
        super(key);
    }

    public List<AnchorItems> getItems() {
        return items;
    }

    public void addItems(List<AnchorItems> items) {
        this.items.addAll(items);
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
