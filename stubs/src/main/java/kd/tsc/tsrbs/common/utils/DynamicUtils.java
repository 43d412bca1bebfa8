/*
 * Stand-in for kd.tsc.tsrbs.common.utils.DynamicUtils of tsrbs: reads a property with a default, in the
 * default's type (a number default gives a number of that type, a string default a string).
 */
package kd.tsc.tsrbs.common.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public final class DynamicUtils {

    private DynamicUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(DynamicObject obj, String property, T defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        Object v = obj.get(property);
        if (v instanceof ILocaleString) {
            v = ((ILocaleString) v).getLocaleValue();
        }
        if (v == null) {
            return defaultValue;
        }
        if (defaultValue instanceof String && !(v instanceof String)) {
            return (T) v.toString();
        }
        if (defaultValue instanceof Number && !defaultValue.getClass().isInstance(v)) {
            BigDecimal n = ObjectUtils.toNumber(v);
            if (n == null) {
                return defaultValue;
            }
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(n.intValue());
            }
            if (defaultValue instanceof Long) {
                return (T) Long.valueOf(n.longValue());
            }
            if (defaultValue instanceof BigDecimal) {
                return (T) n;
            }
        }
        return (T) v;
    }
}
