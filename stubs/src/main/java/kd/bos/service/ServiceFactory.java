/*
 * Stand-in for kd.bos.service.ServiceFactory of Kingdee Cosmic platform: hands out one instance per
 * service class (here the stand-ins PermissionService and ScheduleManager).
 */
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static synchronized <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            try {
                service = type.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("no service " + type.getName(), e);
            }
            SERVICES.put(type, service);
        }
        return type.cast(service);
    }
}
