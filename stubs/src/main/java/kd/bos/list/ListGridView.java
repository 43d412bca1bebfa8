/* Stand-in for kd.bos.list.ListGridView of Kingdee Cosmic platform: the grid of a bill list; its items are the columns. */
package kd.bos.list;

import kd.bos.form.container.Container;

public class ListGridView extends Container {

    public ListGridView(String key) {
        super(key);
    }
}
