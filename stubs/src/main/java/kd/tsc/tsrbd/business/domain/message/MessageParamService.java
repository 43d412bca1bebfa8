/*
 * Stand-in for kd.tsc.tsrbd.business.domain.message.MessageParamService of tsrbd: keeps the custom parameters
 * handed to the message centre for the next messages of a template (recorded, kind "messages").
 */
package kd.tsc.tsrbd.business.domain.message;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.stubs.host.Recorder;

public class MessageParamService {

    private static final MessageParamService INSTANCE = new MessageParamService();

    private final List<CustomMessageParamBo> customParams = new ArrayList<>();

    private MessageParamService() {
    }

    public static MessageParamService getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomParam(CustomMessageParamBo customParam) {
        customParams.add(customParam);
        Recorder.record("messages", "action", "customParam", "template", customParam.getTemplateId(),
                "fromType", customParam.getFromType(),
                "rows", customParam.getParam() == null ? 0 : customParam.getParam().size());
    }
}
