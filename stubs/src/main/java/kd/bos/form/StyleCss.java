/* Stand-in for kd.bos.form.StyleCss of Kingdee Cosmic platform: the size of a form shown in a window; there is no window here. */
package kd.bos.form;

public class StyleCss {

    public void setWidth(String width) {
    }

    public void setHeight(String height) {
    }
}
