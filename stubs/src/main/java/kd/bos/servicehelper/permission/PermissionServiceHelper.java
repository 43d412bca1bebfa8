/*
 * Stand-in for kd.bos.servicehelper.permission.PermissionServiceHelper of Kingdee Cosmic platform: the
 * current user is an ordinary user (not a super user) who holds every permission item on every org.
 */
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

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
        return new HasPermOrgResult(true, OrgUnitServiceHelper.getAllOrg(null));
    }
}
