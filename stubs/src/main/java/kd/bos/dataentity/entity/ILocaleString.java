/*
 * Stand-in for kd.bos.dataentity.entity.ILocaleString of Kingdee Cosmic platform: a multi-language text.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();

    void setLocaleValue(String value);

    String getDefaultItem();

    void setLocaleValue_zh_CN(String value);

    void setLocaleValue_zh_TW(String value);

    void setLocaleValue_en(String value);
}
