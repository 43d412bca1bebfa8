/*
 * Stand-in for kd.tsc.tsrbd.business.domain.seclevel.service.SecuserHelper of tsrbd: security levels
 * (tsrbd_seclevel rows: "number", "name", "index") and the level each user has on a page (tsrbd_secuser
 * rows: "user", "page" id, "seclevel").
 */
package kd.tsc.tsrbd.business.domain.seclevel.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class SecuserHelper {

    private SecuserHelper() {
    }

    /** The user's security level on the page, or null when the user has none. */
    public static DynamicObject queryUserSecurityLevel(Long userId, Long pageId) {
        QFilter filter = new QFilter("user.id", "=", userId).and("page.id", "=", pageId);
        DynamicObject userLevel = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_secuser")
                .queryOne("seclevel", new QFilter[] {filter});
        long levelId = userLevel == null ? 0L : userLevel.getLong("seclevel.id");
        return levelId == 0L ? null : getSecurityLevel(levelId);
    }

    /** The security level with this id, or null. */
    public static DynamicObject getSecurityLevel(Long levelId) {
        return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_seclevel").loadSingle(levelId);
    }
}
