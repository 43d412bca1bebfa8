/* Stand-in for kd.bos.entity.Tips of Kingdee Cosmic platform: a tip shown on a control; keeps its content. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {

    private final String type;
    private final LocaleString content;
    private boolean showIcon;

    public Tips(String type, LocaleString title, LocaleString content, boolean showIcon, String url) {
        this.type = type;
        this.content = content;
        this.showIcon = showIcon;
    }

    public LocaleString getContent() {
        return content;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    @Override
    public String toString() {
        return type + ":" + content + (showIcon ? " (icon)" : "");
    }
}
