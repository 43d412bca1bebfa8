package kd.tsc.tsirm.business.domain.intv.service.calendar;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tsc.tsirm.common.entity.intv.calendar.YzjCreateMeetingBean;
import kd.tsc.tsirm.common.entity.intv.calendar.YzjModifyMeetingBean;
import kd.tsc.tsirm.common.entity.intv.calendar.YzjTimeHelperReturnBean;
import kd.tsc.tsrbd.business.domain.common.service.TscDispatchServiceHelper;

/**
 * 云之家会议（面试日历）的新建、修改、取消
 */
public class NotifyYzjOperateHelper {

    private static final Log log = LogFactory.getLog(NotifyYzjOperateHelper.class);

    private NotifyYzjOperateHelper() {
    }

    /**
     * 新建会议
     *
     * @param createMeetingBean 会议信息
     * @return 会议ID，失败时为null
     */
    public static String createMeeting(YzjCreateMeetingBean createMeetingBean) {
        YzjTimeHelperReturnBean result = invoke("createMeeting", JSON.parseObject(JSON.toJSONString(createMeetingBean)));
        if (result == null || !result.isSuccess() || result.getData() == null) {
            log.error("Yzj-> createMeeting fail");
            return null;
        }
        return result.getData().getId();
    }

    /**
     * 修改会议（时间、地点、与会者增删）
     *
     * @param modifyMeetingBean 会议信息
     */
    public static void modifyMeeting(YzjModifyMeetingBean modifyMeetingBean) {
        Map<String, Object> param = JSON.parseObject(JSON.toJSONString(modifyMeetingBean));
        // 会议以id标识，与查询会议一致
        param.put("id", modifyMeetingBean.getChannelId());
        YzjTimeHelperReturnBean result = invoke("modifyMeeting", param);
        if (result == null || !result.isSuccess()) {
            log.error("Yzj-> modifyMeeting fail");
        }
    }

    /**
     * 取消会议
     *
     * @param meetingId  会议ID
     * @param arrangerId 面试安排人（会议召开人）
     */
    public static void cancelMeeting(String meetingId, long arrangerId) {
        DynamicObject user = UserServiceHelper.getUserInfoByID(arrangerId, "useropenid");
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(2);
        param.put("id", meetingId);
        param.put("openId", user == null ? null : user.getString("useropenid"));
        YzjTimeHelperReturnBean result = invoke("cancelMeeting", param);
        if (result == null || !result.isSuccess()) {
            log.error("Yzj-> cancelMeeting fail, id: {}", meetingId);
        }
    }

    private static YzjTimeHelperReturnBean invoke(String method, Map<String, Object> param) {
        Map<String, Object> result = TscDispatchServiceHelper.invokeBizServiceByMap(method, param);
        if (result == null || result.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(JSON.toJSONString(result), YzjTimeHelperReturnBean.class);
        } catch (Exception e) {
            log.error("Yzj-> json transform to YzjTimeHelperReturnBean fail e: ", e);
            return null;
        }
    }
}
