/*
 * Stand-in for kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper of tsrbd: finds message
 * templates. A template is a tsrbd_cfgmsgtemplate row: "pushscene" and "receiver" (the scene and receiver
 * base data ids of CfgMsgScenes / CfgMsgRecvType), "emailtheme", "emailrichtext", "smstemplate" (texts with
 * {variable} places). The preset interview templates have the ids of IntvCfgMsgTempfdConstants.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class CfgMsgTemplateHelper {

    private static final String ENTITY = "tsrbd_cfgmsgtemplate";

    private CfgMsgTemplateHelper() {
    }

    /** The id of the template for the scene and receiver (the preset one when it exists), or null. */
    public static String queryCfgMsgTemplateIdByPushSceneAndReceiver(Long sceneId, Long receiverId, Long presetId) {
        DynamicObject template = findTemplate(sceneId, receiverId, presetId);
        return template == null ? null : String.valueOf(template.getPkValue());
    }

    /** The mail subject, mail text and SMS text of the template for the scene and receiver; empty when there is none. */
    public static Map<String, String> queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(String sceneId,
            String receiverId, Long presetId) {
        Map<String, String> texts = new HashMap<>(4);
        DynamicObject template = findTemplate(Long.valueOf(sceneId), Long.valueOf(receiverId), presetId);
        if (template != null) {
            texts.put("emailtheme", template.getString("emailtheme"));
            texts.put("emailrichtext", template.getString("emailrichtext"));
            texts.put("smstemplate", template.getString("smstemplate"));
        }
        return texts;
    }

    /** The template with this id, or null. */
    public static DynamicObject findQuestionnaireById(String id) {
        if (id == null || !id.trim().matches("\\d+")) {
            return null;
        }
        return helper().loadSingle(Long.valueOf(id.trim()));
    }

    private static DynamicObject findTemplate(Long sceneId, Long receiverId, Long presetId) {
        if (presetId != null) {
            DynamicObject preset = helper().loadSingle(presetId);
            if (preset != null) {
                return preset;
            }
        }
        QFilter filter = new QFilter("pushscene.id", "=", sceneId).and("receiver.id", "=", receiverId);
        DynamicObject[] templates = helper().query("", new QFilter[] {filter}, "id");
        return templates.length == 0 ? null : templates[0];
    }

    private static HRBaseServiceHelper helper() {
        return ServiceHelperCache.getHrBaseServiceHelper(ENTITY);
    }
}
