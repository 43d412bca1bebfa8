/* Stand-in for kd.bos.form.events.ClosedCallBackEvent of Kingdee Cosmic platform: a shown form closed, with its callback action id and the data it returned. */
package kd.bos.form.events;

public class ClosedCallBackEvent {

    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(String actionId, Object returnData) {
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
