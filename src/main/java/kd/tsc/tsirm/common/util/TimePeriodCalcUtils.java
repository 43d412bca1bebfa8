package kd.tsc.tsirm.common.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.tsc.tsirm.common.entity.intv.ableintvtime.TimePeriod;

/**
 * 时间段集合的计算：合并（并集）与相减
 */
public class TimePeriodCalcUtils {

    private TimePeriodCalcUtils() {
    }

    /**
     * 合并两组时间段
     *
     * @return 按开始时间排序、互不重叠的时间段
     */
    public static List<TimePeriod> unionTimePeriod(List<TimePeriod> periods, List<TimePeriod> otherPeriods) {
        List<TimePeriod> all = new ArrayList<>();
        if (periods != null) {
            all.addAll(periods);
        }
        if (otherPeriods != null) {
            all.addAll(otherPeriods);
        }
        return unionTimePeriod(all);
    }

    /**
     * 合并一组时间段中重叠或相接的部分
     *
     * @return 按开始时间排序、互不重叠的时间段
     */
    public static List<TimePeriod> unionTimePeriod(List<TimePeriod> periods) {
        List<TimePeriod> sorted = valid(periods).stream()
                .sorted(Comparator.comparing(TimePeriod::getStartTime))
                .collect(Collectors.toList());
        List<TimePeriod> result = new ArrayList<>(sorted.size());
        TimePeriod current = null;
        for (TimePeriod period : sorted) {
            if (current != null && !period.getStartTime().after(current.getEndTime())) {
                if (period.getEndTime().after(current.getEndTime())) {
                    current.setEndTime(period.getEndTime());
                }
            } else {
                current = of(period.getStartTime(), period.getEndTime());
                result.add(current);
            }
        }
        return result;
    }

    /**
     * 时间段相减：从 periods 中去掉与 subtractPeriods 重叠的部分
     *
     * @return 按开始时间排序的剩余时间段
     */
    public static List<TimePeriod> getTimePeriodListSubtract(List<TimePeriod> periods, List<TimePeriod> subtractPeriods) {
        List<TimePeriod> subtracts = unionTimePeriod(subtractPeriods);
        List<TimePeriod> result = new ArrayList<>();
        for (TimePeriod period : unionTimePeriod(periods)) {
            Date start = period.getStartTime();
            Date end = period.getEndTime();
            for (TimePeriod subtract : subtracts) {
                if (!subtract.getEndTime().after(start) || !subtract.getStartTime().before(end)) {
                    continue;
                }
                if (subtract.getStartTime().after(start)) {
                    result.add(of(start, subtract.getStartTime()));
                }
                start = subtract.getEndTime();
                if (!start.before(end)) {
                    break;
                }
            }
            if (start.before(end)) {
                result.add(of(start, end));
            }
        }
        return result;
    }

    private static List<TimePeriod> valid(List<TimePeriod> periods) {
        List<TimePeriod> valid = new ArrayList<>();
        if (periods == null) {
            return valid;
        }
        for (TimePeriod period : periods) {
            if (period != null && period.getStartTime() != null && period.getEndTime() != null
                    && period.getStartTime().before(period.getEndTime())) {
                valid.add(period);
            }
        }
        return valid;
    }

    private static TimePeriod of(Date start, Date end) {
        TimePeriod period = new TimePeriod();
        period.setStartTime(start);
        period.setEndTime(end);
        return period;
    }
}
