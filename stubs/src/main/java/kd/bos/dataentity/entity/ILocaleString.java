/*
 * Stand-in for kd.bos.dataentity.entity.ILocaleString of Kingdee Cosmic platform: a multi-language text.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();

    void setLocaleValue(String value);

    String getDefaultItem();
}
