/*
 * Stand-in for kd.bos.dataentity.resource.ResManager of Kingdee Cosmic platform: the texts of the
 * code, in the one language here (zh_CN); arguments are formatted into the text.
 */
package kd.bos.dataentity.resource;

import kd.bos.lang.Lang;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        if (args == null || args.length == 0 || text == null) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (java.util.IllegalFormatException e) {
            return text;
        }
    }

    public static String getLanguage() {
        return Lang.get().toString();
    }
}
