/* Stand-in for kd.hr.hbp.common.util.HRStringUtils of Kingdee HR platform: null-safe string checks. */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The part before the last {@code separator}; the whole string when it has none. */
    public static String substringBeforeLast(String s, String separator) {
        return StringUtils.substringBeforeLast(s, separator);
    }
}
