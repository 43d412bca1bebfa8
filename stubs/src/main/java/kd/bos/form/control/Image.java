/* Stand-in for kd.bos.form.control.Image of Kingdee Cosmic platform: an image; keeps its url. */
package kd.bos.form.control;

import kd.bos.entity.Tips;

public class Image extends Control {

    private String url;

    public Image(String key) {
        super(key);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Nothing to show without a client. */
    public void setTips(Tips tips) {
    }

    public void addTips(Tips tips) {
    }

    public void hideTips() {
    }
}
