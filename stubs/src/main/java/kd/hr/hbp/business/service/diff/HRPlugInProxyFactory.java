/*
 * Stand-in for kd.hr.hbp.business.service.diff.HRPlugInProxyFactory of Kingdee HR platform: makes the
 * proxy of an extension point. Extensions are plug-ins a customer deploys; none is deployed here, so the
 * proxy holds the default implementation and no extension. The default is the caller's
 * (DefaultEmpCVDeliveryValidator, DefaultEmpCVDeliveryService, ...) or, where the caller gives none, the
 * project's own implementation of the point (the demo classes GptCustomParamServiceImpl and
 * MessageCustomParamImpl), else null.
 */
package kd.hr.hbp.business.service.diff;

import java.util.HashMap;
import java.util.Map;

public class HRPlugInProxyFactory {

    private static final Map<String, String> PROJECT_IMPLEMENTATIONS = new HashMap<>();

    static {
        PROJECT_IMPLEMENTATIONS.put("kd.sdk.tsc.tsrbd.extpoint.gpt.IGptCustomParamService",
                "kd.tsc.tsirm.business.demo.GptCustomParamServiceImpl");
        PROJECT_IMPLEMENTATIONS.put("kd.sdk.tsc.tsrbd.extpoint.message.IMessageCustomParamService",
                "kd.tsc.tsirm.business.demo.MessageCustomParamImpl");
    }

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        return new HRPluginProxy<>(defaultImpl != null ? defaultImpl : projectImplementation(type, extPointName));
    }

    private static <T> T projectImplementation(Class<T> type, String extPointName) {
        String className = PROJECT_IMPLEMENTATIONS.get(extPointName);
        if (className == null) {
            return null;
        }
        try {
            return type.cast(Class.forName(className).newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("extension point " + extPointName + ": " + className, e);
        }
    }
}
