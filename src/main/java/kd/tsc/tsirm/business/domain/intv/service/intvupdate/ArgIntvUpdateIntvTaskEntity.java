/*
 * Carries one interviewer's task data while an interview arrangement is edited: the task record,
 * its group and task ids, the interviewer id and a change-type marker. It is a plain mutable
 * holder with no checks, filled and read only through its accessors.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvupdate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc 编辑时面试任务相关参数实体
 */
public class ArgIntvUpdateIntvTaskEntity {
    private DynamicObject intvTaskDO;
    private Long groupId;
    private Long intvTaskId;
    /**
     * Starts as an empty string rather than null, so an equals check on it cannot meet null unless
     * a caller sets null.
     */
    private String changeType = "";

    private Long interviewerId;

    public DynamicObject getIntvTaskDO() {
        return intvTaskDO;
    }

    public void setIntvTaskDO(DynamicObject intvTaskDO) {
        this.intvTaskDO = intvTaskDO;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public Long getInterviewerId() {
        return interviewerId;
    }

    public void setInterviewerId(Long interviewerId) {
        this.interviewerId = interviewerId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getIntvTaskId() {
        return intvTaskId;
    }

    public void setIntvTaskId(Long intvTaskId) {
        this.intvTaskId = intvTaskId;
    }
}
