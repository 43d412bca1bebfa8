/* Stand-in for kd.hr.hbp.common.util.HRMapUtils of Kingdee HR platform: null-safe map checks. */
package kd.hr.hbp.common.util;

import java.util.Map;

public class HRMapUtils {

    private HRMapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
