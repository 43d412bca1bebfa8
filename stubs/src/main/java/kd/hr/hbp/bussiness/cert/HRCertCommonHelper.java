/*
 * Stand-in for kd.hr.hbp.bussiness.cert.HRCertCommonHelper of Kingdee HR platform: the licence server.
 * It always refuses. The checks before taking licences (verifyCertCount with a count or a group) and the
 * request to take them answer infoType FORBIDDEN, which their callers read as "no licence". The check of
 * an object (verifyCertCount(bizAppId, bizObjId)) answers infoType "refused": its callers
 * (AbstractEmpCVService.handleBindAccount, ResumefilterBusinessHelper.validateLicense) read FORBIDDEN as
 * "licence check not enabled" and let the user pass, so it must be a refusal type they do not take for
 * that. No key, setting or data row changes any answer. Each question is recorded (kind "licence").
 */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.stubs.host.Recorder;

public class HRCertCommonHelper {

    /** The answer type of a refused check of an object: no licence, and not "check not enabled". */
    private static final String REFUSED = "refused";

    private HRCertCommonHelper() {
    }

    public static Map<String, String> verifyCertCount(String bizAppId, String bizObjId) {
        Recorder.record("licence", "ask", "verifyCertCount", "app", bizAppId, "object", bizObjId);
        return refused(REFUSED);
    }

    public static Map<String, String> verifyCertCount(String bizAppId, String bizObjId, int count) {
        Recorder.record("licence", "ask", "verifyCertCount", "app", bizAppId, "object", bizObjId, "count", count);
        return refused(HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
    }

    public static Map<String, String> verifyCertCount(String groupId) {
        Recorder.record("licence", "ask", "verifyCertCount", "group", groupId);
        return refused(HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
    }

    public static Map<String, String> updateUsedCertCount(String bizAppId, String bizObjId, int count) {
        Recorder.record("licence", "ask", "updateUsedCertCount", "app", bizAppId, "object", bizObjId, "count", count);
        return refused(HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
    }

    /** The licence group of a business object: one group per business app. */
    public static String getGroupIdByBizObjID(String bizAppId, String bizObjId) {
        return "certgroup-" + bizAppId;
    }

    private static Map<String, String> refused(String infoType) {
        Map<String, String> answer = new HashMap<>();
        answer.put("infoType", infoType);
        answer.put("message", "No licence available.");
        return answer;
    }
}
