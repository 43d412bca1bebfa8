/*
 * Stand-in for kd.tsc.tsrbs.business.domain.common.service.HRStructureTreeOrgHelper of tsrbs: the HR
 * organisations of the recruitment structure tree and those a user may act for. The current user holds
 * every permission, so each answer is (true = all organisations, the ids of the bos_org rows).
 */
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.stubs.store.DataStore;

import org.apache.commons.lang3.tuple.Pair;

public final class HRStructureTreeOrgHelper {

    private HRStructureTreeOrgHelper() {
    }

    /** The organisations of the structure view the current user may act for with a permission item of a page. */
    public static Pair<Boolean, List<Long>> getIntHROrgStrucViewAndUserPermOrg(String appNumber, String pageNumber,
                                                                             String permissionItem) {
        return Pair.of(Boolean.TRUE, queryHRStructureOrgByAppID());
    }

    /** The organisations of the structure view the current user may look up. */
    public static Pair<Boolean, List<Long>> getIntHROrgStrucViewAndUserPermOrg() {
        return Pair.of(Boolean.TRUE, queryHRStructureOrgByAppID());
    }

    /** The organisations of the structure view a user belongs to or manages. */
    public static Pair<Boolean, List<Long>> getIntHROrgStrucViewAndUserAllOrg(Long userId) {
        return Pair.of(Boolean.TRUE, queryHRStructureOrgByAppID());
    }

    /** The ids of the organisations of the default HR structure tree (every bos_org row). */
    public static List<Long> queryHRStructureOrgByAppID() {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : DataStore.get().select("bos_org")) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }
}
