/* Stand-in for kd.bos.entity.Tips of Kingdee Cosmic platform: a tip shown on a control; there is no client to show it. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {

    public Tips(String type, LocaleString title, LocaleString content, boolean showIcon, String url) {
    }

    public void setShowIcon(boolean showIcon) {
    }
}
