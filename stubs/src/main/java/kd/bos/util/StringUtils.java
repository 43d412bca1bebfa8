/*
 * Stand-in for kd.bos.util.StringUtils of Kingdee Cosmic platform: string checks.
 */
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
