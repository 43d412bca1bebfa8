/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.ProjectInfo of tsrbs: one project experience of a parsed resume. */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

public class ProjectInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String startDate;
    private String endingDate;
    private String projectName;
    private String belongsCompany;
    private String projectJob;
    private String projectResp;
    private String projectDesc;

    public String getStartDate() {
        return startDate;
    }

    public String getEndingDate() {
        return endingDate;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getBelongsCompany() {
        return belongsCompany;
    }

    public String getProjectJob() {
        return projectJob;
    }

    public String getProjectResp() {
        return projectResp;
    }

    public String getProjectDesc() {
        return projectDesc;
    }
}
