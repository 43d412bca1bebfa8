/*
 * Stand-in for kd.bos.servicehelper.workflow.MessageCenterServiceHelper of Kingdee Cosmic platform: the
 * message centre. Sending records the message (kind "messages") and answers a new message id.
 */
package kd.bos.servicehelper.workflow;

import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.stubs.host.Recorder;
import kd.stubs.store.DataStore;

public class MessageCenterServiceHelper {

    public static Long sendMessage(MessageInfo message) {
        long id = DataStore.get().nextId();
        Recorder.record("messages", "id", id, "type", message.getType(), "notifyType", message.getNotifyType(),
                "title", message.getTitle(), "messageTitle", message.getMessageTitle(),
                "content", message.getContent(), "messageContent", message.getMessageContent(),
                "tag", message.getTag(), "messageTag", message.getMessageTag(),
                "userIds", message.getUserIds(), "toAll", message.isToAll(),
                "senderId", message.getSenderId(), "senderName", message.getSenderName(),
                "sendTime", message.getSendTime(), "entityNumber", message.getEntityNumber(),
                "bizDataId", message.getBizDataId(), "templateNumber", message.getTemplateNumber(),
                "contentUrl", message.getContentUrl(), "params", message.getParams());
        return id;
    }
}
