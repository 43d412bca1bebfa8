/* Stand-in for kd.bos.form.StyleCss of Kingdee Cosmic platform: the size of a form shown in a window. */
package kd.bos.form;

public class StyleCss {

    private String width;
    private String height;

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "width:" + width + ";height:" + height;
    }
}
