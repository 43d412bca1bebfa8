/* Stand-in for kd.bos.form.OpenStyle of Kingdee Cosmic platform: where a form opens (show type, target container). */
package kd.bos.form;

public class OpenStyle {

    private ShowType showType = ShowType.MainNewTabPage;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    /** Nothing to size without a client. */
    public void setInlineStyleCss(StyleCss inlineStyleCss) {
    }
}
