/* Stand-in for kd.bos.form.events.HyperLinkClickEvent of Kingdee Cosmic platform: a click on a hyperlink cell, from its control. */
package kd.bos.form.events;

public class HyperLinkClickEvent {

    private final Object source;

    public HyperLinkClickEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
