/*
 * Stand-in for kd.tsc.tsrbd.business.domain.message.MessageCustomCommonService of tsrbd: hands the caller's
 * custom parameters to the message template form before it sends ("extcustomparams" and "fromType" of the
 * form's show parameter).
 */
package kd.tsc.tsrbd.business.domain.message;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class MessageCustomCommonService {

    private MessageCustomCommonService() {
    }

    public static void toExtCustomParamOnSendMessage(List<Map<String, Object>> customParams, IFormView msgView,
            String fromType) {
        FormShowParameter parameter = msgView.getFormShowParameter();
        parameter.setCustomParam("extcustomparams", customParams);
        parameter.setCustomParam("fromType", fromType);
        msgView.cacheFormShowParameter();
    }
}
