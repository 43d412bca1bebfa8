/* Stand-in for kd.tsc.tsrbs.common.utils.EnumUtils of tsrbs: finds an enum constant by its code (its getCode()). */
package kd.tsc.tsrbs.common.utils;

import java.lang.reflect.Method;
import java.util.Objects;

public final class EnumUtils {

    private EnumUtils() {
    }

    /** The constant of {@code enumClass} whose getCode() equals {@code code}; null when none does. */
    public static <T extends Enum<T>> T getEnumByCode(Object code, Class<T> enumClass) {
        try {
            Method getCode = enumClass.getMethod("getCode");
            for (T e : enumClass.getEnumConstants()) {
                if (Objects.equals(String.valueOf(getCode.invoke(e)), String.valueOf(code))) {
                    return e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(enumClass.getName() + " has no getCode()", e);
        }
        return null;
    }
}
