/* Stand-in for kd.bos.form.control.Label of Kingdee Cosmic platform: a label; keeps its text. */
package kd.bos.form.control;

public class Label extends Control {

    private String text;

    public Label(String key) {
        super(key);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
