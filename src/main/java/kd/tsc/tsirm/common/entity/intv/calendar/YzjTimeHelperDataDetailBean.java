package kd.tsc.tsirm.common.entity.intv.calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * 云之家会议详情：会议id、起止时间（毫秒）及参会人（fastjson 转换）
 */
public class YzjTimeHelperDataDetailBean {

    private String id;

    private long startDate;

    private long endDate;

    private List<Participants> participants = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public List<Participants> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Participants> participants) {
        this.participants = participants;
    }
}
