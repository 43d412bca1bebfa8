/*
 * Stand-in for kd.hr.hbp.common.util.HRDateTimeUtils of Kingdee HR platform: date conversion, arithmetic,
 * formatting and parsing on java.util.Date in the system time zone.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDateTimeUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private HRDateTimeUtils() {
    }

    public static Date localDateTime2Date(LocalDateTime localDateTime) {
        return DynamicObject.toDate(localDateTime);
    }

    public static Date localDate2Date(LocalDate localDate) {
        return DynamicObject.toDate(localDate);
    }

    public static Date addDay(Date date, long days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addSecond(Date date, long seconds) {
        return add(date, Calendar.SECOND, seconds);
    }

    private static Date add(Date date, int field, long amount) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, (int) amount);
        return c.getTime();
    }

    /** Milliseconds from {@code start} to {@code end} (negative when end is earlier); 0 when one is null. */
    public static long dateDiff(Date start, Date end) {
        if (start == null || end == null) {
            return 0L;
        }
        return end.getTime() - start.getTime();
    }

    /** The date as yyyy-MM-dd. */
    public static String format(Date date) {
        return format(date, DATE_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Parses yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm or yyyy-MM-dd, the first that fits. */
    public static Date parseDate(String text) throws ParseException {
        ParseException last = new ParseException("no date: " + text, 0);
        for (String pattern : new String[] {DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm", DATE_PATTERN}) {
            try {
                return parseDate(text, pattern);
            } catch (ParseException e) {
                last = e;
            }
        }
        throw last;
    }

    /** Parses the leading part of {@code text} that matches {@code pattern}. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text.trim());
    }
}
