/* Stand-in for kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache of tsrbd: one HRBaseServiceHelper per entity number, kept for reuse. */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ServiceHelperCache {

    private static final Map<String, HRBaseServiceHelper> HELPERS = new ConcurrentHashMap<>(16);

    private ServiceHelperCache() {
    }

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entityNumber) {
        return HELPERS.computeIfAbsent(entityNumber, HRBaseServiceHelper::new);
    }
}
