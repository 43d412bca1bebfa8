/*
 * Stand-in for kd.tsc.tsrbd.business.domain.message.MessageParamService of tsrbd: records the custom parameters
 * handed to the message centre for the next messages of a template (kind "messages").
 */
package kd.tsc.tsrbd.business.domain.message;

import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.stubs.host.Recorder;

public class MessageParamService {

    private static final MessageParamService INSTANCE = new MessageParamService();

    private MessageParamService() {
    }

    public static MessageParamService getInstance() {
        return INSTANCE;
    }

    public void setCustomParam(CustomMessageParamBo customParam) {
        Recorder.record("messages", "action", "customParam", "template", customParam.getTemplateId(),
                "fromType", customParam.getFromType(),
                "rows", customParam.getParam() == null ? 0 : customParam.getParam().size());
    }
}
