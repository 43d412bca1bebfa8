/* Stand-in for kd.bos.form.control.Image of Kingdee Cosmic platform: an image; keeps its url and tips. */
package kd.bos.form.control;

import kd.bos.entity.Tips;

public class Image extends Control {

    private String url;
    private Tips tips;

    public Image(String key) {
        super(key);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Tips getTips() {
        return tips;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }

    public void addTips(Tips tips) {
        this.tips = tips;
    }

    public void hideTips() {
        this.tips = null;
    }
}
