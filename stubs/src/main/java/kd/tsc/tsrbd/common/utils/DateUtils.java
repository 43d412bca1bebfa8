/* Stand-in for kd.tsc.tsrbd.common.utils.DateUtils of tsrbd: date arithmetic and conversions between Date and java.time in the system time zone. */
package kd.tsc.tsrbd.common.utils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

public class DateUtils {

    private DateUtils() {
    }

    public static Date nowDateTime() {
        return new Date();
    }

    /** Now plus {@code days} days. */
    public static Date afterNowDateTime(int days) {
        return getDateByLocalDateTime(LocalDateTime.now().plusDays(days));
    }

    /** Today plus {@code days} days, at midnight. */
    public static Date afterNowDate(int days) {
        return HRDateTimeUtils.localDate2Date(LocalDate.now().plusDays(days));
    }

    public static Date getDateByLocalDateTime(LocalDateTime localDateTime) {
        return HRDateTimeUtils.localDateTime2Date(localDateTime);
    }

    public static LocalDateTime getLocalDateTimeByDate(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    /** The Sunday of the week after the one {@code dateTime} is in, at the same time of day. */
    public static LocalDateTime getNextWeekSunday(LocalDateTime dateTime) {
        return dateTime.plusWeeks(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
    }

    /** The first day of the range, counted back from today; null for no range. */
    public static LocalDate getByPeriod(DatePeriodEnum period) {
        return period == null ? null : LocalDate.now().minus(period.getPeriod());
    }

    /** "yyyy-MM-dd 00:00:00" of the day; "" for no day. */
    public static String getDayStartTime(LocalDate date) {
        return date == null ? "" : date.atStartOfDay().format(DateFormatConstants.NORM_DATETIME_FORM);
    }

    /** "yyyy-MM-dd 23:59:59" of the day; "" for no day. */
    public static String getDayEndTime(LocalDate date) {
        return date == null ? "" : date.atTime(23, 59, 59).format(DateFormatConstants.NORM_DATETIME_FORM);
    }
}
