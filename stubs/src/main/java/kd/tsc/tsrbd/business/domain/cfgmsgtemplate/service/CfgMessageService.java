/*
 * Stand-in for kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService of tsrbd: sends messages
 * composed from message templates. The message centre is a host: each message is recorded (kind "messages")
 * with its texts, the template's {variable} places filled from the message's values.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.stubs.host.Recorder;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;

public class CfgMessageService {

    private CfgMessageService() {
    }

    /** Whether the message template form has this channel chosen ("msgchannellist", channel ids separated by commas). */
    public static boolean isSendChannelMsg(IFormView msgTemplateView, CfmMsgChannel channel) {
        String channels = msgTemplateView.getModel().getDataEntity().getString("msgchannellist");
        if (channels == null) {
            return false;
        }
        return Arrays.stream(channels.split(",")).map(String::trim)
                .anyMatch(id -> id.equals(String.valueOf(channel.getChannelId())));
    }

    /** Sends every message of every receiver type: receiver type id to the messages' values ("id" names the template). */
    public static void sendMessage(Map<String, List<Map<String, Object>>> messagesByReceiverType) {
        if (messagesByReceiverType == null) {
            return;
        }
        for (Map.Entry<String, List<Map<String, Object>>> entry : messagesByReceiverType.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            for (Map<String, Object> message : entry.getValue()) {
                Object templateId = message.get("id");
                DynamicObject template = CfgMsgTemplateHelper.findQuestionnaireById(
                        templateId == null ? null : String.valueOf(templateId));
                Recorder.record("messages", "receiverType", entry.getKey(), "scene", message.get("msgSceneType"),
                        "template", templateId, "businessId", message.get("businessId"),
                        "email", message.get("email"), "phone", message.get("phone"),
                        "subject", fill(template, "emailtheme", message),
                        "content", fill(template, "emailrichtext", message),
                        "sms", fill(template, "smstemplate", message));
            }
        }
    }

    private static String fill(DynamicObject template, String field, Map<String, Object> values) {
        String text = template == null ? null : template.getString(field);
        if (text == null) {
            return null;
        }
        for (Map.Entry<String, Object> value : values.entrySet()) {
            if (value.getValue() != null) {
                text = text.replace("{" + value.getKey() + "}", String.valueOf(value.getValue()));
            }
        }
        return text;
    }
}
