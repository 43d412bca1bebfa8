/*
 * Stand-in for kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils of tsrbs: builds the parameters for
 * showing a form, and for the platform's operation result form (bos_operationresult) listing messages.
 */
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class GenerateFormShowParamUtils {

    private static final String OPERATION_RESULT_FORM = "bos_operationresult";

    private GenerateFormShowParamUtils() {
    }

    public static FormShowParameter generateFormShowParameter(String formId, boolean showTitle, Map<String, Object> params,
                                                              ShowType showType, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setShowTitle(showTitle);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /** The operation result form with a title and one message. */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, String message, boolean hasMore) {
        return generateBosOperationResultFormShowParam(title,
                message == null ? new ArrayList<>() : Collections.singletonList(message), hasMore);
    }

    /** The operation result form with a title and its messages. */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> messages,
                                                                            boolean hasMore) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(OPERATION_RESULT_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("errorMsg", messages == null ? new ArrayList<>() : new ArrayList<>(messages));
        parameter.setCustomParam("hasMore", hasMore);
        return parameter;
    }
}
