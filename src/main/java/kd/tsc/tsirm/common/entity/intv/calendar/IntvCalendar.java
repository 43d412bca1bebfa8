package kd.tsc.tsirm.common.entity.intv.calendar;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * 面试官日历中的一条面试任务
 */
public class IntvCalendar {

    private final long id;

    private final String interviewTitle;

    private final String interviewTheme;

    /**
     * 面试日期 yyyy-MM-dd
     */
    private final String intvDate;

    /**
     * 开始、结束时间 HH:mm
     */
    private final String startTime;

    private final String endTime;

    /**
     * 开始、结束时间（毫秒）
     */
    private final long startTimeLong;

    private final long endTimeLong;

    private final String taskStatus;

    private final String address;

    /**
     * @param intvTask 面试任务（tsirm_intvtask）
     */
    public IntvCalendar(DynamicObject intvTask) {
        this.id = intvTask.getLong("id");
        this.interviewTitle = intvTask.getString("argintv.interviewtitle");
        DynamicObject theme = intvTask.getDynamicObject("round.interviewtheme");
        this.interviewTheme = theme == null ? "" : theme.getString("name");
        Date date = intvTask.getDate("intvgroup.intvdate");
        long start = intvTask.getLong("intvgroup.intvstarttime");
        long end = intvTask.getLong("intvgroup.intvendtime");
        this.intvDate = IntvDateUtil.getIntvDate(date);
        this.startTime = IntvDateUtil.formatTime(start, "HH:mm");
        this.endTime = IntvDateUtil.formatTime(end, "HH:mm");
        this.startTimeLong = date == null ? 0L : IntvDateUtil.getLocalDateTimeOfLong(date, start);
        this.endTimeLong = date == null ? 0L : IntvDateUtil.getLocalDateTimeOfLong(date, end);
        this.taskStatus = intvTask.getString("taskstatus");
        this.address = getAddress(intvTask);
    }

    private static String getAddress(DynamicObject intvTask) {
        DynamicObject addressDetail = intvTask.getDynamicObject("intvgroup.addressdetail");
        StringBuilder address = new StringBuilder();
        if (addressDetail != null) {
            append(address, addressDetail.getString("country.name"));
            append(address, addressDetail.getString("city.name"));
            append(address, addressDetail.getString("detailaddr.name"));
        }
        append(address, intvTask.getString("intvgroup.interviewroom"));
        return address.toString();
    }

    private static void append(StringBuilder address, String part) {
        if (part != null) {
            address.append(part);
        }
    }

    public long getId() {
        return id;
    }

    public String getInterviewTitle() {
        return interviewTitle;
    }

    public String getInterviewTheme() {
        return interviewTheme;
    }

    public String getIntvDate() {
        return intvDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getStartTimeLong() {
        return startTimeLong;
    }

    public long getEndTimeLong() {
        return endTimeLong;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getAddress() {
        return address;
    }
}
