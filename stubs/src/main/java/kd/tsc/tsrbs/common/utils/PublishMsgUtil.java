/*
 * Stand-in for kd.tsc.tsrbs.common.utils.PublishMsgUtil of tsrbs: publishes changed position resume rules
 * (assignment of mailed resumes) to the mail-resume queue, recorded as kind "mq".
 */
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.stubs.host.Recorder;

public final class PublishMsgUtil {

    private static final String QUEUE = "kd.tsc.tsrbs.positionrule";

    private PublishMsgUtil() {
    }

    /** One message with the rules (id, position, mode, keyword, enable) and the operation type. */
    public static void positionRulePublishMsg(DynamicObject[] rules, int opType) {
        List<Map<String, Object>> body = new ArrayList<>();
        for (DynamicObject rule : rules) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", rule.getPkValue());
            m.put("positionid", rule.getLong("positionid"));
            m.put("distrimode", rule.getString("distrimode"));
            m.put("keyword", rule.getString("keyword"));
            m.put("enable", rule.getString("enable"));
            body.add(m);
        }
        Recorder.record("mq", "queue", QUEUE, "opType", opType, "rules", body);
    }
}
