/*
 * Fills custom message-template parameters, once for real sends and once for previews, by adding
 * keys to each parameter map in the business object's list. Both methods act only when the source
 * type is "2". They then put an HTML reply anchor under customfield and a bare link under
 * customfieldsms. The preview anchor has no href, so its reply text renders without a target.
 */
package kd.tsc.tsirm.business.demo;

import java.util.List;
import java.util.Map;

import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.sdk.tsc.tsrbd.extpoint.message.IMessageCustomParamService;

public class MessageCustomParamImpl implements IMessageCustomParamService {
    @Override
    public void setMessageCustomParam(CustomMessageParamBo customMessageParamBo) {
        List<Map<String, Object>> param = customMessageParamBo.getParam();
        customMessageParamBo.getTemplateId();
        String fromType = customMessageParamBo.getFromType();
        // Any other source type, including null, leaves the maps unchanged; the constant-first
        // equals avoids a null dereference.
        if (!"2".equals(fromType)) {
            return;
        }
        // Each map is mutated in place, so the caller sees the new keys through the same business
        // object.
        param.stream().forEach(map -> {
            map.get("businessId");
            map.put("customfield", "<a href=\"https://www.baidu.com\"style=\"color:#5582F3;text-decoration: none\">回复</a>");
            map.put("customfieldsms", "https://www.baidu.com");
        });
    }

    @Override
    public void setMessageCustomParamForPreview(CustomMessageParamBo customMessageParamBo) {
        List<Map<String, Object>> param = customMessageParamBo.getParam();
        customMessageParamBo.getTemplateId();
        String fromType = customMessageParamBo.getFromType();
        customMessageParamBo.getBusinessObject();
        // Same guard as setMessageCustomParam: previews for other source types get no custom
        // fields.
        if (!"2".equals(fromType)) {
            return;
        }
        param.stream().forEach(map -> {
            map.put("customfield", "<a style=\"color:#5582F3;text-decoration: none\">回复</a>");
            map.put("customfieldsms", "https://www.baidu.com>");
        });


    }
}
