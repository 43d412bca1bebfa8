/*
 * Plain holder for one interview-evaluation record that an urge operates on, with getters and
 * setters only. It links an application task and file with the interviewer, arrangement, group and
 * evaluation ids, all held as Long. Every field starts as null and no validation is done.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

public class IntvUrgeIntvevlEntity {
    /**
     * Unlike IntvUrgeAppAnswerEntity, which stores this id as a String, this class keeps the task
     * id as a Long.
     */
    private Long appfileTaskId;
    private Long appfileId;
    private String appfileName;
    private Long interViewerId;
    private Long argIntvId;
    private Long groupId;
    private Long intvevlId;

    public Long getAppfileTaskId() {
        return appfileTaskId;
    }

    public void setAppfileTaskId(Long appfileTaskId) {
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

    public Long getArgIntvId() {
        return argIntvId;
    }

    public void setArgIntvId(Long argIntvId) {
        this.argIntvId = argIntvId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getInterViewerId() {
        return interViewerId;
    }

    public void setInterViewerId(Long interViewerId) {
        this.interViewerId = interViewerId;
    }

    public Long getIntvevlId() {
        return intvevlId;
    }

    public void setIntvevlId(Long intvevlId) {
        this.intvevlId = intvevlId;
    }
}
