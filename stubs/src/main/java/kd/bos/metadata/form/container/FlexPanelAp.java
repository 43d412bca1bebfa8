/* Stand-in for kd.bos.metadata.form.container.FlexPanelAp of Kingdee Cosmic platform: the layout of a flex panel, from which a container control is made. */
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;

public class FlexPanelAp {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Container createControl() {
        return new Container(key);
    }
}
