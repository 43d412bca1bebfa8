/* Stand-in for kd.bos.form.ShowType of Kingdee Cosmic platform: where a form is shown. */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage,
    Modal,
    NonModal,
    InContainer
}
