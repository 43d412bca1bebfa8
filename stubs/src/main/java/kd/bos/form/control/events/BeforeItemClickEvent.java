/* Stand-in for kd.bos.form.control.events.BeforeItemClickEvent of Kingdee Cosmic platform: a toolbar item about to be clicked, with its operation; can be cancelled. */
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends ItemClickEvent {

    private final String operationKey;
    private boolean cancel;

    public BeforeItemClickEvent(String itemKey, String operationKey) {
        super(itemKey);
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
