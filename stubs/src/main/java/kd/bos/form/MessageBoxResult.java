/* Stand-in for kd.bos.form.MessageBoxResult of Kingdee Cosmic platform: the button a message box closed with, and its code. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes(1),
    Cancel(2);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
