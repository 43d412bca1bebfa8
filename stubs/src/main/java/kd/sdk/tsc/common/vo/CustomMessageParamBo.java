/*
 * Stand-in for kd.sdk.tsc.common.vo.CustomMessageParamBo of SDK: what a message customisation extension
 * gets: the message template, the parameter rows it may add values to, and where the message comes from.
 */
package kd.sdk.tsc.common.vo;

import java.util.List;
import java.util.Map;

public class CustomMessageParamBo {

    private final Long templateId;
    private final List<Map<String, Object>> param;
    private final String fromType;
    private Object businessObject;

    public CustomMessageParamBo(Long templateId, List<Map<String, Object>> param, String fromType) {
        this.templateId = templateId;
        this.param = param;
        this.fromType = fromType;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public List<Map<String, Object>> getParam() {
        return param;
    }

    public String getFromType() {
        return fromType;
    }

    public Object getBusinessObject() {
        return businessObject;
    }
}
