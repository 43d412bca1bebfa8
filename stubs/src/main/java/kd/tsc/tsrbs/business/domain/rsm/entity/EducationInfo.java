/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.EducationInfo of tsrbs: one education entry of a parsed resume (dates and codes as the analysis service writes them). */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

public class EducationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String startDate;
    private String endingDate;
    private String schoolNameId;
    private String speciality;
    private String educationId;
    private String degreeId;
    private String educationForm;
    private String isOverseasExp;

    public String getStartDate() {
        return startDate;
    }

    public String getEndingDate() {
        return endingDate;
    }

    public String getSchoolNameId() {
        return schoolNameId;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getEducationId() {
        return educationId;
    }

    public String getDegreeId() {
        return degreeId;
    }

    public String getEducationForm() {
        return educationForm;
    }

    public String getIsOverseasExp() {
        return isOverseasExp;
    }
}
