package kd.tsc.tsirm.common.entity.intv.ableintvtime;

import java.util.Date;

/**
 * 时间段：开始时间至结束时间
 */
public class TimePeriod {

    private Date startTime;

    private Date endTime;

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
