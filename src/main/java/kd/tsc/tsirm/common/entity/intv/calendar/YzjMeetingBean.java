package kd.tsc.tsirm.common.entity.intv.calendar;

import java.util.List;

/**
 * 云之家会议（面试组的日程）：召开人、主题、地点、起止时间及参会人
 */
public class YzjMeetingBean {

    /**
     * 召开人的 useropenid
     */
    private final String openId;

    private final String title;

    private final String content;

    private final String location;

    /**
     * 开始时间（毫秒）
     */
    private final long startDate;

    /**
     * 结束时间（毫秒）
     */
    private final long endDate;

    private final String remark;

    /**
     * 提前提醒的分钟数
     */
    private final int noticeTime;

    private final int type;

    /**
     * 参会人的 useropenid
     */
    private final List<String> actors;

    private final boolean allDay;

    public YzjMeetingBean(String openId, String title, String content, String location, long startDate,
                          long endDate, String remark, int noticeTime, int type, List<String> actors,
                          boolean allDay) {
        this.openId = openId;
        this.title = title;
        this.content = content;
        this.location = location;
        this.startDate = startDate;
        this.endDate = endDate;
        this.remark = remark;
        this.noticeTime = noticeTime;
        this.type = type;
        this.actors = actors;
        this.allDay = allDay;
    }

    public String getOpenId() {
        return openId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLocation() {
        return location;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getRemark() {
        return remark;
    }

    public int getNoticeTime() {
        return noticeTime;
    }

    public int getType() {
        return type;
    }

    public List<String> getActors() {
        return actors;
    }

    public boolean isAllDay() {
        return allDay;
    }
}
