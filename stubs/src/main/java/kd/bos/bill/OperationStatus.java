/* Stand-in for kd.bos.bill.OperationStatus of Kingdee Cosmic platform: the status a form is opened in, with its code. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW(0),
    EDIT(1),
    VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
