/*
 * Stand-in for kd.bos.form.plugin.AbstractFormPlugin of Kingdee Cosmic platform: a form plug-in bound
 * to its view; the host binds it with setView and hands it to the code as the platform's plug-ins do.
 */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public abstract class AbstractFormPlugin implements IFormPlugin {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }
}
