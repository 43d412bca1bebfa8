/*
 * Plain holder for one application's interview-urge details, with no logic beyond getters and
 * setters. It carries the applicant's id, name, phone and email, the company and position, the
 * interview time, method and location, and the arranger's id, name and contact. Every field starts
 * as null and is returned exactly as it was set.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

/**
 * 每一单的面试催办信息
 */
public class IntvUrgeAppAnswerEntity {
    /**
     * Held as a String, unlike the Long appfileTaskId in IntvUrgeIntvevlEntity, so callers must
     * convert between the two.
     */
    private String appfileTaskId;// Long 转字符
    private Long appfileId;
    private String appfileName;
    private String appfilePhone;
    private String appfileEmail;
    private String companyName;
    private String positionName;
    /**
     * Interview time is stored as text, so no date parsing or formatting happens in this class.
     */
    private String intvTime;
    /**
     * Interview method is held as a Long value, not as display text like the location next to it.
     */
    private Long intvMethod;
    private String intvLocation;
    /**
     * The arranger fields are set independently, so the id, name and contact are not checked
     * against each other.
     */
    private Long interviewArrangerId;// 安排人ID
    private String interviewArrangerName;// 安排当前人
    private String interviewArrangerContact;// 安排当前人联系方式

    public String getAppfileTaskId() {
        return appfileTaskId;
    }

    public void setAppfileTaskId(String appfileTaskId) {
        this.appfileTaskId = appfileTaskId;
    }

    public Long getAppfileId() {
        return appfileId;
    }

    public void setAppfileId(Long appfileId) {
        this.appfileId = appfileId;
    }

    public String getAppfileName() {
        return appfileName;
    }

    public void setAppfileName(String appfileName) {
        this.appfileName = appfileName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getIntvTime() {
        return intvTime;
    }

    public void setIntvTime(String intvTime) {
        this.intvTime = intvTime;
    }

    public String getIntvLocation() {
        return intvLocation;
    }

    public void setIntvLocation(String intvLocation) {
        this.intvLocation = intvLocation;
    }

    public Long getInterviewArrangerId() {
        return interviewArrangerId;
    }

    public void setInterviewArrangerId(Long interviewArrangerId) {
        this.interviewArrangerId = interviewArrangerId;
    }

    public String getInterviewArrangerName() {
        return interviewArrangerName;
    }

    public void setInterviewArrangerName(String interviewArrangerName) {
        this.interviewArrangerName = interviewArrangerName;
    }

    public String getInterviewArrangerContact() {
        return interviewArrangerContact;
    }

    public void setInterviewArrangerContact(String interviewArrangerContact) {
        this.interviewArrangerContact = interviewArrangerContact;
    }

    public String getAppfilePhone() {
        return appfilePhone;
    }

    public void setAppfilePhone(String appfilePhone) {
        this.appfilePhone = appfilePhone;
    }

    public String getAppfileEmail() {
        return appfileEmail;
    }

    public void setAppfileEmail(String appfileEmail) {
        this.appfileEmail = appfileEmail;
    }

    public Long getIntvMethod() {
        return intvMethod;
    }

    public void setIntvMethod(Long intvMethod) {
        this.intvMethod = intvMethod;
    }
}
