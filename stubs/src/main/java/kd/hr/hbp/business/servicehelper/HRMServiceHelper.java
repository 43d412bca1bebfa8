/*
 * Stand-in for kd.hr.hbp.business.servicehelper.HRMServiceHelper of Kingdee HR platform: calls a service
 * of another HR (or AI) app by app, service and method name. Those apps are not here: every call is
 * recorded (kind "dispatch") and answered with null, as a service that is not deployed answers; the
 * callers (ExtHRPI*Service, ExtHSPMService, ExtGptService, PersonInfoHelper, ...) treat null as "no data".
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.stubs.host.Recorder;

public class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return dispatch(null, appId, serviceName, methodName, params);
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] params) {
        return dispatch(null, appId, serviceName, methodName, params);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object[] params) {
        return dispatch(cloudId, appId, serviceName, methodName, params);
    }

    private static Object dispatch(String cloudId, String appId, String serviceName, String methodName, Object[] params) {
        Recorder.record("dispatch", "cloud", cloudId, "app", appId, "service", serviceName, "method", methodName,
                "params", params == null ? null : Arrays.asList(params));
        return null;
    }
}
