/*
 * Serializable value stored as JSON in the lock cache, holding the global session id that took the
 * lock and the time after which another session may take it over.
 */
package kd.tsc.tsirm.business.domain.lock.entity;

import java.io.Serializable;
import java.util.Date;

public class LockInfo implements Serializable {
    private static final long serialVersionUID = 8370506163816702997L;
    private Date invalidTime;
    private String globalSessionId;

    public Date getInvalidTime() {
        return this.invalidTime;
    }

    public void setInvalidTime(Date invalidTime) {
        this.invalidTime = invalidTime;
    }

    public String getGlobalSessionId() {
        return this.globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }
}
