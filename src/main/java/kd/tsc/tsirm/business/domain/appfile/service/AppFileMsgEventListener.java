/*
 * Message-platform callback that records delivery results. On success it marks the
 * message-tracking record as sent. It then stamps the first tracked candidate with the current
 * time and the message's push scene. On failure it marks the tracking record as failed, gives a
 * generic localized reason, and stores the channel message id.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.message.api.IMsgEventListener;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.domain.msgtrack.service.MsgTrackHelper;

import org.apache.commons.lang3.ObjectUtils;

public class AppFileMsgEventListener implements IMsgEventListener {

    private static final String CHANNEL_MSG_ID = "channelMsgId";
    private static final String STATE = "state";
    private static final String ERROR_INFO = "errorinfo";
    private static final String RETRIES = "retries";

    @Override
    public void subSuccessMsgInfo(Long msgId, Map<String, Object> data) {
        // The tracking record is updated before the candidate.
        updateMsgTrack(msgId);
        updateAppFileInfo(msgId);
    }

    @Override
    public void subFailMsgInfo(Long msgId, Map<String, Object> data) {
        // The failure path changes only the tracking record and leaves the candidate untouched.
        updateResult(msgId, data);
    }

    /**
     * 更新单据状态
     *
     * @param msgId  消息Id
     */
    private void updateMsgTrack(Long msgId) {
        HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(2);
        paramMap.put("msgid", msgId);
        // "1" is what this listener writes for success; updateResult writes "2" for failure.
        paramMap.put("sendstatus", "1");
        // A single space overwrites any earlier failure reason.
        paramMap.put("faireason", " ");
        MsgTrackHelper.updateMsgTrackByResult(paramMap);
    }

    private void updateAppFileInfo(Long msgId) {

        DynamicObject msgTrackDy = MsgTrackHelper.queryMsgTrackByMsg(msgId);
        Long msgTrackId = msgTrackDy.getLong("id");
        // Tracked objects are looked up by the tracking record's id, so one message can map to
        // several candidates.
        DynamicObject[] msgTrackObjDys = MsgTrackHelper.queryMsgTrackObjLists(ImmutableList.of(msgTrackId));
        if (ObjectUtils.isNotEmpty(msgTrackObjDys)) {
            // Only the first tracked object is used, and its "bizobj" value is taken as the
            // candidate id.
            DynamicObject msgTrackObjDy = msgTrackObjDys[0];
            Long appFileId = msgTrackObjDy.getLong("bizobj");

            DynamicObject appFileDy = AppFileHelper.queryOne(appFileId, "recentnotictime, recentcfgmsgscene");
            appFileDy.set("recentnotictime", new Date());
            // The push scene is copied as a reference object from the tracking record onto the
            // candidate.
            appFileDy.set("recentcfgmsgscene", msgTrackDy.getDynamicObject("pushscene"));

            AppFileHelper.update(new DynamicObject[]{appFileDy});
        }
    }


    /**
     * 更新错误信息
     *
     * @param msgId 消息Id
     * @param data  回调消息
     */
    private void updateResult(Long msgId, Map<String, Object> data) {
        // The callback data must hold a Long under "channelMsgId"; another type fails this cast.
        Long channelMsgId = (Long) data.get(CHANNEL_MSG_ID);

        HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(4);
        paramMap.put("msgid", msgId);
        paramMap.put("sendstatus", "2");
        // The reason means "other reason" and is loaded from the resource key "MsgTrack_6", so it
        // follows the user's language.
        paramMap.put("faireason", ResManager.loadKDString("其他原因", "MsgTrack_6", "tsc-tsrbd-formplugin",
                new Object[0]));
        paramMap.put("msglogid", channelMsgId);
        MsgTrackHelper.updateMsgTrackByResult(paramMap);
    }

}
