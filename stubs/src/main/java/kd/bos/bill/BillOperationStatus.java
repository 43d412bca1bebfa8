/* Stand-in for kd.bos.bill.BillOperationStatus of Kingdee Cosmic platform: the status a bill form is opened in. */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW,
    EDIT,
    VIEW,
    SUBMIT,
    AUDIT
}
