/* Stand-in for kd.tsc.tsrbd.business.domain.perm.PermissionHelper of tsrbd: operation permissions; the current user holds every permission here. */
package kd.tsc.tsrbd.business.domain.perm;

public class PermissionHelper {

    private PermissionHelper() {
    }

    public static boolean hasOpPerm(String entityNumber, String permItemId, Object pkId) {
        return true;
    }
}
