/* Stand-in for kd.tsc.tsrbs.common.utils.ObjectUtils of tsrbs: reads boolean, int and long values out of loosely typed objects. */
package kd.tsc.tsrbs.common.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** true for Boolean.TRUE, a non-zero number, "1" or "true"; false otherwise. */
    public static boolean getBooleanValOfObject(Object obj) {
        return DynamicObject.toBoolean(obj);
    }

    /** The number an object holds or spells; 0 when none. */
    public static int getIntValOfObject(Object obj) {
        BigDecimal v = toNumber(obj);
        return v == null ? 0 : v.intValue();
    }

    /** The number an object holds or spells; 0 when none. */
    public static long getLongValOfObject(Object obj) {
        BigDecimal v = toNumber(obj);
        return v == null ? 0L : v.longValue();
    }

    /** The number an object holds or spells; null when none (also for NaN and infinities). */
    static BigDecimal toNumber(Object obj) {
        if (obj instanceof BigDecimal) {
            return (BigDecimal) obj;
        }
        if (obj == null) {
            return null;
        }
        try {
            return new BigDecimal(obj.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
