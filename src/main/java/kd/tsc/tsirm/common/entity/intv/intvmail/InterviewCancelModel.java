package kd.tsc.tsirm.common.entity.intv.intvmail;

/**
 * 取消面试时面试官任务的状态
 */
public class InterviewCancelModel {

    private Long interviewerId;

    private Long groupId;

    /**
     * 面试官任务状态
     */
    private String taskStatus;

    public Long getInterviewerId() {
        return interviewerId;
    }

    public void setInterviewerId(Long interviewerId) {
        this.interviewerId = interviewerId;
    }

    /**
     * 面试官任务ID：无人读取，不保存
     */
    public void setInterviewerTaskId(Long interviewerTaskId) {
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }
}
