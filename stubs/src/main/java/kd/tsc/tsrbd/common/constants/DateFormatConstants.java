/* Stand-in for kd.tsc.tsrbd.common.constants.DateFormatConstants of tsrbd: the date and date-time formats the filters parse with. */
package kd.tsc.tsrbd.common.constants;

import java.time.format.DateTimeFormatter;

public class DateFormatConstants {

    public static final DateTimeFormatter NORM_DATE_FORM = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static final DateTimeFormatter NORM_DATETIME_FORM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private DateFormatConstants() {
    }
}
