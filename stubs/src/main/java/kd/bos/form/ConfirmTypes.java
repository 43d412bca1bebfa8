/* Stand-in for kd.bos.form.ConfirmTypes of Kingdee Cosmic platform: kinds of confirm box. */
package kd.bos.form;

public enum ConfirmTypes {
    Default,
    Save
}
