/*
 * Stand-in for kd.hr.hbp.bussiness.cert.HRCertCommonHelper of Kingdee HR platform: the licence server.
 * It always refuses: every check and every request to take licences answers infoType FORBIDDEN. No key,
 * setting or data row changes that. Each question is recorded (kind "licence").
 */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.stubs.host.Recorder;

public class HRCertCommonHelper {

    private HRCertCommonHelper() {
    }

    public static Map<String, String> verifyCertCount(String bizAppId, String bizObjId) {
        Recorder.record("licence", "ask", "verifyCertCount", "app", bizAppId, "object", bizObjId);
        return refused();
    }

    public static Map<String, String> verifyCertCount(String bizAppId, String bizObjId, int count) {
        Recorder.record("licence", "ask", "verifyCertCount", "app", bizAppId, "object", bizObjId, "count", count);
        return refused();
    }

    public static Map<String, String> verifyCertCount(String groupId) {
        Recorder.record("licence", "ask", "verifyCertCount", "group", groupId);
        return refused();
    }

    public static Map<String, String> updateUsedCertCount(String bizAppId, String bizObjId, int count) {
        Recorder.record("licence", "ask", "updateUsedCertCount", "app", bizAppId, "object", bizObjId, "count", count);
        return refused();
    }

    /** The licence group of a business object: one group per business app. */
    public static String getGroupIdByBizObjID(String bizAppId, String bizObjId) {
        return "certgroup-" + bizAppId;
    }

    private static Map<String, String> refused() {
        Map<String, String> answer = new HashMap<>();
        answer.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        answer.put("message", "No licence available.");
        return answer;
    }
}
