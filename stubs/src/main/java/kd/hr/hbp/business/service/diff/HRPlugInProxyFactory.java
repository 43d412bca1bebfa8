/*
 * Stand-in for kd.hr.hbp.business.service.diff.HRPlugInProxyFactory of Kingdee HR platform: makes the
 * proxy of an extension point. Extensions are plug-ins a customer deploys; none is deployed here, so the
 * proxy holds the project's default implementation (DefaultEmpCVDeliveryValidator,
 * DefaultEmpCVDeliveryService, ... or null where the code has none) and no extension.
 */
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        return new HRPluginProxy<>(defaultImpl);
    }
}
