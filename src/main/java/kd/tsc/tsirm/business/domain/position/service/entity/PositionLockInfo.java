/*
 * Serializable bean that carries a page id, an expiry Date and a global session id. Each value has
 * a plain getter and setter with no checks, so any of them may be null.
 */
package kd.tsc.tsirm.business.domain.position.service.entity;

import java.io.Serializable;
import java.util.Date;

public class PositionLockInfo implements Serializable {
    /**
     * Fixed serialization id: serialized copies stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = -3196581961550562013L;
    private String pageId;
    /**
     * The setter stores the caller's Date reference as is, so later changes to that Date show
     * through here.
     */
    private Date invalidTime;
    private String globalSessionId;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public Date getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(Date invalidTime) {
        this.invalidTime = invalidTime;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }
}
