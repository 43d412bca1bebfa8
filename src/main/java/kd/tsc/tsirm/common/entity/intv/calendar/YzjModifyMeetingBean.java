package kd.tsc.tsirm.common.entity.intv.calendar;

import java.util.List;

/**
 * 云之家修改会议的参数：会议、会议id、新增及删除的参会人
 */
public class YzjModifyMeetingBean {

    private final YzjMeetingBean meeting;

    private final String channelId;

    /**
     * 新增参会人的 useropenid
     */
    private final List<String> addActors;

    /**
     * 删除参会人的 useropenid
     */
    private final List<String> delActors;

    public YzjModifyMeetingBean(YzjMeetingBean meeting, String channelId, List<String> addActors,
                                List<String> delActors) {
        this.meeting = meeting;
        this.channelId = channelId;
        this.addActors = addActors;
        this.delActors = delActors;
    }

    public YzjMeetingBean getMeeting() {
        return meeting;
    }

    public String getChannelId() {
        return channelId;
    }

    public List<String> getAddActors() {
        return addActors;
    }

    public List<String> getDelActors() {
        return delActors;
    }
}
