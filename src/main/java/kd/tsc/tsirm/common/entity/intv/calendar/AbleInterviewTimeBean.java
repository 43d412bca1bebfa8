package kd.tsc.tsirm.common.entity.intv.calendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 可面试时间控件中的一天及其时间段（Jackson 序列化）
 */
public class AbleInterviewTimeBean {

    private Date interviewDate;

    private List<AbleInterviewTimePeriod> periodList = new ArrayList<>();

    public Date getInterviewDate() {
        return interviewDate;
    }

    public void setInterviewDate(Date interviewDate) {
        this.interviewDate = interviewDate;
    }

    public List<AbleInterviewTimePeriod> getPeriodList() {
        return periodList;
    }

    public void setPeriodList(List<AbleInterviewTimePeriod> periodList) {
        this.periodList = periodList;
    }
}
