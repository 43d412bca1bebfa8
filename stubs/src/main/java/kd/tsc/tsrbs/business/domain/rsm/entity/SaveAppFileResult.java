/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.SaveAppFileResult of tsrbs: the result of saving an application file. */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

public class SaveAppFileResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private Long appFileId;
    private boolean newAppFile;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public void setNewAppFile(boolean newAppFile) {
        this.newAppFile = newAppFile;
    }
}
