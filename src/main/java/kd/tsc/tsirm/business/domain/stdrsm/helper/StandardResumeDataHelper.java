/*
 * Reads and writes standard resume records ("tsirm_stdrsm") and looks up operator users
 * ("bos_user"). Lookups go by resume id, employee id (current version only) or merge link
 * (mid/ismerge). Writes take one of three routes: a direct helper update of loaded objects,
 * ResumeService.updateStdRsmWithNoHistory, or the HRMP operation service running "save" or
 * "customsave". The talent pool methods share one pattern: query only the talentpool collection,
 * edit it in memory per resume, then issue one batch update for all fetched rows. The two static
 * helpers are shared by every method.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.entity.operate.imp.HRMPOperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListServiceHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * <strong>标准简历域-标准简历数据获取</strong>
 * </p>
 *
 */
public class StandardResumeDataHelper {

    /**
     * Used only to log query duration in queryOriginalArrayStdRsmByIds.
     */
    private static final Log logger = LogFactory.getLog(StandardResumeDataHelper.class);

    /**
     * 操作人表
     */
    private static final HRBaseServiceHelper BOS_USER_HELPER = new HRBaseServiceHelper("bos_user");

    /**
     * 标准简历表
     */
    private static HRBaseServiceHelper stdRsmServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");

    /**
     * All members are static, so the class is never instantiated.
     */
    private StandardResumeDataHelper() {
    }

    /**
     * 根据id查询
     *
     * @param id 标准简历id
     * @return 标准简历
     */
    public static DynamicObject queryOne(Long id) {

        // Loads the full object by primary key; getMasterCandidateId dereferences the result, so
        // the id must exist there.
        return stdRsmServiceHelper.loadSingle(id);
    }

    /**
     * 根据id查询
     *
     * @param stdRsmIdList 标准简历id列表
     * @return 标准简历
     */
    public static DynamicObject[] batchQuerySelectFieldsyById(List<Long> stdRsmIdList, String selectFields) {


        // selectFields is a comma-separated property list, so the returned objects carry only
        // those properties.
        QFilter qFilter = new QFilter("id", QCP.in, stdRsmIdList);

        DynamicObject[] dys = stdRsmServiceHelper.query(selectFields, new QFilter[]{qFilter});

        return dys;
    }

    /**
     * 根据标准简历id获取简历
     *
     * @param stdRsmIdList 标准简历id
     * @return 标准简历
     */
    public static DynamicObject[] queryStdRsmByIds(List<Long> stdRsmIdList) {

        // Full objects are loaded by primary key; batchQueryStdRsmToMap keys the result by each
        // object's own id.
        return stdRsmServiceHelper.loadDynamicObjectArray(stdRsmIdList.toArray());
    }

    /**
     * 根据用户id获取用户
     *
     * @param userIds 用户id
     * @return 用户
     */
    public static DynamicObject[] queryBosUserByQFilter(List<Long> userIds) {

        QFilter qFilter = new QFilter("id", QCP.in, userIds);

        // Only these five user properties are loaded.
        return BOS_USER_HELPER.query("id,name,email,phone,useropenid", qFilter.toArray());
    }

    /**
     * 根据标准简历id更新候选人跟踪时间
     *
     * @param id          标准简历id
     * @param trackTime   跟踪时间
     * @param jobStatusObj 跟踪状态
     */
    public static void updateTrackTime(long id, Date trackTime, DynamicObject jobStatusObj) {

        QFilter qFilter = new QFilter("id", QCP.equals, id);

        // The result is dereferenced without a null check, so the id must exist.
        DynamicObject stdResumeDo = stdRsmServiceHelper.loadDynamicObject(qFilter);
        // When the resume already has the same job status, only tracktime is written and no
        // history is recorded. If the resume has a status, jobStatusObj must be non-null because
        // get is called on it.
        if (stdResumeDo.getDynamicObject("jobstatus") != null && stdResumeDo.getDynamicObject("jobstatus").get("id").equals(jobStatusObj.get("id"))) {
            // 不变更跟踪状态时，不修改跟踪状态扩展信息
            Map<String, Object> updateMap = new HashMap<>(1);
            updateMap.put("tracktime", trackTime);
            ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
            // The service is initialised with the loaded resume before the update is made.
            resumeService.init(stdResumeDo);
            resumeService.updateStdRsmWithNoHistory(id, updateMap);
        } else {
            // The status changes, so the whole object goes through the "save" operation rather
            // than a field-only update.
            stdResumeDo.set("jobstatus", jobStatusObj);
            stdResumeDo.set("tracktime", trackTime);
            HRMPOperationServiceImpl service = new HRMPOperationServiceImpl("tsirm_stdrsm");
            OperateOption option = OperateOption.create();
            service.invokeOperation("save", new DynamicObject[]{stdResumeDo}, option);

            Map<String, Object> updateMap = new HashMap<>(1);
            updateMap.put("tracktime", trackTime);
            // Only tracktime is copied to the history record here; the new job status reaches
            // history only through the save operation, if at all.
            HistoryServiceHelper.singleUpdateHisStdRsm(id, updateMap);
        }
    }

    public static void updateModifyTime(List<Long> ids) {

        QFilter qFilter = new QFilter("id", QCP.in, ids);

        DynamicObject[] stdResumeDo = stdRsmServiceHelper.loadDynamicObjectArray(qFilter.toArray());

        // One timestamp is taken before the loop, so every resume in the batch gets the same
        // modifytime, written in one update.
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (int i = 0; i < stdResumeDo.length; i++) {
            stdResumeDo[i].set("modifytime", updateDate);
        }
        stdRsmServiceHelper.update(stdResumeDo);
    }


    /**
     * 更新人才库类型
     *
     * @param stdTalentPoolMap id - 人才库类型
     */
    public static void updateStdRsmTalentPool(Map<Long, List<Long>> stdTalentPoolMap) {

        // 获取需要更新的
        Set<Long> stdIdSet = stdTalentPoolMap.keySet();

        // Only the talentpool collection is selected. The rows still expose "id", which is read
        // below to key the map.
        DynamicObject[] allStdDynamics = stdRsmServiceHelper.query("talentpool.fbasedataid",
                new QFilter[]{new QFilter("id", QCP.in, stdIdSet)});

        // If no id matches, the method returns without updating.
        if (null == allStdDynamics || allStdDynamics.length == 0) {
            return;
        }

        // The merge function keeps the first object if an id appears twice.
        Map<Long, DynamicObject> map = Arrays.stream(allStdDynamics)
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamic -> dynamic, (v1, v2) -> v1));

        stdTalentPoolMap.forEach((stdId, talentPoolList) -> {
            DynamicObject dynamicObject = map.get(stdId);

            if (null == dynamicObject) {
                // Ids in the input map with no matching resume are skipped.
                return;
            }

            // 将入职人才库去除
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("talentpool");
            // Rows are collected first and removed after the walk, so the collection is not
            // modified while being iterated.
            List<DynamicObject> needRemoveList = new ArrayList<>();
            dynamicObjectCollection.forEach(dynamic -> {
                // Only rows pointing at the two ON_JOB_TP_ALLOCATED / DIMI_TP_ALLOCATED pools are
                // dropped. Other pools stay, and the given ids are then appended. addNew runs for
                // each id without a duplicate check, so an id already present gets a second row.
                boolean b = dynamic.getLong("fbasedataid.id") == TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED || dynamic.getLong("fbasedataid.id") == TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED;
                if (b) {
                    needRemoveList.add(dynamic);
                }
            });
            dynamicObjectCollection.removeAll(needRemoveList);

            // 添加
            talentPoolList.forEach(talentPool -> {
                DynamicObject row = dynamicObjectCollection.addNew();
                // fbasedataid is set from the raw Long pool id.
                row.set("fbasedataid", talentPool);
            });
        });

        // Every fetched resume is written back in one batch.
        stdRsmServiceHelper.update(allStdDynamics);
    }

    /**
     * 移除人才库类型
     *
     * @param stdTalentPoolMap id - 人才库id
     */
    public static void removeStdRsmTalentPool(Map<Long, List<Long>> stdTalentPoolMap) {

        // 获取需要更新的
        Set<Long> stdIdSet = stdTalentPoolMap.keySet();

        DynamicObject[] allStdDynamics = stdRsmServiceHelper.query("talentpool.fbasedataid",
                new QFilter[]{new QFilter("id", QCP.in, stdIdSet)});

        if (null == allStdDynamics || allStdDynamics.length == 0) {
            return;
        }

        Map<Long, DynamicObject> map = Arrays.stream(allStdDynamics)
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamic -> dynamic, (v1, v2) -> v1));

        stdTalentPoolMap.forEach((stdId, talentPoolList) -> {
            DynamicObject dynamicObject = map.get(stdId);

            if (null == dynamicObject) {
                return;
            }
            // 将指定人才库去除
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("talentpool");
            List<DynamicObject> needRemoveList = new ArrayList<>();
            dynamicObjectCollection.forEach(row -> {
                // A Long from getLong is boxed and compared with equals. Example: pools [10, 20]
                // with list [20] leaves only the row for 10.
                if (talentPoolList.contains(row.getLong("fbasedataid.id"))) {
                    needRemoveList.add(row);
                }
            });
            dynamicObjectCollection.removeAll(needRemoveList);
        });

        stdRsmServiceHelper.update(allStdDynamics);
    }

    /**
     * 移除全部人才库
     *
     * @param stdRsmIdList 标准简历id列表
     */
    public static void removeAllStdRsmTalentPool(List<Long> stdRsmIdList) {

        // 获取需要更新的
        DynamicObject[] allStdDynamics = stdRsmServiceHelper.query("talentpool.fbasedataid",
                new QFilter[]{new QFilter("id", QCP.in, stdRsmIdList)});

        if (null == allStdDynamics || allStdDynamics.length == 0) {
            return;
        }

        Arrays.stream(allStdDynamics).forEach(dynamicObject -> {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("talentpool");
            // clear empties each resume's pool collection, and the batch update persists the empty
            // collections.
            dynamicObjectCollection.clear();
        });

        stdRsmServiceHelper.update(allStdDynamics);
    }

    /**
     * 更新合并候选人数据，推荐职位数，推荐状态，人才库
     *
     * @param stdRsmIds 标准简历ids
     */
    public static void updateStdRsmMerge(List<Long> stdRsmIds) {

        // Three TalentListServiceHelper calls fill this map with field values keyed by resume id.
        // Each resume is then written separately by updateStdRsmTalent(Long, Map).
        Map<Long, Map<String, Object>> updateMaps = new HashMap<>(stdRsmIds.size());
        // 设置推荐职位数
        TalentListServiceHelper.getInstance().setPositionNumData(updateMaps, stdRsmIds);

        // 推荐状态
        TalentListServiceHelper.getInstance().setRecStatus(updateMaps, stdRsmIds);

        // 设置人才库
        TalentListServiceHelper.getInstance().setTalentPoolNumData(updateMaps, stdRsmIds);

        for (Long stdRsmId : stdRsmIds) {
            // Each id is passed its own map. A jobstatus entry in that map triggers the save
            // route, and any other keys go through ResumeService.
            updateStdRsmTalent(stdRsmId, updateMaps.get(stdRsmId));
        }
    }

    /**
     * 更新人才库数据
     *
     * @param stdRsmIds 标准简历 ids
     */
    public static void updateStdRsmTalentPool(List<Long> stdRsmIds) {

        Map<Long, Map<String, Object>> updateMaps = new HashMap<>(stdRsmIds.size());
        // 人才库
        TalentListServiceHelper.getInstance().setTalentPoolNumData(updateMaps, stdRsmIds);

        for (Long stdRsmId : stdRsmIds) {
            // This relies on setTalentPoolNumData putting an entry for every id; empty maps are
            // skipped so no update is issued for them.
            if (!updateMaps.get(stdRsmId).isEmpty()){
                updateStdRsmTalent(stdRsmId, updateMaps.get(stdRsmId));
            }
        }

    }

    /**
     * 更新标准简历人才数据
     *
     * @param stdRsmId  标准简历ID
     * @param updateMap 需要更新的值
     */
    public static void updateStdRsmTalent(Long stdRsmId, Map<String, Object> updateMap) {

        // A non-null jobstatus selects the save route. On that route, every other key in updateMap
        // is ignored; only jobstatus is applied.
        if (updateMap.get("jobstatus") != null) {
            QFilter qFilter = new QFilter("id", QCP.equals, stdRsmId);
            DynamicObject stdResumeDo = stdRsmServiceHelper.loadDynamicObject(qFilter);

            // If the resume is linked to another one by mid, the status is changed on that master
            // resume instead.
            long mid = stdResumeDo.getLong("mid");
            if (stdRsmId != mid) {
                stdResumeDo = stdRsmServiceHelper.loadSingle(mid);
            }
            DynamicObject jobStatusDo = stdResumeDo.getDynamicObject("jobstatus");
            // A missing current status counts as id 0.
            Long jobStatusId = Optional.ofNullable(jobStatusDo).map(jvalue -> jvalue.getLong("id")).orElse(0L);
            Object jobStatusIdNew = updateMap.get("jobstatus");
            // Both sides are compared as strings, so a String "5" and a Long 5 match. Example: map
            // "5", current 5 gives "5" equals "5", so no save happens.
            if (!StringUtils.equals(String.valueOf(jobStatusIdNew), String.valueOf(jobStatusId))) {
                Object jobStatus = updateMap.get("jobstatus");
                // A String value is parsed as an id and loaded from "tsrbd_jobstatus". Any other
                // value is set as given.
                if (jobStatus instanceof String) {
                    HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_jobstatus");
                    stdResumeDo.set("jobstatus", helper.loadSingle(Long.valueOf(jobStatus.toString())));
                } else {
                    stdResumeDo.set("jobstatus", jobStatus);
                }

                HRMPOperationServiceImpl service = new HRMPOperationServiceImpl("tsirm_stdrsm");
                OperateOption option = OperateOption.create();
                // The change is persisted through the "customsave" operation on the chosen resume.
                service.invokeOperation("customsave", new DynamicObject[]{stdResumeDo}, option);
            }
        } else {

            // Without a job status, all keys in updateMap are written directly and no history is
            // kept.
            ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
            resumeService.updateStdRsmWithNoHistory(stdRsmId, updateMap);
        }

    }

    /**
     * 更新标准简历人才数据
     * 备注：直接更新历史表
     *
     * @param stdRsmId  标准简历ID
     * @param updateMap 需要更新的值
     */
    public static void updateStdRsmTalent(List<Long> stdRsmId, Map<String, Object> updateMap) {

        // The helper is created per call; rows are matched on boid, not id, so every row whose
        // boid is in the list is updated.
        HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");

        QFilter filter = new QFilter("boid", QCP.in, stdRsmId);
        Set<String> fields = updateMap.keySet();
        // The map keys become the select list, so only the properties being set are loaded.
        // Example: keys {activationtime, activationmode} give "activationtime,activationmode".
        String selectFields = Joiner.on(",").join(fields);
        DynamicObject[] updateDys = hisServiceHelper.query(selectFields, new QFilter[]{filter});
        for (DynamicObject updateDy : updateDys) {
            for (Map.Entry<String, Object> entry : updateMap.entrySet()) {
                // The same values are applied to every matched row, and then one batch update is
                // issued.
                updateDy.set(entry.getKey(), entry.getValue());
            }
        }
        hisServiceHelper.update(updateDys);

    }

    /**
     * Returns the ids of resumes flagged ismerge whose mid is in the given list. The result is an
     * empty list when none match.
     */
    public static List<Long> getMergeStdIds(List<Long> id) {
        List<Long> stdIds = new ArrayList<>(16);

        QFilter qFilter = new QFilter("mid", QCP.in, id);
        qFilter.and(new QFilter("ismerge", "=", "1"));
        DynamicObject[] stdResumeDos = stdRsmServiceHelper.query("id", new QFilter[]{qFilter});
        if (stdResumeDos.length > 0) {
            for (DynamicObject dynObj : stdResumeDos) {
                stdIds.add(dynObj.getLong("id"));
            }
        }

        return stdIds;
    }

    /**
     * Returns mid for a merged resume and the resume's own id otherwise.
     */
    public static Long getMasterCandidateId(Long stdRsmId) {
        DynamicObject stdRsmDy = queryOne(stdRsmId);
        boolean isMerge = stdRsmDy.getBoolean("ismerge");
        Long masterCandidateId = stdRsmId;
        // The primitive is autoboxed through Boolean.valueOf, which returns the cached
        // Boolean.TRUE, so the reference comparison works.
        if (Boolean.TRUE == isMerge) {
            masterCandidateId = stdRsmDy.getLong("mid");
        }
        return masterCandidateId;
    }

    /**
     * 批量获取标准简历并放入map
     *
     * @param stdRsmIdList 标准简历id列表
     */
    public static Map<Long, DynamicObject> batchQueryStdRsmToMap(List<Long> stdRsmIdList) {
        DynamicObject[] stdRsms = queryStdRsmByIds(stdRsmIdList);
        // Ids that were not loaded are simply absent from the map.
        Map<Long, DynamicObject> stdRsmMap = Maps.newHashMapWithExpectedSize(stdRsmIdList.size());
        for (DynamicObject stdRsm : stdRsms) {
            stdRsmMap.put(stdRsm.getLong("id"), stdRsm);
        }

        return stdRsmMap;
    }

    /**
     * 根据最高学历更新标准简历
     *
     * @param stdRsmId    标准简历id
     * @param highestEdu 最高学历对象
     */
    public static void updateStdRsmByHighestEdu(long stdRsmId, DynamicObject highestEdu) {
        HashMap<String, Object> updateParamMap = Maps.newHashMapWithExpectedSize(4);
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

        // A null record clears all four education fields. stdrsmupdtime is stamped in both cases.
        if (highestEdu != null) {
            // Each reference field is stored as its id, or null when it is unset.
            Long education = highestEdu.getDynamicObject("education") != null ? highestEdu.getDynamicObject("education").getLong("id") : null;
            Long school = highestEdu.getDynamicObject("schoolname") != null ? highestEdu.getDynamicObject("schoolname").getLong("id") : null;
            Long educationForm = highestEdu.getDynamicObject("educationform") != null ? highestEdu.getDynamicObject("educationform").getLong("id") : null;
            String specialtyName = highestEdu.getString("specialtyname");

            updateParamMap.put("highesteducation", education);
            updateParamMap.put("highesteduschool", school);
            updateParamMap.put("educationform", educationForm);
            updateParamMap.put("highestspecialty", specialtyName);
            updateParamMap.put("stdrsmupdtime", updateDate);

        } else {
            updateParamMap.put("highesteducation", null);
            updateParamMap.put("highesteduschool", null);
            updateParamMap.put("educationform", null);
            updateParamMap.put("highestspecialty", null);
            updateParamMap.put("stdrsmupdtime", updateDate);
        }

        // No jobstatus key is present, so this goes through ResumeService without history.
        updateStdRsmTalent(stdRsmId, updateParamMap);
    }

    /**
     * 根据最新工作经历更新标准简历
     *
     * @param stdRsmId       标准简历ID
     * @param recentWorkExp 最新工作经历
     */
    public static void updateStdRsmByRecentWorkExp(long stdRsmId, DynamicObject recentWorkExp) {

        HashMap<String, Object> updateParamMap = Maps.newHashMapWithExpectedSize(4);
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

        // A null record clears the four work fields. stdrsmupdtime is always stamped.
        if (recentWorkExp != null) {
            Long posCat = recentWorkExp.getDynamicObject("poscat") != null ? recentWorkExp.getDynamicObject("poscat").getLong("id") : null;
            String positionName = recentWorkExp.getString("positionname");
            String companyName = recentWorkExp.getString("companyname");
            Long industryType = recentWorkExp.getDynamicObject("industrytype") != null ? recentWorkExp.getDynamicObject("industrytype").getLong("id") : null;

            updateParamMap.put("poscat", posCat);
            updateParamMap.put("recentposition", positionName);
            updateParamMap.put("recentcompany", companyName);
            updateParamMap.put("industrytype", industryType);
            updateParamMap.put("stdrsmupdtime", updateDate);
        } else {
            updateParamMap.put("poscat", null);
            updateParamMap.put("recentposition", null);
            updateParamMap.put("recentcompany", null);
            updateParamMap.put("industrytype", null);
            updateParamMap.put("stdrsmupdtime", updateDate);
        }

        // No jobstatus key is present, so the write goes through ResumeService without history.
        updateStdRsmTalent(stdRsmId, updateParamMap);
    }

    /**
     * 更新标准简历激活信息
     *
     * @param actionId  操作id
     * @param stdRsmIds 标准简历ids
     */
    public static void updateStdRsmActivationInfo(String actionId, List<Long> stdRsmIds) {
        for (Long stdRsmId : stdRsmIds) {
            // A fresh timestamp is taken per resume, so the times in a batch can differ slightly.
            Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            Map<String, Object> updateMap = new HashMap<>(2);

            // Switching on a null actionId throws NullPointerException. Unknown actions leave
            // every resume unchanged.
            switch (actionId) {
                case "btn_invite":
                    // activationmode stores the base data id of the matching CfgMsgScenes value.
                    updateMap.put("activationmode", CfgMsgScenes.TALENT_UPDATE_RESUME.getBaseDataId());
                    updateMap.put("activationtime", updateDate);
                    updateStdRsmTalent(stdRsmId, updateMap);
                    break;
                case "btn_invitedelivery":
                    updateMap.put("activationmode", CfgMsgScenes.TALENT_DELIVER_RESUME.getBaseDataId());
                    updateMap.put("activationtime", updateDate);
                    updateStdRsmTalent(stdRsmId, updateMap);
                    break;
                default:

            }
        }
    }

    /**
     * 批量获取最新标准简历版本
     *
     * @param empIdList 人员id
     */
    public static List<Long> batchQueryStdRsmByEmpId(List<Long> empIdList) {
        // Returns the ids of current-version resumes for the given employees, or an empty list if
        // none match.
        List<Long> stdRsmIdList = new ArrayList<>(empIdList.size());

        QFilter qFilter = new QFilter("empid", QCP.in, empIdList);
        // iscurrentversion "1" restricts each employee to the current resume version.
        qFilter.and("iscurrentversion", QCP.equals, "1");

        DynamicObject[] stdRsmDys = stdRsmServiceHelper.query(new QFilter[]{qFilter});
        if (ObjectUtils.isNotEmpty(stdRsmDys)) {
            stdRsmIdList = Arrays.stream(stdRsmDys).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        }
        return stdRsmIdList;
    }

    /**
     * 根据人员id获取最新标准简历
     *
     * @param empId 人员id
     */
    public static DynamicObject queryStdRsmByEmpId(Long empId) {
        QFilter filter = new QFilter("empid", QCP.equals,empId);
        filter.and("iscurrentversion", QCP.equals, "1");
        // Loads the current-version resume of one employee.
        return stdRsmServiceHelper.loadDynamicObject(filter);
    }

    public static DynamicObject[] batchQueryStdRsmDyByEmpId(List<Long> empIdList){
        QFilter filter = new QFilter("empid",QCP.in,empIdList);
        filter.and("iscurrentversion",QCP.equals,"1");
        // Same filter as batchQueryStdRsmByEmpId, but returns full objects instead of ids.
        return stdRsmServiceHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 获取标准简历的原生对象
     *
     * @param stdRsmIdList 标准简历ID列表
     * @return {@link DynamicObject[]} 标准简历列表
     */
    public static DynamicObject[] queryOriginalArrayStdRsmByIds(String selectFields, List<Long> stdRsmIdList) {
        // The elapsed milliseconds of the query are logged at info level.
        long sTime = System.currentTimeMillis();
        DynamicObject[] dynamicObjects = stdRsmServiceHelper.queryOriginalArray(selectFields, new QFilter[]{new QFilter("id", QCP.in, stdRsmIdList)});
        long eTime = System.currentTimeMillis();
        logger.info("StandardResumeDataHelper.queryOriginalArrayStdRsmByIds.duration->{}", eTime - sTime);
        return dynamicObjects;
    }



}
