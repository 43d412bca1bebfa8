/*
 * Holds the values a sign-in notice needs: the interview time as formatted text, the interview
 * arranger record and the applicant's name. intvDate and interviewarranger can be replaced through
 * setters, while applicationName is fixed once built.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import kd.bos.dataentity.entity.DynamicObject;

public class SignInEntity {
    private String intvDate;
    private DynamicObject interviewarranger;
    private String applicationName;

    /**
     * Values are stored as given, with no null checks.
     */
    public SignInEntity(String intvDate, DynamicObject interviewarranger, String applicationName) {
        this.intvDate = intvDate;
        this.interviewarranger = interviewarranger;
        this.applicationName = applicationName;
    }

    public String getIntvDate() {
        return intvDate;
    }

    public void setIntvDate(String intvDate) {
        this.intvDate = intvDate;
    }

    public DynamicObject getInterviewarranger() {
        return interviewarranger;
    }

    public void setInterviewarranger(DynamicObject interviewarranger) {
        this.interviewarranger = interviewarranger;
    }

    public String getApplicationName() {
        return applicationName;
    }
}
