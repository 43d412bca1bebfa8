package kd.tsc.tsirm.common.entity.intv.calendar;

/**
 * 云之家查询会议的返回结果（fastjson 转换）
 */
public class YzjTimeHelperReturnBean {

    private boolean success;

    private YzjTimeHelperDataDetailBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public YzjTimeHelperDataDetailBean getData() {
        return data;
    }

    public void setData(YzjTimeHelperDataDetailBean data) {
        this.data = data;
    }
}
