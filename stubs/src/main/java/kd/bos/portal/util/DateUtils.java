/*
 * Stand-in for kd.bos.portal.util.DateUtils of Kingdee Cosmic platform: date texts.
 */
package kd.bos.portal.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** Now, formatted with the pattern ("yyyy-MM-dd"). */
    public static String getDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
