/*
 * Counts and lists recruitment application files by stage for a home page view. Each filter
 * builder returns a QFilter array for one stage: the filter stage (stage group 1010), the
 * interview stage (group 1020), hire (stages of group 1050) and employment change (file status).
 * The count methods put each count under a key such as "begin", "in" or "end", and each id method
 * reuses the same builder, so an id set lines up with its count. The filter and interview methods
 * query through DataSet. The hire and change methods load arrays through the shared helper and
 * first turn the period code into a start date.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * Holds only static members; the private constructor below blocks instances.
 */
public class AppProHomePageHelper {

    /**
     * Shared helper bound to the application file entity, used by the hire and change methods; the
     * DataSet-based methods build their own helper on the same entity for each call.
     */
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfilemdl");

    private static final HRBaseServiceHelper FILTER_HELPER = new HRBaseServiceHelper("tsirm_resumefilter");

    /**
     * Application file field for the recruitment process; builders filter on it only when
     * recruitProcId is non-zero.
     */
    private static final String POS_RECR = "recruproc";

    /**
     * Path from an application file's stage to its stage group id, compared with the fixed group
     * ids 1010 and 1020 in the filter and interview stage builders.
     */
    private static final String FILTER_APPFILE_RECRUSTGTYP = "recrustg.group.id";

    private AppProHomePageHelper(){
        // empty
    }

    /**
     * Counts candidates in the filter stage.
     *
     * @param isOwner whether the current user owns the positions
     * @param recruitProcId recruitment process id, 0 for all
     * @param timeRangeType time range code
     * @param positionIds position ids
     * @return counts keyed by "begin" (waiting for filtering) and "end" (filtered back)
     */
    public static Map<String, Integer> getFilterCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        // Sized for a few keys; the method fills only "begin" and "end".
        Map<String,Integer> result = Maps.newHashMapWithExpectedSize(4);
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfilemdl");


        // The waiting filter is the only builder that applies timeRangeType, so "begin" is limited
        // to the time range while "end" below is not.
        QFilter[] qFilters = getTobeFilterWaitedQFilter(isOwner, recruitProcId, timeRangeType, positionIds);
        DataSet finish = null;
        // The query name with its ".p" suffix labels this query; only id is read from the result
        // for counting.
        try (DataSet dataSet = appFileHelper.queryDataSet("AppFileDataHelper.getFilterCandidateData" + ".p", "id,recrustg,recrustat,recruproc",
                     qFilters)) {
            // The row count of the id column becomes the number of files waiting to be filtered.
            result.put("begin",dataSet.count("id", true));
        } finally {
            if (finish != null) {
                finish.close();
            }
        }

        // Same position, status, group and process limits as above, but filterstatus must contain
        // "1" and no time range is applied.
        qFilters = getTobeFilterBackedQFilter(isOwner, recruitProcId, timeRangeType, positionIds);
        try (DataSet dataSet = appFileHelper.queryDataSet("AppFileDataHelper.getFilterCandidateData" + ".g", "id,recrustg,recrustat,recruproc",qFilters)) {
            // Stored under "end" and read as the number of files filtered back.
            result.put("end",dataSet.count("id", true));
        } finally {
            if (finish != null) {
                finish.close();
            }
        }

        return result;
    }


    /**
     * Counts candidates in the interview stage.
     *
     * @param isOwner whether the current user owns the positions
     * @param recruitProcId recruitment process id, 0 for all
     * @param positionIds position ids
     * @return counts keyed by "begin" (to be arranged), "in" (to be interviewed) and "end" (to be advanced)
     */
    public static Map<String, Integer> getInterviewCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        // Filled with three keys: "begin", "in" and "end".
        Map<String,Integer> result = Maps.newHashMapWithExpectedSize(4);
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfilemdl");

        // The three interview builders share position, in-process status, group 1020 and the
        // optional process, and differ only in intvprogress: not A or C here, A for "in", C for
        // "end".
        QFilter[] qFilters = getTobeFilterToArrangeQFilter(isOwner, recruitProcId, timeRangeType, positionIds);
        DataSet finish = null;
        try (DataSet dataSet = appFileHelper.queryDataSet("AppFileDataHelper.getInterviewCandidateData" + ".a", "id,recrustg,recrustat,recruproc",qFilters)) {
            // The count of files whose interview is not yet arranged.
            result.put("begin",dataSet.count("id", true));
        } finally {
            if (finish != null) {
                finish.close();
            }
        }

        // Files whose intvprogress is A are counted under "in".
        qFilters = getTobeFilterToEvalQFilter(isOwner, recruitProcId, timeRangeType, positionIds);
        try (DataSet dataSet = appFileHelper.queryDataSet("AppFileDataHelper.getInterviewCandidateData" + ".e", "id,recrustg,recrustat,recruproc",qFilters)) {
            result.put("in",dataSet.count("id", true));
        } finally {
            if (finish != null) {
                finish.close();
            }
        }

        // Files whose intvprogress is C are counted under "end".
        qFilters = getTobeFilterToPushQFilter(isOwner, recruitProcId, timeRangeType, positionIds);
        try (DataSet dataSet = appFileHelper.queryDataSet("AppFileDataHelper.getInterviewCandidateData" + ".p", "id,recrustg,recrustat,recruproc",qFilters)) {
            result.put("end",dataSet.count("id", true));
        } finally {
            if (finish != null) {
                finish.close();
            }
        }

        return result;
    }

    /**
     * Ids of application files waiting for an interview to be arranged.
     */
    public static Set<Long> queryTobeArrangedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds){
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfilemdl");
        // Uses the same filter and query name as the "begin" count in getInterviewCandidateData,
        // so the ids match that count.
        QFilter[] qFilters = getTobeFilterToArrangeQFilter(isOwner, recruitProcId, timeRangeType, positionIds);
        DataSet finish = null;
        Set<Long> appFileIdSet = Sets.newHashSet();
        try (DataSet dataSet = appFileHelper.queryDataSet("AppFileDataHelper.getInterviewCandidateData" + ".a", "id,recrustg,recrustat,recruproc",qFilters)) {
            // Projects the result to id. This projected DataSet is closed in finally, while the
            // source DataSet is closed by try-with-resources.
            finish = dataSet.select("id");
            // Adding to a Set means an id that appears in several rows is kept once.
            finish.forEach(row -> appFileIdSet.add(row.getLong("id")));
        } finally {
            if (finish != null) {
                finish.close();
            }
        }
        return appFileIdSet;
    }

    /**
     * Ids of application files waiting for filtering.
     * @param isOwner
     * @param recruitProcId
     * @param timeRangeType
     * @param positionIds
     * @return
     */
    public static Set<Long> queryTobeFilterWaitedAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        Set<Long> appFileIdSet = Sets.newHashSet();
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfilemdl");
        // Same filter and query name as the "begin" count of getFilterCandidateData, including its
        // time range.
        QFilter[] qFilters = getTobeFilterWaitedQFilter(isOwner, recruitProcId, timeRangeType, positionIds);
        DataSet finish = null;
        try (DataSet dataSet = appFileHelper.queryDataSet("AppFileDataHelper.getFilterCandidateData" + ".p", "id,recrustg,recrustat,recruproc",
                     qFilters)) {
            finish = dataSet.select("id");
            finish.forEach(row -> appFileIdSet.add(row.getLong("id")));
        } finally {
            if (finish != null) {
                finish.close();
            }
        }
        return appFileIdSet;
    }



    /**
     * Matches in-process files in the listed positions whose filterstatus is empty and whose stage
     * belongs to group 1010, with an optional process and time range. isOwner has no effect on the
     * result.
     */
    public static QFilter[] getTobeFilterWaitedQFilter(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds){
        QFilter qFilter = new QFilter("position", "in", positionIds);
        qFilter.and(new QFilter("filestatus", "=", AppFileStatusEnum.IN_PROCESS.getValue()));
        qFilter.and(new QFilter("filterstatus","=", ""));
        qFilter.and(new QFilter(FILTER_APPFILE_RECRUSTGTYP,"=", 1010L));

        // recruitProcId is unboxed here, so it must not be null; 0 means no process restriction.
        if (recruitProcId != 0){
            qFilter.and(new QFilter(POS_RECR,"=", recruitProcId));
        }

        // An empty or null code skips both date bounds; otherwise coversTimePeriod supplies start
        // and end strings that are parsed with the date-time pattern into dates.
        if (!StringUtils.isEmpty(timeRangeType)){
            Map<String, String> timeRange = coversTimePeriod(timeRangeType);
            if (HRStringUtils.isNotEmpty(timeRange.get("startdate"))) {
                // The start bound is strict: createtime must be after the parsed start date.
                qFilter.and("createtime",">", LocalDate.parse(timeRange.get("startdate"), DateFormatConstants.NORM_DATETIME_FORM));
            }
            if (HRStringUtils.isNotEmpty(timeRange.get("enddate"))) {
                // Adding one day with "<" keeps the whole end day. Example: with "past_one_year"
                // in year Y, the end string is the last day of year Y-1, so createtime must fall
                // before the first day of year Y.
                qFilter.and("createtime","<", LocalDate.parse(timeRange.get("enddate"), DateFormatConstants.NORM_DATETIME_FORM).plusDays(1L));
            }
        }

        return qFilter.toArray();
    }

    /**
     * Like the waiting filter, but filterstatus must contain the character "1" (SQL like "%1%").
     * No time range is applied even when timeRangeType is set.
     */
    public static QFilter[] getTobeFilterBackedQFilter(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds){
        QFilter qFilter = new QFilter("position", "in", positionIds);
        qFilter.and(new QFilter("filestatus", "=", AppFileStatusEnum.IN_PROCESS.getValue()));
        // The pattern matches "1" anywhere in the value, not only an exact "1".
        qFilter.and(new QFilter("filterstatus","like", "%1%"));
        qFilter.and(new QFilter(FILTER_APPFILE_RECRUSTGTYP,"=", 1010L));

        if (recruitProcId != 0){
            qFilter.and(new QFilter(POS_RECR,"=", recruitProcId));
        }

        return qFilter.toArray();
    }

    // Interview stage, interview not yet arranged
    public static QFilter[] getTobeFilterToArrangeQFilter(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds){
        // Limits files to the listed positions; the remaining conditions are ANDed onto this
        // filter.
        QFilter qFilter = new QFilter("position", "in", positionIds);
        qFilter.and(new QFilter("filestatus", "=", AppFileStatusEnum.IN_PROCESS.getValue()));
        qFilter.and(new QFilter(FILTER_APPFILE_RECRUSTGTYP,"=", 1020L));
        // Excludes the two progress values that the evaluate and push builders select, so the
        // three interview filters pick out different files.
        qFilter.and(new QFilter("intvprogress","not in", new String[]{"A","C"}));

        if (recruitProcId != 0){
            qFilter.and(new QFilter(POS_RECR,"=", recruitProcId));
        }

        return qFilter.toArray();
    }


    // Interview stage, interview progress "A"
    public static QFilter[] getTobeFilterToEvalQFilter(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds){
        QFilter qFilter = new QFilter("position", "in", positionIds);
        qFilter.and(new QFilter("filestatus", "=", AppFileStatusEnum.IN_PROCESS.getValue()));
        qFilter.and(new QFilter(FILTER_APPFILE_RECRUSTGTYP,"=", 1020L));
        // "in" with one value behaves as equality with A.
        qFilter.and(new QFilter("intvprogress","in", "A"));

        if (recruitProcId != 0){
            qFilter.and(new QFilter(POS_RECR,"=", recruitProcId));
        }

        return qFilter.toArray();
    }

    // Interview stage, interview progress "C"
    public static QFilter[] getTobeFilterToPushQFilter(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds){
        QFilter qFilter = new QFilter("position", "in", positionIds);
        qFilter.and(new QFilter("filestatus", "=", AppFileStatusEnum.IN_PROCESS.getValue()));
        qFilter.and(new QFilter(FILTER_APPFILE_RECRUSTGTYP,"=", 1020L));
        // Selects progress C, counted as "end" and listed by queryToBeAdvancedAppFileIdList.
        qFilter.and(new QFilter("intvprogress","in", "C"));

        if (recruitProcId != 0){
            qFilter.and(new QFilter(POS_RECR,"=", recruitProcId));
        }

        return qFilter.toArray();
    }

    public static Set<Long> queryFilterFinishedAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfilemdl");
        DataSet finish = null;
        // Same filter as the "end" count of getFilterCandidateData, so these ids are the files
        // filtered back.
        QFilter[] qFilters = getTobeFilterBackedQFilter(isOwner, recruitProcId, timeRangeType, positionIds);
        Set<Long> appFileIdSet = Sets.newHashSet();
        try (
             DataSet dataSet = appFileHelper.queryDataSet("AppFileDataHelper.queryFilterFinishedAppFileIdSet" + ".a", "id,recrustg,recrustat,recruproc",qFilters)) {
            finish = dataSet.select("id");
            finish.forEach(row -> appFileIdSet.add(row.getLong("id")));
        }finally {
            if(finish!=null){
                finish.close();
            }
        }
        return appFileIdSet;
    }

    public static Set<Long> queryTobeInterviewedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfilemdl");
        // Same filter as the "in" count of getInterviewCandidateData, so the ids are files with
        // interview progress A.
        QFilter[] qFilters = getTobeFilterToEvalQFilter(isOwner, recruitProcId, timeRangeType, positionIds);
        DataSet finish = null;
        Set<Long> appFileIdSet = Sets.newHashSet();
        try (DataSet dataSet = appFileHelper.queryDataSet("AppFileDataHelper.getInterviewCandidateData" + ".a", "id,recrustg,recrustat,recruproc",qFilters)) {
            finish = dataSet.select("id");
            finish.forEach(row -> appFileIdSet.add(row.getLong("id")));
        } finally {
            if (finish != null) {
                finish.close();
            }
        }
        return appFileIdSet;
    }

    /**
     * Ids of application files waiting to be advanced.
     * @param isOwner
     * @param recruitProcId
     * @param timeRangeType
     * @param positionIds
     * @return
     */
    public static Set<Long> queryToBeAdvancedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfilemdl");
        // Same filter as the "end" count of getInterviewCandidateData, so the ids are files with
        // interview progress C.
        QFilter[] qFilters = getTobeFilterToPushQFilter(isOwner, recruitProcId, timeRangeType, positionIds);
        DataSet finish = null;
        Set<Long> appFileIdSet = Sets.newHashSet();
        try (DataSet dataSet = appFileHelper.queryDataSet("AppFileDataHelper.getInterviewCandidateData" +
                     ".a", "id,recrustg,recrustat,recruproc",qFilters)) {
            finish = dataSet.select("id");
            finish.forEach(row -> appFileIdSet.add(row.getLong("id")));
        } finally {
            if (finish != null) {
                finish.close();
            }
        }
        return appFileIdSet;
    }


    /**
     * Counts candidates in the employment change stage.
     *
     * @param isOwner whether the current user owns the positions
     * @param recruitProcId recruitment process id, 0 for all
     * @param timeRangeType time range code
     * @param positionIds position ids
     * @return counts keyed by "begin" (waiting for change) and "in" (changing)
     */
    public static Map<String, Integer> getChangeCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        // The period code is turned into a start date. When it is null, the change builders add no
        // enterlinktime bound.
        LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        Map<String,Integer> result = Maps.newHashMapWithExpectedSize(4);

        QFilter[] waitChangeQFilter = getWaitChangeQFilter(isOwner, recruitProcId, startDate, positionIds);
        // Only id is loaded, and the array length is the count, one per returned file.
        DynamicObject[] waitChangeAppFiles = APP_FILE_HELPER.queryOriginalArray("id",waitChangeQFilter);
        result.put("begin",waitChangeAppFiles.length);

        // Both counts use the same startDate, so "begin" and "in" cover the same period.
        QFilter[] changingQFilter = getChangingQFilter(isOwner, recruitProcId, startDate, positionIds);
        DynamicObject[] changingAppFiles = APP_FILE_HELPER.queryOriginalArray("id",changingQFilter);
        result.put("in",changingAppFiles.length);

        return result;
    }


    /**
     * Counts candidates in the hire stage.
     *
     * @param isOwner whether the current user owns the positions
     * @param recruitProcId recruitment process id, 0 for all
     * @param timeRangeType time range code
     * @param positionIds position ids
     * @return counts keyed by "begin" (waiting for hire) and "in" (hire under approval)
     */
    public static Map<String, Integer> getHireCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        // The start date is computed once and shared by both hire filters.
        LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        Map<String,Integer> result = Maps.newHashMapWithExpectedSize(4);

        QFilter[] waitedHireQFilter = getWaitedHireQFilter(isOwner, recruitProcId, startDate, positionIds);
        // Waiting-for-hire files, counted by array length under "begin".
        DynamicObject[] WaitedHireAppFiles = APP_FILE_HELPER.queryOriginalArray("id",waitedHireQFilter);
        result.put("begin",WaitedHireAppFiles.length);

        QFilter[] hireAuditingQFilter = getHireAuditingQFilter(isOwner, recruitProcId, startDate, positionIds);
        // Files under hire approval, counted under "in".
        DynamicObject[] hireAuditingAppFiles = APP_FILE_HELPER.queryOriginalArray("id",hireAuditingQFilter);
        result.put("in",hireAuditingAppFiles.length);

        return result;
    }

    public static Set<Long> getWaitedHireIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        // Same filter as the "begin" count of getHireCandidateData.
        QFilter[] waitedHireQFilter = getWaitedHireQFilter(isOwner, recruitProcId, startDate, positionIds);
        DynamicObject[] objects = APP_FILE_HELPER.queryOriginalArray("id", waitedHireQFilter);
        // Collecting to a Set keeps each id once.
        return Arrays.stream(objects).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    public static Set<Long> getHireAuditingIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        // Same filter as the "in" count of getHireCandidateData.
        QFilter[] hireAuditingQFilter = getHireAuditingQFilter(isOwner, recruitProcId, startDate, positionIds);
        DynamicObject[] objects = APP_FILE_HELPER.queryOriginalArray("id", hireAuditingQFilter);
        return Arrays.stream(objects).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    public static Set<Long> getWaitChangeIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        // Same filter as the "begin" count of getChangeCandidateData.
        QFilter[] waitChangeQFilter = getWaitChangeQFilter(isOwner, recruitProcId, startDate, positionIds);
        DynamicObject[] objects = APP_FILE_HELPER.queryOriginalArray("id", waitChangeQFilter);
        return Arrays.stream(objects).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    public static Set<Long> getChangingIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        // Same filter as the "in" count of getChangeCandidateData.
        QFilter[] changingQFilter = getChangingQFilter(isOwner, recruitProcId, startDate, positionIds);
        DynamicObject[] objects = APP_FILE_HELPER.queryOriginalArray("id", changingQFilter);
        return Arrays.stream(objects).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }


    /**
     * Filter for candidates waiting for hire.
     *
     * @param isOwner whether the current user owns the positions
     * @param recruitProcId recruitment process id, 0 for all
     * @param positionIds position ids
     * @return QFilter
     */
    public static QFilter[] getWaitedHireQFilter(boolean isOwner, Long recruitProcId, LocalDate startDate, List<Long> positionIds){

        // Each call loads the stage records of group 1050 again to learn which stage ids belong to
        // that group.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_recrustgnew");
        // Collects the id of each stage in group 1050; the application file filter below matches
        // those ids.
        List<Long> collectId = Arrays.stream(helper.loadDynamicObjectArray(new QFilter[]{new QFilter("group.id", "=", 1050L)})).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        QFilter fourthQf = new QFilter("recrustg.id", "in", collectId);
        // The waiting statuses include a single space value as well as A, F and G. They are
        // disjoint from B and D in getHireAuditingQFilter, so one file is not counted as both
        // waiting and under approval.
        fourthQf.and(new QFilter("employapprlsatatus", "in", Arrays.asList(" ", "A", "F", "G")));
        fourthQf.and(new QFilter("filestatus", "=", AppFileStatusEnum.IN_PROCESS.getValue()));
        // The date bound is inclusive (">="), unlike the strict start bound in
        // getTobeFilterWaitedQFilter.
        if(null != startDate){
            fourthQf.and(new QFilter("enterlinktime", ">=", startDate));
        }
        // The position filter, the optional process filter and the stage conditions are returned
        // as separate array elements for the query to apply together.
        if (recruitProcId == 0) {
            return new QFilter[]{new QFilter("position", "in", positionIds), fourthQf};
        } else {
            return new QFilter[]{new QFilter("position", "in", positionIds),
                    new QFilter(POS_RECR, "=", recruitProcId), fourthQf};
        }
    }

    /**
     * Filter for candidates whose hire is under approval.
     *
     * @param isOwner whether the current user owns the positions
     * @param recruitProcId recruitment process id, 0 for all
     * @param positionIds position ids
     * @return QFilter
     */
    public static QFilter[] getHireAuditingQFilter(boolean isOwner, Long recruitProcId, LocalDate startDate, List<Long> positionIds){

        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_recrustgnew");
        // Loads the stage ids of group 1050 the same way as getWaitedHireQFilter.
        List<Long> collectId = Arrays.stream(helper.loadDynamicObjectArray(new QFilter[]{new QFilter("group.id", "=", 1050L)})).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        QFilter fourthQf = new QFilter("recrustg.id", "in", collectId);
        // B and D mark a hire under approval here, disjoint from the waiting values above.
        fourthQf.and(new QFilter("employapprlsatatus", "in", Arrays.asList("B", "D")));
        fourthQf.and(new QFilter("filestatus", "=", AppFileStatusEnum.IN_PROCESS.getValue()));
        if(null != startDate){
            fourthQf.and(new QFilter("enterlinktime", ">=", startDate));
        }
        if (recruitProcId == 0) {
            return new QFilter[]{new QFilter("position", "in", positionIds), fourthQf};
        } else {
            return new QFilter[]{new QFilter("position", "in", positionIds),
                    new QFilter(POS_RECR, "=", recruitProcId), fourthQf};
        }
    }

    /**
     * Filter for candidates waiting for employment change.
     *
     * @param isOwner whether the current user owns the positions
     * @param recruitProcId recruitment process id, 0 for all
     * @param positionIds position ids
     * @return QFilter
     */
    public static QFilter[] getWaitChangeQFilter(boolean isOwner, Long recruitProcId, LocalDate startDate, List<Long> positionIds){

        // Selects by file status TBEMP only, with no stage-group condition, unlike the hire
        // builders.
        QFilter qFilter = new QFilter("filestatus", "=", AppFileStatusEnum.TBEMP.getValue());
        if(null != startDate){
            qFilter.and(new QFilter("enterlinktime", ">=", startDate));
        }
        // Zero means no process restriction; otherwise a process equality filter is added as its
        // own element.
        if (recruitProcId == 0) {
            return new QFilter[]{new QFilter("position", "in", positionIds), qFilter};
        } else {
            return new QFilter[]{new QFilter("position", "in", positionIds),
                    new QFilter(POS_RECR, "=", recruitProcId), qFilter};
        }
    }

    /**
     * Filter for candidates in employment change.
     *
     * @param isOwner whether the current user owns the positions
     * @param recruitProcId recruitment process id, 0 for all
     * @param positionIds position ids
     * @return QFilter
     */
    public static QFilter[] getChangingQFilter(boolean isOwner, Long recruitProcId, LocalDate startDate, List<Long> positionIds){

        // The same shape as getWaitChangeQFilter, but matching file status EMPED.
        QFilter qFilter = new QFilter("filestatus", "=", AppFileStatusEnum.EMPED.getValue());
        if(null != startDate){
            qFilter.and(new QFilter("enterlinktime", ">=", startDate));
        }
        // Mirrors the array layout of the other builders: position first, optional process, then
        // the status and date conditions.
        if (recruitProcId == 0) {
            return new QFilter[]{new QFilter("position", "in", positionIds), qFilter};
        } else {
            return new QFilter[]{new QFilter("position", "in", positionIds),
                    new QFilter(POS_RECR, "=", recruitProcId), qFilter};
        }
    }


    /**
     * Converts a time range code into start and end date-time strings.
     * @param timeFilterType
     * @return
     */
    public static Map<String, String> coversTimePeriod(String timeFilterType) {

        String startTime;
        String endTime;
        // "past_one_year" means the whole previous calendar year. For example, in year Y the range
        // runs from Y-1-01-01 00:00:00 to Y-1-12-31 23:59:59.
        if ("past_one_year".equals(timeFilterType)) {
            // The year is taken from today minus one year, and fixed month, day and time text is
            // added to it.
            startTime = LocalDate.now().minusYears(1).getYear() + "-" + "01-01 00:00:00";
            endTime = LocalDate.now().minusYears(1).getYear() + "-" + "12-31 23:59:59";
        } else {

            // Any other code goes through DatePeriodEnum to a start date, and that day's start
            // time becomes the start string.
            LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeFilterType));
            startTime = DateUtils.getDayStartTime(startDate);
            // End bound is the end of the following day
            endTime = DateUtils.getDayEndTime(LocalDate.now().plusDays(1L));
        }
        // The keys "startdate" and "enddate" are the ones getTobeFilterWaitedQFilter reads before
        // it parses them.
        Map<String, String> timePeriod = new HashMap<>(2);
        timePeriod.put("startdate", startTime);
        timePeriod.put("enddate", endTime);
        return timePeriod;
    }
}
