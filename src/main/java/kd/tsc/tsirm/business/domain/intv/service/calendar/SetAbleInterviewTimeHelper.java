/*
 * Reads and maintains interviewer calendar records of the tsirm_intvcalendartpl entity. Each
 * record is tied to one interviewer and holds a tipendtime, a tsirm_canintventry list of available
 * slots and a tsirm_cannotintventry list of unavailable slots. The query methods filter on the
 * interviewer id and on entry dates through one shared static HRBaseServiceHelper. For meeting
 * sync, queryYzjDetailAndSetCantIntv fetches a meeting and maps its participants to users.
 * getOrGenerateIntverCalendar then makes sure each of those users has a calendar, and
 * generateCantIntvCalendar appends unavailable entries that carry the meeting id as channelid;
 * deleteById later removes entries by that same channelid.
 */
package kd.tsc.tsirm.business.domain.intv.service.calendar;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tsirm.common.entity.intv.calendar.AbleInterviewTimePeriod;
import kd.tsc.tsirm.common.entity.intv.calendar.Participants;
import kd.tsc.tsirm.common.entity.intv.calendar.SetAbleInterviewTimeReqParam;
import kd.tsc.tsirm.common.entity.intv.calendar.YzjTimeHelperDataDetailBean;
import kd.tsc.tsirm.common.entity.intv.calendar.YzjTimeHelperReturnBean;
import kd.tsc.tsrbd.business.domain.common.service.TscDispatchServiceHelper;
import kd.tsc.tsrbd.business.domain.intvfile.IntvFileHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

import org.apache.commons.lang3.StringUtils;

/*
安排面试日历 helper
*/
public class SetAbleInterviewTimeHelper {

    public static final Log log = LogFactory.getLog(SetAbleInterviewTimeHelper.class);
    /**
     * Shared by every static and instance method, so all reads and writes target the same calendar
     * entity.
     */
    private static final HRBaseServiceHelper INTERVIEW_CALENDAR_HELPER = new HRBaseServiceHelper("tsirm_intvcalendartpl");
    /**
     * Hour at which each later day's slot starts in getAbleInterviewTimePeriod.
     */
    public static final int INT_EIGHT = 8;
    /**
     * Hour at which every day's slot ends in getAbleInterviewTimePeriod.
     */
    public static final int INT_TWENTY_TWO = 22;

    /**
     * The nested holder class is only initialized when getInstance first reads INSTANCE, which
     * gives a lazily created singleton without explicit locking.
     */
    private static class SetAbleInterviewTimeHelperHolder {
        private static final SetAbleInterviewTimeHelper INSTANCE = new SetAbleInterviewTimeHelper();
    }

    public static SetAbleInterviewTimeHelper getInstance() {
        return SetAbleInterviewTimeHelperHolder.INSTANCE;
    }

    public static DynamicObject[] queryIntvCalendar(String selectProperties, QFilter qFilter) {
        return INTERVIEW_CALENDAR_HELPER.query(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * Builds an unsaved calendar for the given interviewer with tipendtime set to one day before
     * now, so that value is already in the past when the record is created.
     */
    public static DynamicObject getEmptyInterviewCalendar(Object interviewId) {
        DynamicObject object = getEmptyInterviewCalendar();
        object.set("tipendtime", DateUtils.getDateByLocalDateTime(LocalDateTime.now().plusDays(-1L)));
        object.set("interviewer", interviewId);
        return object;
    }

    public static DynamicObject getEmptyInterviewCalendar() {
        return INTERVIEW_CALENDAR_HELPER.generateEmptyDynamicObject();
    }

    /**
     * Returns every calendar whose interviewer.id equals the id, with all fields loaded; an empty
     * array means the interviewer has no calendar yet.
     */
    public static DynamicObject[] getSetAbleInterviewTime(long interviewId) {
        String queryStr = StringUtils.joinWith(".", "interviewer", "id");
        QFilter qFilter = new QFilter(queryStr, "=", interviewId);
        return INTERVIEW_CALENDAR_HELPER.query(qFilter.toArray());
    }

    /**
     * Returns the id of an existing calendar, or creates one so the caller always gets a key to
     * open.
     */
    public static long getAbleInterviewTimePagePkId(Long interviewId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_intvcalendartpl");
        DynamicObject[] arrData = getSetAbleInterviewTime(interviewId);
        long pkId;
        if (!HRArrayUtils.isEmpty(arrData)) {
            // When several calendars match, only the first one returned is used.
            pkId = arrData[0].getLong("id");
        } else {
            DynamicObject emptyInterviewCalendar = getEmptyInterviewCalendar(interviewId);
            // Saves through a separate helper instance for the same entity, then reads the id from
            // the saved object.
            helper.saveOne(emptyInterviewCalendar);
            pkId = emptyInterviewCalendar.getLong("id");
        }
        return pkId;
    }

    /**
     * Returns calendars with their available entries whose indexdate lies between the request's
     * start and end, both inclusive.
     */
    public static DynamicObject[] getInterviewerAbleTime(SetAbleInterviewTimeReqParam param) {
        QFilter selQFilter = ableInterviewTimeQFilter(param);
        return INTERVIEW_CALENDAR_HELPER.query(TSCBaseUtils.getSelectPropertiesString(new String[]{
                "interviewer",
                "tipendtime",
                "indexdate",
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_canintventry", "indexdate"}),
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_canintventry", "starttime"}),
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_canintventry", "endtime"})}), selQFilter.toArray());
    }

    private static QFilter ableInterviewTimeQFilter(SetAbleInterviewTimeReqParam param) {
        QFilter qFilter1 = new QFilter(TSCBaseUtils.getSelPropDot(new String[]{"interviewer", "id"}), "=", param.getInterviewerId());
        // Start and end are passed through a LocalDateTime round trip before being compared with
        // indexdate.
        QFilter qFilter2 = new QFilter(TSCBaseUtils.getSelPropDot(new String[]{"tsirm_canintventry", "indexdate"}), ">=", DateUtils.getDateByLocalDateTime(DateUtils.getLocalDateTimeByDate(param.getStartTime())));
        QFilter qFilter3 = new QFilter(TSCBaseUtils.getSelPropDot(new String[]{"tsirm_canintventry", "indexdate"}), "<=", DateUtils.getDateByLocalDateTime(DateUtils.getLocalDateTimeByDate(param.getEndTime())));
        return qFilter1.and(qFilter2).and(qFilter3);
    }

    /**
     * Same filter as getInterviewerAbleTime, but the query returns raw rows in which the entry
     * columns are aliased to indexdate, starttime and endtime, so they read as top-level fields.
     */
    public static DynamicObject[] getInterviewerAbleTimeOriginArray(SetAbleInterviewTimeReqParam param) {
        QFilter selQFilter = ableInterviewTimeQFilter(param);
        return INTERVIEW_CALENDAR_HELPER.queryOriginalArray(TSCBaseUtils.getSelectPropertiesString(new String[]{
                "interviewer",
                "tipendtime",
                "tsirm_canintventry.indexdate as indexdate",
                "tsirm_canintventry.starttime as starttime",
                "tsirm_canintventry.endtime as endtime"
        }), selQFilter.toArray());
    }

    /**
     * Counterpart of getInterviewerAbleTime for the unavailable entries, filtered on uindexdate.
     */
    public static DynamicObject[] getInterviewerUnAbleTime(SetAbleInterviewTimeReqParam param) {
        QFilter selQFilter = unAbleInterviewTimeQFilter(param);
        return INTERVIEW_CALENDAR_HELPER.query(TSCBaseUtils.getSelectPropertiesString(new String[]{
                "interviewer",
                "tipendtime",
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_cannotintventry", "uindexdate"}),
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_cannotintventry", "ustarttime"}),
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_cannotintventry", "uendtime"})}), selQFilter.toArray());
    }

    /**
     * Raw-row variant of getInterviewerUnAbleTime, with the entry columns aliased to uindexdate,
     * ustarttime and uendtime.
     */
    public static DynamicObject[] getInterviewerUnAbleTimeOriginArray(SetAbleInterviewTimeReqParam param) {
        QFilter selQFilter = unAbleInterviewTimeQFilter(param);
        return INTERVIEW_CALENDAR_HELPER.queryOriginalArray(TSCBaseUtils.getSelectPropertiesString(new String[]{
                "interviewer",
                "tipendtime",
                "tsirm_cannotintventry.uindexdate as uindexdate",
                "tsirm_cannotintventry.ustarttime as ustarttime",
                "tsirm_cannotintventry.uendtime as uendtime"
        }), selQFilter.toArray());
    }

    private static QFilter unAbleInterviewTimeQFilter(SetAbleInterviewTimeReqParam param) {
        QFilter qFilter1 = new QFilter(TSCBaseUtils.getSelPropDot(new String[]{"interviewer", "id"}), "=", param.getInterviewerId());
        // Unlike the available-time filter, the request dates are compared with uindexdate as
        // given, without conversion.
        QFilter qFilter2 = new QFilter(TSCBaseUtils.getSelPropDot(new String[]{"tsirm_cannotintventry", "uindexdate"}), ">=", param.getStartTime());
        QFilter qFilter3 = new QFilter(TSCBaseUtils.getSelPropDot(new String[]{"tsirm_cannotintventry", "uindexdate"}), "<=", param.getEndTime());
        return qFilter1.and(qFilter2).and(qFilter3);
    }

    /**
     * Window runs from the current moment to the date DateUtils.getNextWeekSunday derives from it,
     * so both the rest of this week and the next are covered.
     */
    public static DynamicObject[] getNearTwoWeekInterviewerAbleTime(Long interviewerId) {
        SetAbleInterviewTimeReqParam setAbleInterviewTimeReqParam = new SetAbleInterviewTimeReqParam();
        setAbleInterviewTimeReqParam.setInterviewerId(interviewerId);
        LocalDateTime now = LocalDateTime.now();
        setAbleInterviewTimeReqParam.setStartTime(DateUtils.getDateByLocalDateTime(now));
        setAbleInterviewTimeReqParam.setEndTime(DateUtils.getDateByLocalDateTime(DateUtils.getNextWeekSunday(now)));
        return getInterviewerAbleTimeOriginArray(setAbleInterviewTimeReqParam);
    }

    /**
     * True as soon as at least one available entry exists in that window.
     */
    public static boolean nearWeekHasSet(Long interviewerId) {
        DynamicObject[] nearTwoWeekInterviewerAbleTime = getNearTwoWeekInterviewerAbleTime(interviewerId);
        return !HRArrayUtils.isEmpty(nearTwoWeekInterviewerAbleTime);
    }

    /**
     * Instance overload that wraps the id in a request and delegates to the static version.
     */
    public DynamicObject getInterviewTimeMainData(Long interviewerId) {
        SetAbleInterviewTimeReqParam param = new SetAbleInterviewTimeReqParam();
        param.setInterviewerId(interviewerId);
        return getInterviewTimeMainData(param);
    }

    public static DynamicObject getInterviewTimeMainData(SetAbleInterviewTimeReqParam param) {
        QFilter qFilter = new QFilter(TSCBaseUtils.getSelPropDot(new String[]{"interviewer", "id"}), "=", param.getInterviewerId());
        // Selects only interviewer and tipendtime; queryOne yields a single calendar for the
        // interviewer.
        return INTERVIEW_CALENDAR_HELPER.queryOne(TSCBaseUtils.getSelectPropertiesString(new String[]{"interviewer", "tipendtime"}), qFilter.toArray());
    }

    /**
     * Loads the full calendar of the user, overwrites its tipendtime with the given moment and
     * saves it back.
     */
    public static void updateNoPromptForWeek(long currentUserId, LocalDateTime localDateTime) {
        QFilter qFilter = new QFilter(StringUtils.joinWith(".", "interviewer", "id"), "=", currentUserId);
        DynamicObject object = INTERVIEW_CALENDAR_HELPER.loadDynamicObject(qFilter);
        object.set("tipendtime", DateUtils.getDateByLocalDateTime(localDateTime));
        INTERVIEW_CALENDAR_HELPER.save(new DynamicObject[]{object});
    }

    public static void save(DynamicObject dynamicObject) {
        INTERVIEW_CALENDAR_HELPER.save(new DynamicObject[]{dynamicObject});
    }

    public static void saveAll(DynamicObject[] dynamicObject) {
        INTERVIEW_CALENDAR_HELPER.save(dynamicObject);
    }


    /**
     * Removes available entries whose indexdate falls on any date in cleanDate. It only changes
     * the in-memory collection, so the caller must save dataEntity afterwards.
     */
    public static void clearData(DynamicObject dataEntity, Set<LocalDate> cleanDate) {
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("tsirm_canintventry");
        List<DynamicObject> rmvObj = Lists.newArrayList();
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            Date date = dynamicObject.getDate("indexdate");
            LocalDateTime localDateTimeByDate = DateUtils.getLocalDateTimeByDate(date);
            LocalDate from = LocalDate.from(localDateTimeByDate);
            if (cleanDate.contains(from)) {
                rmvObj.add(dynamicObject);
            }
        }
        // Matches are collected first and removed afterwards, so the collection is not changed
        // while it is being iterated.
        dynamicObjectCollection.removeAll(rmvObj);
    }

    /**
     * 获取可以面试的时间段
     * 开始当天从开始时间到 22 点, 之后每天为 8-22 点
     */
    public static List<AbleInterviewTimePeriod> getAbleInterviewTimePeriod(LocalDateTime start, LocalDateTime end) {
        // Capacity is only a size hint based on the gap between the two dates.
        List<AbleInterviewTimePeriod> list = Lists.newArrayListWithCapacity(end.toLocalDate().compareTo(start.toLocalDate()) + 1);
        AbleInterviewTimePeriod period = new AbleInterviewTimePeriod();
        // The first day is always emitted and runs from the exact start time to 22:00 of that day,
        // without being clipped to end.
        period.setDate(DateUtils.getDateByLocalDateTime(start.withHour(0).withMinute(0).withSecond(0).withNano(0)));
        period.setStartTime(DateUtils.getDateByLocalDateTime(start));
        period.setEndTime(DateUtils.getDateByLocalDateTime(start.withHour(INT_TWENTY_TWO).withMinute(0).withSecond(0)));
        list.add(period);
        // Moves to 08:00 of the next day; every later day starts at that hour. For example, day 1
        // 10:30 to day 3 15:00 gives day 1 10:30–22:00, day 2 08:00–22:00 and day 3 08:00–15:00.
        start = start.plusDays(1).withHour(INT_EIGHT).withMinute(0).withSecond(0);
        // Ends once the next day's 08:00 is not before end, so a range ending at 07:00 on day 3
        // produces no period for day 3.
        while (start.isBefore(end)) {
            AbleInterviewTimePeriod tempPeriod = new AbleInterviewTimePeriod();
            tempPeriod.setDate(DateUtils.getDateByLocalDateTime(start.withHour(0).withMinute(0).withSecond(0).withNano(0)));
            tempPeriod.setStartTime(DateUtils.getDateByLocalDateTime(start.withHour(INT_EIGHT).withMinute(0).withSecond(0)));
            LocalDateTime dayEnd = start.withHour(INT_TWENTY_TWO).withMinute(0).withSecond(0);
            // The last day is cut at end when end comes before 22:00.
            tempPeriod.setEndTime(DateUtils.getDateByLocalDateTime(dayEnd.isBefore(end) ? dayEnd : end));
            list.add(tempPeriod);
            start = start.plusDays(1);
        }
        return list;
    }

    /**
     * 1.根据id去云之家查询到会议主体
     */
    public void queryYzjDetailAndSetCantIntv(String id) {
        // Without a meeting id there is nothing to look up, so the call logs the problem and
        // returns.
        if (HRStringUtils.isEmpty(id)) {
            log.error("Yzj-> id is empty");
            return;
        }
        Map<String, Object> ids = Maps.newHashMapWithExpectedSize(4);
        ids.put("id", id);
        // The dispatch service response replaces the request map.
        ids = TscDispatchServiceHelper.invokeBizServiceByMap("getMeetingInfo", ids);
        // Responses with a single entry or fewer are ignored; only a response with more than one
        // entry is treated as meeting details.
        if (!ids.isEmpty() && ids.size() > 1) {
            // 先转成YzjTimeHelperReturnBean, 再从中获取data
            YzjTimeHelperReturnBean resultObject = null;
            try {
                // The map is serialized to JSON and parsed into the bean. A failed conversion is
                // logged and ends the call without changes.
                resultObject = JSON.parseObject(JSON.toJSONString(ids), YzjTimeHelperReturnBean.class);
            } catch (Exception e) {
                log.error("Yzj->  json transform to  YzjTimeHelperReturnBean fail e: ", e);
                return;
            }
            // Calendars are only touched when the response reports success.
            boolean success = resultObject.isSuccess();
            // 2.判断是否真实存在 true -->获取数据
            if (success) {
                YzjTimeHelperDataDetailBean data = resultObject.getData();
                String channelId = data.getId();
                long startDate = data.getStartDate();
                long endDate = data.getEndDate();
                // Participants are matched to users by openid, and participants without a matching
                // user drop out here.
                List<String> openIds = data.getParticipants().stream().map(Participants::getOpenid).collect(Collectors.toList());
                // 3.查询到所有的userId>intverFile
                DynamicObject[] interviews = BosUserServiceHelper.queryUserIdByOpenIds(openIds);
                List<Long> Ids = Arrays.stream(interviews).map(interview -> interview.getLong("id")).collect(Collectors.toList());
                // 4.获取or 新建面试日历
                DynamicObject[] intvCalendars = getOrGenerateIntverCalendar(Ids);
                // Nothing is written when none of the users has a calendar or an interviewer file.
                if (HRArrayUtils.isEmpty(intvCalendars)) {
                    return;
                }
                // 5.设置cant
                generateCantIntvCalendar(channelId, startDate, endDate, intvCalendars);
            }
        }
    }


    /**
     * 获取 也或者生成面试日历
     */
    public DynamicObject[] getOrGenerateIntverCalendar(List<Long> Ids) {
        // Only users that have an interviewer file get a calendar. The result is read back from
        // the database, so new and existing calendars come back in the same loaded form.
        List<DynamicObject> resList = Lists.newArrayListWithExpectedSize(Ids.size());
        DynamicObject[] intverFiles = IntvFileHelper.getInstance().getIntverFileByUserId(Ids);
        Collections.addAll(resList, intverFiles);
        List<Long> intverFileUser = Arrays.stream(intverFiles).map(file -> file.getLong("userid")).collect(Collectors.toList());
        // 查询面试日历是否存在
        DynamicObject[] dynamicObjects = queryExistInterviewer(Ids);
        List<Long> calendarUser = Arrays.stream(dynamicObjects).map(calandar -> calandar.getDynamicObject("interviewer").getLong("id")).collect(Collectors.toList());
        List<DynamicObject> newInterviewCalendar = Lists.newArrayList();
        for (Long intverFileId : intverFileUser) {
            // List membership test; each file user without an enabled calendar gets one empty
            // calendar.
            if (!calendarUser.contains(intverFileId)) {
                DynamicObject emptyInterviewCalendar = getEmptyInterviewCalendar(intverFileId);
                newInterviewCalendar.add(emptyInterviewCalendar);
            }
        }
        // New calendars are saved in one batch, which may be empty.
        saveAll(newInterviewCalendar.toArray(new DynamicObject[0]));
        // 生成之后的都是从db库里面
        return getInterviewCalendar(intverFileUser);
    }

    private DynamicObject[] getInterviewCalendar(List<Long> ids) {
        // Loads the full calendars, entry collections included, for all given interviewer ids.
        return INTERVIEW_CALENDAR_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("interviewer.id", "in", ids)});
    }

    /**
     * 1.根据云之家的id 去db库里面捞所有的
     * 2.捞不到啥都不做
     * 3.捞到都删除
     */
    public void deleteById(String meetingId) {
        // Loads only calendars with at least one unavailable entry whose channelid equals the
        // meeting id.
        DynamicObject[] objects = INTERVIEW_CALENDAR_HELPER.loadDynamicObjectArray(QFilter.of("tsirm_cannotintventry.channelid = ?", meetingId).toArray());
        for (DynamicObject object : objects) {
            DynamicObjectCollection dynamicObjectCollection = object.getDynamicObjectCollection("tsirm_cannotintventry");
            List<DynamicObject> rmvObjs = Lists.newArrayList();
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                String channelId = dynamicObject.getString("channelid");
                // Only entries from this meeting are removed; entries from other meetings in the
                // same calendar stay.
                if (HRStringUtils.equals(channelId, meetingId)) {
                    rmvObjs.add(dynamicObject);
                }
            }
            dynamicObjectCollection.removeAll(rmvObjs);
        }
        // 始终调用批量 接口
        INTERVIEW_CALENDAR_HELPER.update(objects);
    }

    /**
     * startDate and endDate are epoch milliseconds, which is why they are wrapped in Date before
     * conversion. All calendars are changed in memory and then written in one batch update.
     */
    private void generateCantIntvCalendar(String channelId, long startDate, long endDate, DynamicObject[] intvCalendars) {
        for (int i = 0; i < intvCalendars.length; i++) {
            DynamicObject intvCalendar = intvCalendars[i];
            DynamicObjectCollection canNotIntvEntry = intvCalendar.getDynamicObjectCollection("tsirm_cannotintventry");
            LocalDateTime localStartTime = DateUtils.getLocalDateTimeByDate(new Date(startDate));
            LocalDateTime localEndTime = DateUtils.getLocalDateTimeByDate(new Date(endDate));
            // A meeting within one day becomes one entry with its exact times.
            // getAbleInterviewTimePeriod never clips the first day to end, so this case cannot be
            // routed through it.
            if (Objects.equals(localStartTime.toLocalDate(), localEndTime.toLocalDate())) {
                DynamicObject newCannotIntvEntry = canNotIntvEntry.addNew();
                newCannotIntvEntry.set("channelid", channelId);
                newCannotIntvEntry.set("uindexdate", getDateNoTime(localStartTime));
                newCannotIntvEntry.set("ustarttime", new Date(startDate));
                newCannotIntvEntry.set("uendtime", new Date(endDate));
                // Every entry built here is tagged with datasource "0".
                newCannotIntvEntry.set("datasource", "0");
            } else {
                // A meeting over several days becomes one entry per day, bounded by 08:00–22:00 on
                // all days except the first, which starts at the meeting start.
                List<AbleInterviewTimePeriod> ableInterviewTimePeriod = getAbleInterviewTimePeriod(localStartTime, localEndTime);
                for (AbleInterviewTimePeriod interviewTimePeriod : ableInterviewTimePeriod) {
                    DynamicObject newCannotIntvEntry = canNotIntvEntry.addNew();
                    newCannotIntvEntry.set("channelid", channelId);
                    newCannotIntvEntry.set("uindexdate", interviewTimePeriod.getDate());
                    newCannotIntvEntry.set("ustarttime", interviewTimePeriod.getStartTime());
                    newCannotIntvEntry.set("uendtime", interviewTimePeriod.getEndTime());
                    newCannotIntvEntry.set("datasource", "0");
                }
            }
        }
        INTERVIEW_CALENDAR_HELPER.update(intvCalendars);
    }

    /**
     * 获取当天的零点时间(去除时分秒)
     */
    public Date getDateNoTime(LocalDateTime localDateTime) {
        // Example: a 14:35:10 time becomes 00:00:00 of the same day. Clearing the nanos keeps the
        // value equal to other midnight-based index dates.
        LocalDateTime noTimeDate = localDateTime.withHour(0).withSecond(0).withMinute(0).withNano(0);
        return DateUtils.getDateByLocalDateTime(noTimeDate);
    }

    /**
     * Returns full calendars for the given interviewers, limited to enabled records.
     */
    public static DynamicObject[] queryExistInterviewer(List<Long> interviewIds) {
        QFilter qFilter = new QFilter("interviewer", "in", interviewIds).and("enable", "=", "1");
        return INTERVIEW_CALENDAR_HELPER.query(new QFilter[]{qFilter});
    }

    /**
     * Returns both the available and the unavailable entries, with interviewer and tipendtime, for
     * several interviewers at once; only the interviewer ids are filtered.
     */
    public static DynamicObject[] getInterviewerTime(List<Long> interviewIds, Date dateIndex) {
        QFilter qFilter1 = new QFilter(TSCBaseUtils.getSelPropDot(new String[]{"interviewer", "id"}), "in", interviewIds);
        return INTERVIEW_CALENDAR_HELPER.query(TSCBaseUtils.getSelectPropertiesString(new String[]{
                "interviewer",
                "tipendtime",
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_cannotintventry", "uindexdate"}),
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_cannotintventry", "ustarttime"}),
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_cannotintventry", "uendtime"}),
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_canintventry", "indexdate"}),
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_canintventry", "starttime"}),
                TSCBaseUtils.getSelPropDot(new String[]{"tsirm_canintventry", "endtime"})}), qFilter1.toArray());
    }
}
