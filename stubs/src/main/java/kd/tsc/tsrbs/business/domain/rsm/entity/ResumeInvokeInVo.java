/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInvokeInVo of tsrbs: the request to the resume analysis service (file content in Base64 and its extension). */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

public class ResumeInvokeInVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String ext;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
