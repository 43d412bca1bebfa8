/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInvokeOutVo of tsrbs: the answer of the resume analysis service (code, data as JSON text, info). */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

public class ResumeInvokeOutVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String data;
    private String info;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
