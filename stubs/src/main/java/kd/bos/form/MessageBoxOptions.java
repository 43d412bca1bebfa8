/* Stand-in for kd.bos.form.MessageBoxOptions of Kingdee Cosmic platform: the buttons of a message box. */
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
