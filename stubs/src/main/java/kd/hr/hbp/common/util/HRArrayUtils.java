/* Stand-in for kd.hr.hbp.common.util.HRArrayUtils of Kingdee HR platform: null-safe array checks. */
package kd.hr.hbp.common.util;

public class HRArrayUtils {

    private HRArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
