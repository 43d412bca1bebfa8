/*
 * Stand-in for kd.bos.lang.Lang of Kingdee Cosmic platform: the current language (zh_CN here).
 */
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US;

    public static Lang get() {
        return zh_CN;
    }
}
