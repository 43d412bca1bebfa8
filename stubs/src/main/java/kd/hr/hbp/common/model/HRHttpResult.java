/* Stand-in for kd.hr.hbp.common.model.HRHttpResult of Kingdee HR platform: the status and body of an HTTP call. */
package kd.hr.hbp.common.model;

public class HRHttpResult {

    private int statusCode;
    private String result;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
