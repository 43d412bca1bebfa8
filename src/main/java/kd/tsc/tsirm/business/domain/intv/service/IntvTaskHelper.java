/*
 * Loads, queries and saves interview task records of entity tsirm_intvtasktpl, and offers two
 * time-window lookups. One static service helper is shared. ENABLE_FILTER restricts some queries
 * to enabled rows, while others apply only the caller's filter. getIntvCalendarLists turns the
 * current user's open tasks into calendar entries sorted by start time, and
 * getIntverTaskGroupByTime finds status-A tasks of a set of interviewers within a date range.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.common.entity.intv.calendar.IntvCalendar;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class IntvTaskHelper {
    /**
     * Per-instance enabled-row filter; getIntvTask copies it before calling and on it, so the
     * caller's condition is not added to this field.
     */
    private final QFilter ENABLE_FILTER = new QFilter("enable", "=", "1");
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tsirm_intvtasktpl");


    private IntvTaskHelper() {}

    private static IntvTaskHelper intvTaskHelper = null;

    private static final String INTVTIME = "intvtime";

    public static IntvTaskHelper getInstance() {
        if (HRObjectUtils.isEmpty(intvTaskHelper)) {
            return new IntvTaskHelper();
        } else {
            return intvTaskHelper;
        }
    }

    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public DynamicObject getIntvTask(QFilter qFilter) {
        return SERVICE_HELPER.loadDynamicObject(ENABLE_FILTER.copy().and(qFilter));
    }

    public DynamicObject getIntvTaskObj(QFilter qFilter) {
        // Unlike getIntvTask, applies no enable condition.
        return SERVICE_HELPER.loadDynamicObject(qFilter);
    }

    public DynamicObject[] getIntvTaskObjs(QFilter qFilter) {
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 只查询启用的数据
     *
     * @param qFilter
     * @return
     */
    public DynamicObject[] getIntvTasks(QFilter qFilter) {
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{ENABLE_FILTER, qFilter});
    }

    /**
     * 只查询未启用的数据
     *
     * @param qFilter
     * @return
     */
    public DynamicObject[] getDisIntvTasks(QFilter qFilter) {
        // Returns only disabled rows (enable = 0) that also match qFilter.
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("enable", "=", "0"), qFilter});
    }

    /**
     * 查询所有的数据
     *
     * @param qFilter 条件
     * @return
     */
    public DynamicObject[] getIntvTasksNoEnableFilter(QFilter qFilter) {
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }


    public Object[] updateTasks(DynamicObject[] dynamicObjects) {
        return SERVICE_HELPER.update(dynamicObjects);
    }

    public Object save(List<DynamicObject> dynamicObjects) {
        // Converts the list to an array for the service's save call.
        return SERVICE_HELPER.save(dynamicObjects.toArray(new DynamicObject[0]));
    }

    public DynamicObject[] getIntvTasks(String selectProperties, QFilter qFilter) {
        return SERVICE_HELPER.query(selectProperties, new QFilter[] {ENABLE_FILTER, qFilter});
    }

    public List<Object> getIntvCalendarLists(Date startDate, Date endDate) {
        List<Object> intvCalendars = Lists.newArrayList();
        // Returns an empty list when the window is empty or reversed, e.g. startDate equal to
        // endDate.
        if (startDate.compareTo(endDate) >= 0) {
            return intvCalendars;
        }
        long currentUserId = TSCRequestContext.getUserId();
        // The window is half-open: group dates from startDate inclusive to endDate exclusive, for
        // the current user's enabled tasks with status A or B.
        QFilter qFilter = new QFilter("intvgroup.intvdate", ">=", startDate)
                .and("intvgroup.intvdate", "<", endDate)
                .and("interviewer", "=", currentUserId)
                .and((new QFilter("taskstatus", "=", "A").or(new QFilter("taskstatus", "=", "B"))))
                .and(ENABLE_FILTER);
        DynamicObject[] intvTasks = getIntvTasks(
                "id,argintv.interviewtitle,round.interviewtheme,intvgroup.intvdate,intvgroup.intvstarttime,"
                        + "intvgroup.intvendtime,taskstatus,intvgroup.addressdetail,intvgroup.interviewroom",
                qFilter);
        // Each row becomes an IntvCalendar, and the list is sorted in ascending order of start
        // time in milliseconds.
        return Arrays.stream(intvTasks).map(IntvCalendar::new)
                .sorted(Comparator.comparingLong(IntvCalendar::getStartTimeLong))
                .collect(Collectors.toList());
    }

    public DynamicObject[] getIntverTaskGroupByTime(Date startTime, Date endTime, List<Long> interviewerIds) {
        // 根据面试官、面试任务时间间隔查询面试任务，taskstatus=A
        QFilter qFilter = new QFilter("interviewer", "in", interviewerIds);
        QFilter qFilter1 = new QFilter("intvgroup.intvdate", ">=", startTime);
        QFilter qFilter2 = new QFilter("intvgroup.intvdate", "<=", endTime);
        QFilter qFilter3 = new QFilter("taskstatus", "=", "A");
        // Unlike the calendar query, both date bounds are inclusive and only status A counts; only
        // id, group and interviewer are selected.
        QFilter selQFilter = qFilter.and(qFilter1).and(qFilter2).and(qFilter3).and(ENABLE_FILTER);
        return SERVICE_HELPER.query("id,intvgroup,interviewer", new QFilter[] {selQFilter});
    }
}
