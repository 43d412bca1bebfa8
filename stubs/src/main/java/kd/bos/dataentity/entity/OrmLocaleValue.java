/*
 * Stand-in for kd.bos.dataentity.entity.OrmLocaleValue of Kingdee Cosmic platform: the value a
 * multi-language field holds.
 */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue() {
    }

    /** The current-locale text of a multi-language value (or the value's text). */
    public static String getLocaleValue(Object value) {
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value == null ? null : value.toString();
    }
}
