/*
 * Stand-in for kd.tsc.tsrbs.business.domain.common.service.FormShowHelper of tsrbs: builds the parameters
 * for showing a form, a list or a base data form: form id, where it is shown (show type and target
 * container), custom parameters and a new page id.
 */
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public final class FormShowHelper {

    private FormShowHelper() {
    }

    public static FormShowParameter createFormShowParameter(String formId, String targetKey, ShowType showType,
                                                            Map<String, Object> params) {
        return fill(new FormShowParameter(), formId, targetKey, showType, params);
    }

    /** A list of the bill {@code billFormId} shown with the list form {@code listFormId}. */
    public static ListShowParameter createListFormShowParameter(String listFormId, String targetKey, String billFormId,
                                                                ShowType showType, Map<String, Object> params) {
        ListShowParameter parameter = fill(new ListShowParameter(), listFormId, targetKey, showType, params);
        parameter.setBillFormId(billFormId);
        return parameter;
    }

    public static BaseShowParameter createBaseFormShowParameter(String formId, String targetKey, ShowType showType,
                                                                Map<String, Object> params) {
        return fill(new BaseShowParameter(), formId, targetKey, showType, params);
    }

    private static <T extends FormShowParameter> T fill(T parameter, String formId, String targetKey,
                                                        ShowType showType, Map<String, Object> params) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (targetKey != null) {
            parameter.getOpenStyle().setTargetKey(targetKey);
        }
        parameter.setCustomParams(params);
        return parameter;
    }
}
