/* Stand-in for kd.bos.form.MessageTypes of Kingdee Cosmic platform: kinds of message box. */
package kd.bos.form;

public enum MessageTypes {
    Commit
}
