package kd.tsc.tsirm.common.entity.intv.calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * 可面试时间自定义控件的数据（Jackson 序列化，页面与后台往返）
 */
public class AbleInterviewTimeRootBean {

    /**
     * 面试日历主键
     */
    private long pkId;

    /**
     * 页面状态标识
     */
    private String pageState;

    /**
     * 是否选择了可面试时间
     */
    private Boolean selected;

    /**
     * 是否展示下一周可面试时间提醒
     */
    private Boolean isShowWeekTip;

    /**
     * 不再提示
     */
    private Boolean noPromptTipFlag;

    private List<AbleInterviewTimeBean> ableInterviewTime = new ArrayList<>();

    private List<AbleInterviewTimeBean> unableInterviewTime = new ArrayList<>();

    public long getPkId() {
        return pkId;
    }

    public void setPkId(long pkId) {
        this.pkId = pkId;
    }

    public String getPageState() {
        return pageState;
    }

    public void setPageState(String pageState) {
        this.pageState = pageState;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getIsShowWeekTip() {
        return isShowWeekTip;
    }

    public void setIsShowWeekTip(Boolean isShowWeekTip) {
        this.isShowWeekTip = isShowWeekTip;
    }

    public Boolean getNoPromptTipFlag() {
        return noPromptTipFlag;
    }

    public void setNoPromptTipFlag(Boolean noPromptTipFlag) {
        this.noPromptTipFlag = noPromptTipFlag;
    }

    public List<AbleInterviewTimeBean> getAbleInterviewTime() {
        return ableInterviewTime;
    }

    public void setAbleInterviewTime(List<AbleInterviewTimeBean> ableInterviewTime) {
        this.ableInterviewTime = ableInterviewTime;
    }

    public List<AbleInterviewTimeBean> getUnableInterviewTime() {
        return unableInterviewTime;
    }

    public void setUnableInterviewTime(List<AbleInterviewTimeBean> unableInterviewTime) {
        this.unableInterviewTime = unableInterviewTime;
    }
}
