/* Stand-in for kd.tsc.tsrbd.business.domain.seclevel.service.SecConfHelper of tsrbd: whether a page filters by security level (tsrbd_secconf rows: "page" id, "enable"). */
package kd.tsc.tsrbd.business.domain.seclevel.service;

import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class SecConfHelper {

    private SecConfHelper() {
    }

    public static boolean querySecurityConf(Long pageId) {
        QFilter filter = new QFilter("page.id", "=", pageId).and("enable", "=", "1");
        return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_secconf").isExists(new QFilter[] {filter});
    }
}
