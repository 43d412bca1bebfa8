package kd.tsc.tsirm.common.entity.intv.calendar;

import java.util.Date;

/**
 * 可面试时间查询参数：面试官与时间范围（由页面 JSON 转换而来）
 */
public class SetAbleInterviewTimeReqParam {

    private Long interviewerId;

    private Date startTime;

    private Date endTime;

    public SetAbleInterviewTimeReqParam() {
    }

    public SetAbleInterviewTimeReqParam(Long interviewerId, Date startTime, Date endTime) {
        this.interviewerId = interviewerId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Long getInterviewerId() {
        return interviewerId;
    }

    public void setInterviewerId(Long interviewerId) {
        this.interviewerId = interviewerId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
