/* Stand-in for kd.bos.form.container.TabPage of Kingdee Cosmic platform: a tab page; keeps its title. */
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {

    private LocaleString text;

    public TabPage(String key) {
        super(key);
    }

    public LocaleString getText() {
        return text;
    }

    public void setText(LocaleString text) {
        this.text = text;
    }
}
