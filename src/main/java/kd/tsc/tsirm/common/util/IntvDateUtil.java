package kd.tsc.tsirm.common.util;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * 面试日期时间工具：面试组的时间以“面试日期 + 当天秒数”保存
 */
public class IntvDateUtil {

    /**
     * 一天中最大的秒数（23:59:59），超过即为跨天的时间
     */
    public static final int MAX_SECOND_OF_DAY = 86399;

    private static final int SECONDS_OF_DAY = 86400;

    private IntvDateUtil() {
    }

    /**
     * 面试日期与当天秒数合成面试时间
     *
     * @param intvDate 面试日期
     * @param seconds  当天的秒数，可超过一天
     * @return 面试时间，面试日期为空时为 null
     */
    public static Date getIntvDateTime(Date intvDate, Long seconds) {
        if (intvDate == null) {
            return null;
        }
        return HRDateTimeUtils.localDateTime2Date(toDateTime(intvDate, seconds));
    }

    /**
     * 面试日期与当天秒数合成的时间（毫秒）
     */
    public static long getLocalDateTimeOfLong(Date intvDate, long seconds) {
        return toDateTime(intvDate, seconds).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * 面试时间是否早于当前时间
     */
    public static boolean intvTimeIsBeforeNow(Date intvDate, Long seconds) {
        if (intvDate == null) {
            return false;
        }
        return toDateTime(intvDate, seconds).isBefore(LocalDateTime.now());
    }

    /**
     * 当天秒数格式化为时间，如 HH:mm
     */
    public static String formatTime(long seconds, String pattern) {
        return LocalTime.ofSecondOfDay(Math.floorMod(seconds, (long) SECONDS_OF_DAY))
                .format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 日期格式化为 yyyy-MM-dd
     */
    public static String getIntvDate(Date date) {
        return getIntvDate(date, "yyyy-MM-dd");
    }

    public static String getIntvDate(Date date, String pattern) {
        return getDate2Str(pattern, date);
    }

    /**
     * 日期按格式转为字符串，日期为空时为空串
     */
    public static String getDate2Str(String pattern, Date date) {
        return date == null ? "" : HRDateTimeUtils.format(date, pattern);
    }

    /**
     * 当天零点
     */
    public static Date getStartDate(Date date) {
        return CommonUtils.getBeginDate(date);
    }

    /**
     * 星期的中文名称
     *
     * @param dayOfWeek 1（周一）至 7（周日）
     */
    public static String weekDayCh(int dayOfWeek) {
        switch (dayOfWeek) {
            case 1:
                return ResManager.loadKDString("周一", "IntvDateUtil_0", "tsc-tsirm-common");
            case 2:
                return ResManager.loadKDString("周二", "IntvDateUtil_1", "tsc-tsirm-common");
            case 3:
                return ResManager.loadKDString("周三", "IntvDateUtil_2", "tsc-tsirm-common");
            case 4:
                return ResManager.loadKDString("周四", "IntvDateUtil_3", "tsc-tsirm-common");
            case 5:
                return ResManager.loadKDString("周五", "IntvDateUtil_4", "tsc-tsirm-common");
            case 6:
                return ResManager.loadKDString("周六", "IntvDateUtil_5", "tsc-tsirm-common");
            case 7:
                return ResManager.loadKDString("周日", "IntvDateUtil_6", "tsc-tsirm-common");
            default:
                return "";
        }
    }

    private static LocalDateTime toDateTime(Date intvDate, Long seconds) {
        LocalDateTime dayStart = DateUtils.getLocalDateTimeByDate(intvDate).toLocalDate().atStartOfDay();
        return seconds == null ? dayStart : dayStart.plusSeconds(seconds);
    }
}
