package kd.tsc.tsirm.common.entity.intv.calendar;

/**
 * 云之家会议的参会人（fastjson 转换）
 */
public class Participants {

    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
