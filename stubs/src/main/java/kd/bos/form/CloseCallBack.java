/*
 * Stand-in for kd.bos.form.CloseCallBack of Kingdee Cosmic platform: what to call back when a shown form
 * closes; only its action id is kept (and recorded with the form), as nothing calls the plug-in back here.
 */
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {

    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
