/*
 * Stand-in for kd.bos.devportal.common.util.AppUtils of Kingdee Cosmic platform: page permission checks;
 * the current user holds every permission.
 */
package kd.bos.devportal.common.util;

public class AppUtils {

    public static boolean checkPagePermission(String formId, String permItemId) {
        return true;
    }
}
