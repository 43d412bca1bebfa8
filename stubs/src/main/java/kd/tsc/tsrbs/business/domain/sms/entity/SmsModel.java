/* Stand-in for kd.tsc.tsrbs.business.domain.sms.entity.SmsModel of tsrbs: one text message (phone, title, content, sending user). */
package kd.tsc.tsrbs.business.domain.sms.entity;

import java.io.Serializable;

public class SmsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String phone;
    private String title;
    private String content;
    private Long optUserId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getOptUserId() {
        return optUserId;
    }

    public void setOptUserId(Long optUserId) {
        this.optUserId = optUserId;
    }
}
