/* Stand-in for kd.hr.hbp.common.util.HRObjectUtils of Kingdee HR platform: null-safe object checks. */
package kd.hr.hbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class HRObjectUtils {

    private HRObjectUtils() {
    }

    /** Null, an empty text, collection, map or array; a number (0 included) is not empty. */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
