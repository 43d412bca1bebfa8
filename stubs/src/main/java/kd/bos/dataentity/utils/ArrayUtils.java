/*
 * Stand-in for kd.bos.dataentity.utils.ArrayUtils of Kingdee Cosmic platform: array checks.
 */
package kd.bos.dataentity.utils;

public class ArrayUtils {

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
