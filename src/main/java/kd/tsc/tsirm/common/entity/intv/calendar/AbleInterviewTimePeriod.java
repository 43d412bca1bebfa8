package kd.tsc.tsirm.common.entity.intv.calendar;

import java.util.Date;

/**
 * 可面试时间控件中的一个时间段（Jackson 序列化）
 */
public class AbleInterviewTimePeriod {

    /**
     * 所在日期（零点）
     */
    private Date date;

    private Date startTime;

    private Date endTime;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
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
