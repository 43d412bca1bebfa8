/* Stand-in for kd.bos.form.container.Tab of Kingdee Cosmic platform: a tab control. */
package kd.bos.form.container;

public class Tab extends Container {

    public Tab(String key) {
        super(key);
    }

    /** Nothing to switch without a client. */
    public void activeTab(String tabKey) {
    }
}
