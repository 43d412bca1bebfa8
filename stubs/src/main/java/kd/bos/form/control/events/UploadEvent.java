/* Stand-in for kd.bos.form.control.events.UploadEvent of Kingdee Cosmic platform: files uploaded, by url. */
package kd.bos.form.control.events;

public class UploadEvent {

    private final Object[] urls;

    public UploadEvent(Object... urls) {
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
