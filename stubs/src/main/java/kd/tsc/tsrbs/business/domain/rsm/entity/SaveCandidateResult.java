/*
 * Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult of tsrbs: the result of saving a
 * candidate from a resume (success, message, error type, application file, resume, standard resume, licence
 * state), kept as a map (the success flag under "isSuccess") with typed accessors.
 */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.util.HashMap;

public class SaveCandidateResult extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public boolean isSuccess() {
        return Boolean.TRUE.equals(get("isSuccess"));
    }

    public void setSuccess(boolean success) {
        put("isSuccess", success);
    }

    public String getMessage() {
        return (String) get("message");
    }

    public void setMessage(String message) {
        put("message", message);
    }

    public String getErrorType() {
        return (String) get("errorType");
    }

    public void setErrorType(String errorType) {
        put("errorType", errorType);
    }

    public Long getAppFileId() {
        return (Long) get("appFileId");
    }

    public void setAppFileId(Long appFileId) {
        put("appFileId", appFileId);
    }

    public Long getRsmId() {
        return (Long) get("rsmId");
    }

    public void setRsmId(Long rsmId) {
        put("rsmId", rsmId);
    }

    public Long getStdRsmId() {
        return (Long) get("stdRsmId");
    }

    public void setStdRsmId(Long stdRsmId) {
        put("stdRsmId", stdRsmId);
    }

    public String getCertState() {
        return (String) get("certState");
    }

    public void setCertState(String certState) {
        put("certState", certState);
    }

    public void setStdRsmStatus(String stdRsmStatus) {
        put("stdRsmStatus", stdRsmStatus);
    }
}
