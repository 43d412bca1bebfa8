/*
 * Stand-in for kd.bos.servicehelper.permission.PermissionServiceHelper of Kingdee Cosmic platform: the
 * current user is an ordinary user (not a super user) who holds every permission item on every org.
 */
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.stubs.store.DataStore;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        return false;
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return true;
    }

    /** 1: the user holds the permission item on the org. */
    public static int checkPermission(long userId, long orgId, String appId, String entityNumber, String permItemId) {
        return 1;
    }

    public static boolean hasViewPermission(long userId, String appId, String entityNumber) {
        return true;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber,
            String permItemId) {
        return allOrgs();
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        return allOrgs();
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        return allOrgs();
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeDisabled) {
        return allOrgs();
    }

    private static HasPermOrgResult allOrgs() {
        List<Long> orgIds = DataStore.get().select("bos_org").stream()
                .map(org -> DynamicObject.toLong(org.getPkValue())).collect(Collectors.toList());
        return new HasPermOrgResult(true, orgIds);
    }
}
