/*
 * Stand-in for kd.tsc.tsrbd.business.domain.common.service.TscDispatchServiceHelper of tsrbd: the gateway to
 * outside services (Yunzhijia meetings, the AI position-portrait service). Each call is recorded (kind
 * "dispatch"). Meetings are kept in process: "createMeeting" answers a new meeting id ({"success":true,
 * "data":{"id":...}}), "modifyMeeting" and "cancelMeeting" change or drop the meeting named by "id",
 * "getMeetingInfo" answers {"success":true,"data":meeting} for a known id. The AI service gives no answer
 * (an empty object).
 */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.id.ID;
import kd.stubs.host.Recorder;

public class TscDispatchServiceHelper {

    private static final Map<String, JSONObject> MEETINGS = new ConcurrentHashMap<>(16);

    private TscDispatchServiceHelper() {
    }

    public static JSONObject invokeBizServiceByMap(String method, Map<String, Object> params) {
        JSONObject copy = JSON.parseObject(JSON.toJSONString(params));
        Recorder.record("dispatch", "method", method, "params", copy);
        JSONObject answer = new JSONObject();
        String id = copy.getString("id");
        switch (method) {
            case "createMeeting":
                id = String.valueOf(ID.genLongId());
                JSONObject created = JSON.parseObject(copy.toJSONString());
                created.put("id", id);
                MEETINGS.put(id, created);
                answer.put("success", true);
                answer.put("data", new JSONObject().fluentPut("id", id));
                break;
            case "modifyMeeting":
                answer.put("success", id != null && MEETINGS.computeIfPresent(id, (k, v) -> {
                    v.putAll(copy);
                    return v;
                }) != null);
                break;
            case "cancelMeeting":
                answer.put("success", id != null && MEETINGS.remove(id) != null);
                break;
            case "getMeetingInfo":
                JSONObject meeting = id == null ? null : MEETINGS.get(id);
                answer.put("success", meeting != null);
                if (meeting != null) {
                    answer.put("data", meeting);
                }
                break;
            default:
                break;
        }
        return answer;
    }
}
