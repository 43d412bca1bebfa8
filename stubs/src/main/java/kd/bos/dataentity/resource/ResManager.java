/*
 * Stand-in for kd.bos.dataentity.resource.ResManager of Kingdee Cosmic platform: the texts of the
 * code, in the one language here (zh_CN); arguments are formatted into the text ("{0}" places, else
 * String.format).
 */
package kd.bos.dataentity.resource;

import kd.bos.lang.Lang;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        if (args == null || args.length == 0 || text == null) {
            return text;
        }
        if (text.contains("{0}")) {
            String filled = text;
            for (int i = 0; i < args.length; i++) {
                filled = filled.replace("{" + i + "}", String.valueOf(args[i]));
            }
            return filled;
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
