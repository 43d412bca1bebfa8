package kd.tsc.tsirm.business.domain.intv.service.calendar;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.TimePeriod;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * 面试官可面试时间计算 helper
 */
public class GetAbleInterviewTimeHelper {

    private GetAbleInterviewTimeHelper() {
    }

    /**
     * 面试官的面试任务所占的时间段：面试小组的面试日期加开始、结束时间（当天秒数）
     *
     * @param interviewerId 面试官ID
     * @param intvTasks     面试任务（id、intvgroup、interviewer）
     * @return 时间段
     */
    public static List<TimePeriod> getIntvTaskTimes(String interviewerId, DynamicObject[] intvTasks) {
        List<TimePeriod> timePeriods = Lists.newArrayListWithExpectedSize(intvTasks.length);
        for (DynamicObject intvTask : intvTasks) {
            DynamicObject interviewer = intvTask.getDynamicObject("interviewer");
            DynamicObject group = intvTask.getDynamicObject("intvgroup");
            if (interviewer == null || group == null || group.getDate("intvdate") == null
                    || !String.valueOf(interviewer.getLong("id")).equals(interviewerId)) {
                continue;
            }
            Date intvDate = group.getDate("intvdate");
            TimePeriod timePeriod = new TimePeriod();
            timePeriod.setStartTime(IntvDateUtil.getIntvDateTime(intvDate, group.getLong("intvstarttime")));
            timePeriod.setEndTime(IntvDateUtil.getIntvDateTime(intvDate, group.getLong("intvendtime")));
            timePeriods.add(timePeriod);
        }
        return timePeriods;
    }
}
