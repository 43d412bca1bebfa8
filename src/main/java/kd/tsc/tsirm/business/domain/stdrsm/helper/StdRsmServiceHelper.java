/*
 * Static lookups and updates on `tsirm_stdrsm` records and a few related entities, all made
 * through `HRBaseServiceHelper` instances, some from `ServiceHelperCache` and some created per
 * call. Records are linked in two ways: `mid` groups resume records, and `sourcevid` is the value
 * that entry records store in their `stdrsm` field. The query methods filter on id, mid,
 * sourcevid, datastatus, ismerge or empid and usually load only the fields they return. The update
 * methods load full records, set fields and save them in one `update` call.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.rsm.service.CandidateSortHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

public class StdRsmServiceHelper {

    /**
     * The private constructor leaves the class usable only through its static methods.
     */
    private StdRsmServiceHelper() {
    }

    /**
     * 根据中间表主键（id、mid）获取标准简历数据
     */
    public static DynamicObject getStdRsmByMid(String entryNumber, Long stdRsmId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        DynamicObject rsm = helper.loadSingle(stdRsmId);
        // When a record's mid differs from its id, the record whose id equals that mid is loaded
        // and returned instead. For example, id 5 with mid 2 returns record 2, so the result is
        // always the record at the head of the group.
        if (rsm.getLong("id") != rsm.getLong("mid")) {
            QFilter filter = new QFilter("id", "=", rsm.getLong("mid"));
            rsm = helper.loadDynamicObject(filter);
        }
        return rsm;
    }

    /**
     * 标准简历ID获取标准简历数据
     */
    public static DynamicObject getStdRsmDy(Long stdRsmId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");

        DynamicObject stdRsmDy = null;
        // Existence is checked first, so an unknown id gets an empty generated object that carries
        // only that id rather than a load of missing data. `getEntryDys` then reads `sourcevid`
        // from whichever object comes back.
        if (existDy(stdRsmId, "tsirm_stdrsm")) {
            stdRsmDy = helper.loadSingle(stdRsmId);
        } else {
            stdRsmDy = helper.generateEmptyDynamicObject();
            stdRsmDy.set("id", stdRsmId);
        }
        return stdRsmDy;
    }

    /**
     * 根据id集合获取id集合对应标准简历的数据
     *
     * @param stdRsmIds 标准简历ID集合
     * @return 标准简历数据数组
     */
    public static DynamicObject[] getStdRsmDys(List<Long> stdRsmIds) {
        QFilter filter = new QFilter("id", "in", stdRsmIds);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");
        return helper.loadDynamicObjectArray(new QFilter[] {filter});
    }

    /**
     * 根据标准简历Id获取同一人且id不等于传参id的所有标准简历数据
     */
    public static DynamicObject[] getMidStdRsmIds(Long stdRsmId) {
        // Matches records whose mid equals the given id, except the record with that id itself;
        // only id and mid are loaded.
        QFilter filter = new QFilter("mid", "=", stdRsmId);
        QFilter fidFilter = new QFilter("id", "!=", stdRsmId);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");
        return helper.query("id" + "," + "mid", new QFilter[] {filter.and(fidFilter)});
    }

    /**
     * 根据标准简历Id获取同一人的所有标准简历数据（包含传参id本身）
     */
    public static DynamicObject[] getMidStdRsmIncludeMine(Long stdRsmId) {
        QFilter filter = new QFilter("mid", "=", stdRsmId);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");
        // Uses the same mid filter as `getMidStdRsmIds` without excluding the given id, and
        // returns the raw query result.
        return helper.queryOriginalArray("id" + "," + "mid", new QFilter[] {filter});
    }

    /**
     * @descroption 根据传过来的标准简历ID,查询对应的所有Mid对应的 按Mid分组以后的标准简历ID列表
     * @param: [stdRsmIds]
     * @return: java.util.Map<java.lang.Long,java.util.List<java.lang.Long>>
     */
    public static Map<Long, List<Long>> getMidStdRsm(List<Long> stdRsmIds) {

        // 得到入参标准简历对应的dyobject
        DynamicObject[] dys = getStdRsmDys(stdRsmIds);
        // `midList` holds the mid of each input record plus the input ids themselves, so groups
        // headed by an input id are found as well. For example, input [7] where record 7 has mid 3
        // gives [3, 7]. Duplicates can occur, and the in-filter accepts them.
        List<Long> midList = Arrays.stream(dys)
                .map(dy -> dy.getLong("mid"))
                .collect(Collectors.toList());
        midList.addAll(stdRsmIds);

        //根据 midList 查询到所有与当前简历相关的standardrms 存入Map类型 K为Mid
        QFilter filter = new QFilter("mid", "in", midList);
        // Only records with a non-zero sourcevid are kept in the result.
        filter.and("sourcevid", "!=", 0L);
        // 结果得到所有的有关联的标准简历
        DynamicObject[] rsmDys = new HRBaseServiceHelper("tsirm_stdrsm").query("id" + ","
                + "mid", new QFilter[] {filter});
        Map<Long, List<Long>> resultMap = Maps.newHashMapWithExpectedSize(midList.size());
        for (DynamicObject rsmDy : rsmDys) {
            long mid = rsmDy.getLong("mid");
            // Groups record ids under their mid. For example, rows (10, mid 3) and (11, mid 3)
            // give {3: [10, 11]}. A mid with no matching row has no key in the map.
            List<Long> list = resultMap.getOrDefault(mid, Lists.newArrayListWithCapacity(16));
            list.add(rsmDy.getLong("id"));
            resultMap.put(mid, list);
        }
        return resultMap;
    }

    public static boolean existDy(Long id, String entryNumber) {
        // The entity name is taken from the argument, and a new helper is built on every call.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entryNumber);
        return helper.isExists(id);
    }

    public static boolean isExists(QFilter[] qFilters) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        return helper.isExists(qFilters);
    }

    /**
     * 根据标准简历id获取经历动态对象entryNumber
     */
    public static DynamicObject[] getEntryDys(String entryNumber, Long stdRsmId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entryNumber);
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // Entry rows point at the resume's sourcevid in their `stdrsm` field, not at its id, so
        // the sourcevid is read first.
        Long vid = stdRsmDy.getLong("sourcevid");
        QFilter filter = new QFilter("stdrsm", "=", vid);
        return helper.loadDynamicObjectArray(new QFilter[] {filter});
    }

    /**
     * 根据日期有序变更经历数据
     */
    public static List<DynamicObject> getEntryDysOrdered(String entryNumber, Long stdRsmId) {
        DynamicObject[] entryDys = getEntryDys(entryNumber, stdRsmId);
        List<DynamicObject> entryDysOrdered = Lists.newArrayListWithCapacity(entryDys.length);
        // An empty result skips sorting and returns an empty list. Otherwise `CandidateSortHelper`
        // orders the rows by startdate, endingdate and createtime.
        if (entryDys.length > 0) {
            entryDysOrdered = CandidateSortHelper.sortExperience(entryDys, "startdate", "endingdate", "createtime");
        }
        return entryDysOrdered;
    }

    /**
     * 根据id获取未合并的标准简历动态对象ID
     * @param similarIds 标准简历动态对象ID集合
     * @return 包含标准简历动态对象ID的集合
     */
    public static List<Long> getNotMergedSimilarIds(Set<Long> similarIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        // Keeps only ids whose ismerge flag equals "0"; ids that are absent from the table drop
        // out as well.
        QFilter qFilter = new QFilter("id", "in", similarIds).and("ismerge", "=", "0");
        DynamicObject[] dys = helper.query(new QFilter[] {qFilter});
        return Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 更新当前标准简历动态对象的某一字段的值
     *
     * @param stdRsmId  标准简历ID
     * @param updateMap 更新的字段及其对应值 key:字段，value：修改字段对应的值
     */
    public static void singleUpdateCurrStdRsm(Long stdRsmId, Map<String, Object> updateMap) {

        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        // The whole record is loaded, each map entry is set as a field value, and the record is
        // saved in one update. Every key must be a field of `tsirm_stdrsm`.
        DynamicObject updateDy = helper.loadSingle(stdRsmId);
        for (Map.Entry<String, Object> entry : updateMap.entrySet()) {
            updateDy.set(entry.getKey(), entry.getValue());
        }
        helper.update(new DynamicObject[] {updateDy});
    }

    /**
     * 更新标准简历的修改时间为当前时间
     *
     * @param stdRsmId 标准简历ID
     */
    public static void updateStdRsmModifyTime(Long stdRsmId) {
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        Map<String, Object> updateMap = new HashMap<>(1);
        updateMap.put("modifytime", now);
        singleUpdateCurrStdRsm(stdRsmId, updateMap);
    }

    public static List<Long> getStdRsmSouId(List<Long> ids) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", ids);
        // Returns one sourcevid per matching record, without removing duplicates; ids that are not
        // found add nothing.
        DynamicObject[] stdResumeDos = helper.query("sourcevid", new QFilter[]{qFilter});
        return Arrays.stream(stdResumeDos).map(dy -> dy.getLong("sourcevid")).collect(Collectors.toList());
    }

    public static List<Long> getSouStdRsmMid(List<Long> souIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        // This is the reverse of `getStdRsmSouId`: it returns the mid of each record whose
        // sourcevid is in the list.
        QFilter qFilter = new QFilter("sourcevid", "in", souIds);
        DynamicObject[] stdResumeDos = helper.query("mid", new QFilter[]{qFilter});
        return Arrays.stream(stdResumeDos).map(dy -> dy.getLong("mid")).collect(Collectors.toList());
    }

    /**
     * 根据标准简历ID集合，获取删除状态的标准简历ID
     *
     * @param stdRsmIds 标准简历ID集合
     * @return 标准简历删除状态的简历ID集合
     */
    public static List<Long> getDelStdRsmId(List<Long> stdRsmIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", stdRsmIds);
        // The data-status condition is added to the same filter, so both the id condition and the
        // DELETED status must match.
        qFilter.and(new QFilter("datastatus", "=", ResumeHisDataStatusEnum.DELETED.getStatus()));
        DynamicObject[] stdRsmDelDynObj = helper.query("id", new QFilter[] {qFilter});
        return Arrays.stream(stdRsmDelDynObj).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 根据标准简历ID集合，获取黑名单状态的标准简历ID
     *
     * @param stdRsmIds 标准简历ID集合
     * @return 标准简历黑名单状态的简历ID集合
     */
    public static List<Long> getBlackListStdRsmId(List<Long> stdRsmIds) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", stdRsmIds);
        qFilter.and(new QFilter("datastatus", "=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus()));
        DynamicObject[] stdRsmBlackDynObj = helper.query("id", new QFilter[] {qFilter});
        return Arrays.stream(stdRsmBlackDynObj).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 根据数据状态获取对应的标准简历
     *
     * @param stdRsmList 标准简历ID集合
     * @param statusEnum 数据状态
     * @return 标准简历数据数组
     */
    public static DynamicObject[] getStdRsmByDataStatus(List<Object> stdRsmList, ResumeHisDataStatusEnum... statusEnum) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");
        QFilter filter = new QFilter("id", "in", stdRsmList);
        // Each enum value passed is turned into its status string, and a record matches if its
        // datastatus equals any one of them.
        List<String> status = Arrays.stream(statusEnum).map(ResumeHisDataStatusEnum::getStatus).collect(Collectors.toList());
        filter.and("datastatus", "in", status);
        return helper.loadDynamicObjectArray(new QFilter[] {filter});
    }

    /**
     * 获取标准简历关联的员工对应的附件简历数据
     *
     * @param stdRsmId 标准简历ID
     */
    public static DynamicObject getCVDy(Long stdRsmId) {
        HRBaseServiceHelper stdRsmHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");

        QFilter stdRsmFilter = new QFilter("id", "=", stdRsmId);
        DynamicObject stdRsm = stdRsmHelper.loadDynamicObject(stdRsmFilter);
        if (stdRsm == null) {
            return null;
        }

        // The lookup chain runs from resume to empid, then to the `tsirm_empcvrel` row for that
        // employee, then to the cvid in its first entry row, and finally to the `tsirm_empcv`
        // record. It returns null as soon as any step finds nothing.
        long empId = stdRsm.getLong("empid");

        HRBaseServiceHelper empCVRelHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_empcvrel");
        QFilter empCVRelFilter = new QFilter("empid", "=", empId);
        DynamicObject empCVRel = empCVRelHelper.loadDynamicObject(empCVRelFilter);
        if (empCVRel == null) {
            return null;
        }

        DynamicObjectCollection cvIdCollection = empCVRel.getDynamicObjectCollection("entryentity");
        if (cvIdCollection.isEmpty()) {
            return null;
        }

        // When the relation has several entry rows, only the first row's cvid is used.
        long cvId = cvIdCollection.get(0).getLong("cvid");

        HRBaseServiceHelper empCVHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_empcv");
        QFilter empCVFilter = new QFilter("id", "=", cvId);
        return empCVHelper.loadDynamicObject(empCVFilter);
    }

    /**
     * 根据员工ID集合查询每个员工对应的最新标准简历ID
     *
     * @param employeeIds 员工ID集合
     * @return 员工ID和标准简历ID集合
     */
    public static DynamicObject[] getStdRsmIdByEmployees(List<Long> employeeIds) {
        HRBaseServiceHelper stdRsmHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");

        // The three filters go to the query as an array, and each returned row carries only id and
        // empid.
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");

        // 根据员工ID集合查询标准简历
        QFilter employeeFilter = new QFilter("empid", "in", employeeIds);

        return stdRsmHelper.query("id,"+"empid", new QFilter[] {currentVersionFilter, dataStatusFilter, employeeFilter});
    }

    /**
     * 批量更新当前标准简历动态对象的某一字段的值
     *
     * @param stdRsmIdList 标准简历ID集合
     * @param updateMap 更新的字段及其对应值 key:字段，value：修改字段对应的值
     */
    public static void batchUpdateCurrStdRsm(List<Long> stdRsmIdList, Map<String, Object> updateMap) {

        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        DynamicObject[] stdRsmDys = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", stdRsmIdList)});
        // Every field in the map is set on every loaded record, and all records are saved in one
        // update. Ids that match no record are silently skipped.
        for (Map.Entry<String, Object> entry : updateMap.entrySet()) {
            for (DynamicObject stdRsmDy : stdRsmDys) {
                stdRsmDy.set(entry.getKey(), entry.getValue());
            }
        }
        helper.update(stdRsmDys);
    }

    /**
     * 通过标准简历ID集合查找他们的最新版本和基准版本简历
     *
     * @param stdRsmIdList 标准简历ID集合
     * @return 最新标准简历数据数组
     */
    public static DynamicObject[] getCurrentOrHistoryStdRsm(List<Long> stdRsmIdList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");

        // Matches records whose boid or whose own id is in the list, so both the listed records
        // and records pointing to them through boid are returned, with only the named fields
        // loaded.
        QFilter currentVersionFilter = new QFilter("boid", "in", stdRsmIdList);
        currentVersionFilter.or("id", "in", stdRsmIdList);
        return helper.query("boid,positionnum,position,recruchnlnm,recrustg,recrustat", new QFilter[] {currentVersionFilter});
    }

    public static void update(DynamicObject[] dynamicObjects){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        // Saves the given objects to `tsirm_stdrsm` as they are.
        helper.update(dynamicObjects);
    }

}
