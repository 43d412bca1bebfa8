/*
 * Stand-in for kd.bos.dataentity.entity.LocaleString of Kingdee Cosmic platform: texts per locale,
 * read in the current locale (zh_CN).
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    public static final String DEFAULT_LOCALE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(java.util.Map<String, ?> map) {
        LocaleString ls = new LocaleString();
        map.forEach((k, v) -> ls.put(k, v == null ? null : String.valueOf(v)));
        return ls;
    }

    @Override
    public String getLocaleValue() {
        String v = get(DEFAULT_LOCALE);
        if (v == null && !isEmpty()) {
            v = values().iterator().next();
        }
        return v;
    }

    @Override
    public void setLocaleValue(String value) {
        put(DEFAULT_LOCALE, value);
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        put(DEFAULT_LOCALE, value);
    }

    @Override
    public void setLocaleValue_zh_TW(String value) {
        put("zh_TW", value);
    }

    @Override
    public void setLocaleValue_en(String value) {
        put("en_US", value);
    }

    @Override
    public String getDefaultItem() {
        return getLocaleValue();
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
