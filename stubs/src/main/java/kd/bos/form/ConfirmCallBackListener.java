/*
 * Stand-in for kd.bos.form.ConfirmCallBackListener of Kingdee Cosmic platform: what to call back when a
 * message box closes; only its callback id is kept (and recorded), as nothing calls the plug-in back here.
 */
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
