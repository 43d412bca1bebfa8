/* Stand-in for kd.bos.form.container.Tab of Kingdee Cosmic platform: a tab control; keeps its active page. */
package kd.bos.form.container;

public class Tab extends Container {

    private String activeTab;

    public Tab(String key) {
        super(key);
    }

    public String getActiveTab() {
        return activeTab;
    }

    public void activeTab(String tabKey) {
        this.activeTab = tabKey;
    }
}
