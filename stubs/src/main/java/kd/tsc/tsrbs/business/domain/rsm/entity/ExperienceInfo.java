/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.ExperienceInfo of tsrbs: one work experience of a parsed resume. */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

public class ExperienceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String startDate;
    private String endingDate;
    private String companyName;
    private String positionName;
    private String department;
    private String cityId;
    private String workResponsibility;
    private String workAchievement;
    private String companySize;
    private String companyNature;
    private String quitReason;
    private String annualSalary;
    private String underlingNumber;
    private String reportObject;
    private String workType;
    private String vocation;

    public String getStartDate() {
        return startDate;
    }

    public String getEndingDate() {
        return endingDate;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getDepartment() {
        return department;
    }

    public String getCityId() {
        return cityId;
    }

    public String getWorkrEsponsibility() {
        return workResponsibility;
    }

    public String getWorkAchievement() {
        return workAchievement;
    }

    public String getCompanySize() {
        return companySize;
    }

    public String getCompanyNature() {
        return companyNature;
    }

    public String getQuitReason() {
        return quitReason;
    }

    public String getAnnualSalary() {
        return annualSalary;
    }

    public String getUnderlingNumber() {
        return underlingNumber;
    }

    public String getReportObject() {
        return reportObject;
    }

    public String getWorkType() {
        return workType;
    }

    public String getVocation() {
        return vocation;
    }
}
