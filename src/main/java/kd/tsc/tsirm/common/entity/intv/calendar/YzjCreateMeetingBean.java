package kd.tsc.tsirm.common.entity.intv.calendar;

/**
 * 云之家新建会议的参数
 */
public class YzjCreateMeetingBean {

    private final YzjMeetingBean meeting;

    /**
     * 会议id，新建时尚无
     */
    private final String channelId;

    public YzjCreateMeetingBean(YzjMeetingBean meeting, String channelId) {
        this.meeting = meeting;
        this.channelId = channelId;
    }

    public YzjMeetingBean getMeeting() {
        return meeting;
    }

    public String getChannelId() {
        return channelId;
    }
}
