/*
 * Stand-in for kd.bos.dataentity.entity.OrmLocaleValue of Kingdee Cosmic platform: the value a
 * multi-language field holds.
 */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
