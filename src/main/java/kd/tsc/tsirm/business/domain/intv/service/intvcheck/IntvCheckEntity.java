/*
 * Describes one scheduled interview for the conflict checks in IntvCheckHelper: a display name,
 * interviewer names, an address and a start and end time. The check flag starts false and is set
 * by checkIntvObject once the entry has been compared as the outer item, so later passes skip it
 * as a partner.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IntvCheckEntity {
    private String objName;
    /**
     * Interviewer names; compareCheckObj detects shared interviewers by exact string match on
     * these.
     */
    private List<String> intvers = new ArrayList<>();
    private String intvAddress;
    private Date intvStartTime;
    private Date intvEndTime;
    private boolean isCheck = false;

    public String getIntvAddress() {
        return intvAddress;
    }

    public void setIntvAddress(String intvAddress) {
        this.intvAddress = intvAddress;
    }

    public Date getIntvStartTime() {
        return intvStartTime;
    }

    public void setIntvStartTime(Date intvStartTime) {
        this.intvStartTime = intvStartTime;
    }

    public Date getIntvEndTime() {
        return intvEndTime;
    }

    public void setIntvEndTime(Date intvEndTime) {
        this.intvEndTime = intvEndTime;
    }

    public List<String> getIntvers() {
        return intvers;
    }

    public void setIntvers(List<String> intvers) {
        this.intvers = intvers;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }
}
