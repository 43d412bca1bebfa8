/*
 * Stand-in for kd.bos.dataentity.utils.StringUtils of Kingdee Cosmic platform: string helpers.
 */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Every occurrence of {@code search} replaced (null text stays null). */
    public static String replace(String text, String search, String replacement) {
        if (isEmpty(text) || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    public static String removeStart(String text, String prefix) {
        if (isEmpty(text) || isEmpty(prefix) || !text.startsWith(prefix)) {
            return text;
        }
        return text.substring(prefix.length());
    }

    /** The elements' texts joined with the separator; a null element joins as "". */
    public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }
}
