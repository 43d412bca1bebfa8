/*
 * Stand-in for kd.bos.context.RequestContext of Kingdee Cosmic platform: who the current request runs
 * as. The start (or a test) sets the user; one context serves the process.
 */
package kd.bos.context;

public class RequestContext {

    private static RequestContext current = new RequestContext();

    private long currUserId;
    private String userName = "";
    private long orgId;
    private String accountId = "";
    private String tenantId = "";
    private String globalSessionId = "";
    private String clientFullContextPath = "http://localhost:8080/ierp/";

    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }
}
