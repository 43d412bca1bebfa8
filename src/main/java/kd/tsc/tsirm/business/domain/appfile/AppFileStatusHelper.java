/*
 * Moves application files between statuses and writes one status-change record per file into the
 * status record entity for every transition. Each public entry point first builds the records,
 * reading the file's current status where it needs the old value, then sets the new status on the
 * entities, persists them, and for some flows calls AppFileFlowLockHelper to lock, unlock or
 * archive the linked flows. Batch status changes are grouped by target status and sent through
 * ACTION_MAP, whose flows only accept files that are in the required prior status from
 * checkStatusMap. Invalidation from changeAppFileStatusByID takes a separate path that skips that
 * check, archives the flows and pushes change messages with each file's change date.
 */
package kd.tsc.tsirm.business.domain.appfile;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * @Description 应用档案状态操作助手类
 **/
public class AppFileStatusHelper {

    private AppFileStatusHelper() {

    }

    /**
     * Shared service for the status record entity, used for every batch save of records in this
     * class.
     */
    private static final HRBaseServiceHelper RECORD_HELPER =
        new HRBaseServiceHelper("tsirm_appfilestatusrectpl");


    /**
     * Maps a target status value to the status value a file must already have before
     * executeStatusFlow(List, AppFileStatusEnum) will move it. Keys and values are enum value
     * strings, not enum constants. A target with no entry, such as IN_PROCESS, accepts files in
     * any status.
     */
    private static final Map<String, String> checkStatusMap = Maps.newHashMapWithExpectedSize(4);

    /**
     * Dispatch table from target status to the checked status flow. Any status without an entry,
     * such as EXPIRED, is ignored by changeAppFileStatusByEmp.
     */
    private static final Map<AppFileStatusEnum,Consumer<List<Long>>> ACTION_MAP;

    static {
        // For example, a file reaches TBEMP only from IN_PROCESS, and both ENDEMP and INVALID
        // require EMPED.
        checkStatusMap.put(AppFileStatusEnum.TBEMP.getValue(), AppFileStatusEnum.IN_PROCESS.getValue());
        checkStatusMap.put(AppFileStatusEnum.EMPED.getValue(), AppFileStatusEnum.TBEMP.getValue());
        checkStatusMap.put(AppFileStatusEnum.ENDEMP.getValue(), AppFileStatusEnum.EMPED.getValue());
        checkStatusMap.put(AppFileStatusEnum.INVALID.getValue(), AppFileStatusEnum.EMPED.getValue());

        // An EnumMap keeps the lookup keyed directly by the enum. Each lambda fixes its target
        // status and passes the grouped id list on.
        ACTION_MAP = new EnumMap<>(AppFileStatusEnum.class);
        ACTION_MAP.put(AppFileStatusEnum.TBEMP, (Consumer<List<Long>>) ids -> executeStatusFlow(ids, AppFileStatusEnum.TBEMP));
        ACTION_MAP.put(AppFileStatusEnum.EMPED, (Consumer<List<Long>>) ids -> executeStatusFlow(ids, AppFileStatusEnum.EMPED));
        ACTION_MAP.put(AppFileStatusEnum.ENDEMP, (Consumer<List<Long>>) ids -> executeStatusFlow(ids, AppFileStatusEnum.ENDEMP));
        ACTION_MAP.put(AppFileStatusEnum.INVALID, (Consumer<List<Long>>) ids -> executeStatusFlow(ids, AppFileStatusEnum.INVALID));
        ACTION_MAP.put(AppFileStatusEnum.IN_PROCESS, (Consumer<List<Long>>) ids -> executeStatusFlow(ids, AppFileStatusEnum.IN_PROCESS));
    }

    /**
     * Operation-type codes written into the operatetype field of records built by
     * addStatusRecordByChangeOp, one per target status. A status missing here would produce a
     * record with a null operation type.
     */
    private final static Map<AppFileStatusEnum, String> changeOpNumberMap = Maps.newHashMapWithExpectedSize(6);
    static {
        changeOpNumberMap.put(AppFileStatusEnum.TBEMP,"12");
        changeOpNumberMap.put(AppFileStatusEnum.EMPED,"8");
        changeOpNumberMap.put(AppFileStatusEnum.ENDEMP,"9");
        changeOpNumberMap.put(AppFileStatusEnum.INVALID,"5");
        changeOpNumberMap.put(AppFileStatusEnum.IN_PROCESS,"17");
        changeOpNumberMap.put(AppFileStatusEnum.EXPIRED,"18");
    }

    /**
     * 功能描述：将应用档案状态更新为"已失效"
     *
     * @param appFiles
     **/
    public static void invalidAppFiles(DynamicObject[] appFiles) {
        // One timestamp is shared by all files in the batch, so their eliminate and modify times
        // match exactly.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (DynamicObject appFile : appFiles) {
            appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_INVALID);
            appFile.set("eliminatetime", nowTime);
            appFile.set("modifytime", nowTime);
            appFile.set("modifier", TSCRequestContext.getUserId());
        }
        // 更新变更数据
        AppFileHelper.update(appFiles);
        // The record is added after the update. It hard-codes the in-file status as the old status
        // instead of reading each file's previous value.
        addStatusRecordByInvalidOp(Arrays.stream(appFiles).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
    }

    /**
     * 增加应用档案状态变更记录
     *
     * @param appFileIds
     */
    public static void addStatusRecordByInvalidOp(List<Long> appFileIds) {
        // The array is sized to the id list and filled in order, so every slot is set. An empty
        // list saves an empty array.
        DynamicObject[] records = new DynamicObject[appFileIds.size()];
        int index = 0;
        for (Long appFileId : appFileIds) {
            DynamicObject recordDy = AppFileStatusHelper.generateStatusRecord(appFileId, TSCRequestContext.getUserId(),
                "5", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            // Invalidation carries no elimination reason.
            recordDy.set("reason", null);
            recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_IN);
            recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_INVALID);
            records[index] = recordDy;
            index++;
        }
        RECORD_HELPER.save(records);
    }

    /**
     * 功能描述：淘汰应用档案，将档案状态修改为"已淘汰"
     *
     * @param appFiles
     * @param type             淘汰原因类型
     * @param reasonId         淘汰原因ID
     * @param detailedReason 具体原因
     **/
    public static void eliminateAppFile(DynamicObject[] appFiles, String type, Long reasonId,
        Map<String, String> detailedReason) {
        // A single timestamp is shared across the batch, as in invalidAppFiles.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (DynamicObject dataEntity : appFiles) {
            dataEntity.set("filestatus", AppFileConstants.APP_FILE_STATUS_OUT);
            dataEntity.set("eliminatetime", nowTime);
            dataEntity.set("modifytime", nowTime);
            dataEntity.set("modifier", TSCRequestContext.getUserId());
        }
        //绑定应用档案与简历
        AppFileHelper.bindAppFileResume(appFiles);
        // 更新变更数据
        AppFileHelper.update(appFiles);
        // 状态变更记录数据
        List<Long> appFileIds = Arrays.stream(appFiles).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());
        // The files are already persisted at this point. The record type then decides which record
        // variant is written.
        addStatusRecord(appFileIds, type, reasonId, detailedReason);

        // Flow-lock handling runs only after the status and records are saved.
        AppFileFlowLockHelper.eliminateAppFiles(appFiles);
        //应用档案操作记录
        List<Long> appFileIdList = Arrays.stream(appFiles).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());
        // An operation-log entry is sent under the recruiter role name for all eliminated ids.
        AppFileOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(),
            OpDefEnum.TSIRM_ELIMINATE, appFileIdList, null);
    }

    /**
     * 功能描述：记录应用档案状态变更记录
     *
     * @param appFileIds 应用档案ID
     * @param type       淘汰原因类型
     * @param reasonId   淘汰原因ID
     * @param detailedReason   具体原因
     **/
    private static void addStatusRecord(List<Long> appFileIds, String type, Long reasonId,
        Map<String, String> detailedReason) {
        // Switching on a String throws a NullPointerException when type is null, so callers must
        // pass a non-null type. For example, type "1" writes records carrying reasonId and
        // detailedReason, while "2", "3" and "6" write transfer-style records with no reason.
        switch (type) {
            case "1":
                addStatusRecordByEliminateOp(appFileIds, reasonId, detailedReason);
                break;
            case "2":
            case "3":
            case "6":
                addStatusRecordByTransferEliminateOp(appFileIds, type);
                break;
            // Any other type writes no status record, even though the files were already
            // eliminated.
            default:
                break;
        }
    }

    /**
     * 增加应用档案状态变更记录
     *
     * @param appFileIds 应用档案ID
     * @param type       淘汰原因类型
     */
    public static void addStatusRecordByTransferEliminateOp(List<Long> appFileIds, String type) {
        DynamicObject[] records = new DynamicObject[appFileIds.size()];
        int index = 0;
        for (Long appFileId : appFileIds) {
            DynamicObject recordDy =
                AppFileStatusHelper.generateStatusRecord(appFileId, TSCRequestContext.getUserId(), type,
                    HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            recordDy.set("reason", null);
            // Only type "3" records the out-of-file status as the old status. For types "2" and
            // "6" the old status is the in-file status, and the new status is out-of-file in every
            // case.
            if ("3".equals(type)) {
                recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_OUT);
            } else {
                recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_IN);
            }
            recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_OUT);
            records[index] = recordDy;
            index++;
        }
        RECORD_HELPER.save(records);
    }

    /**
     * 增加应用档案状态变更记录
     *
     * @param appFileIds
     */
    public static void addStatusRecordByRecoverOp(List<Long> appFileIds) {
        DynamicObject[] records = new DynamicObject[appFileIds.size()];
        int index = 0;
        for (Long appFileId : appFileIds) {
            // The recovery record uses operation code "4" and a localized "system recovery" text
            // as the detailed reason instead of a reason id.
            DynamicObject recordDy = AppFileStatusHelper.generateStatusRecord(appFileId, TSCRequestContext.getUserId(),
                "4", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            //淘汰原因
            recordDy.set("reason", null);
            //具体原因
            recordDy.set("detailedreason", ResManager.loadKDString("系统恢复", "AppFileStatusHelper_0",
                    "tsc-tsrbs-business", new Object[0]));

            // Recovery is recorded as a move from out-of-file back to in-file.
            recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_OUT);
            recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_IN);
            records[index] = recordDy;
            index++;
        }
        RECORD_HELPER.save(records);
    }

    /**
     * 增加应用档案状态变更记录
     *
     * @param appFileIds 应用档案ID
     * @param reasonId   淘汰原因
     * @param detailedReason   具体原因
     */
    public static void addStatusRecordByEliminateOp(List<Long> appFileIds, Long reasonId, Map<String, String> detailedReason) {
        DynamicObject[] records = new DynamicObject[appFileIds.size()];
        int index = 0;
        for (Long appFileId : appFileIds) {
            DynamicObject recordDy = AppFileStatusHelper.generateStatusRecord(appFileId, TSCRequestContext.getUserId(), "1",
                HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            // The same reason id and detailed-reason map are applied to every file in the batch.
            recordDy.set("reason", reasonId);
            recordDy.set("detailedreason", detailedReason);
            recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_IN);
            recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_OUT);
            records[index] = recordDy;
            index++;
        }
        RECORD_HELPER.save(records);
    }

    /**
     * 生成应用档案状态变更记录(不持久化)
     *
     * @param appFileId     应用档案ID
     * @param operatorId    操作人ID
     * @param operateType   操作类型
     * @param operateTime   操作时间
     * @return 状态变更对象
     */
    public static DynamicObject generateStatusRecord(Long appFileId, Long operatorId, String operateType,
        Date operateTime) {
        // A fresh helper for the same entity as RECORD_HELPER is created on each call. The object
        // it returns is only a template, and nothing is saved here.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilestatusrectpl");
        DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
        dynamicObject.set("appFile", appFileId);
        dynamicObject.set("operator", operatorId);
        dynamicObject.set("operatetype", operateType);
        dynamicObject.set("operatetime", operateTime);
        // The creator and create time come from the current request and clock, independent of the
        // operator and operateTime arguments.
        dynamicObject.set("createtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        dynamicObject.set("creator", TSCRequestContext.getUserId());
        return dynamicObject;
    }

    /**
     * 功能描述：将应用档案实体状态重置为"在档"
     *
     * @param appFiles
     **/
    public static void revertInProcess(List<DynamicObject> appFiles) {
        // Only the in-memory status of the passed entities is changed, and only the records are
        // saved. The caller holds the changed entities.
        DynamicObject[] records = new DynamicObject[appFiles.size()];
        int index = 0;
        for (DynamicObject appFile : appFiles) {
            appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_IN);

            // Operation code "10" is used, and the old status is always recorded as TBEMP,
            // whatever the entity held before.
            DynamicObject recordDy = AppFileStatusHelper.generateStatusRecord(appFile.getLong("id"),
                TSCRequestContext.getUserId(), "10", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            recordDy.set("oldfilestatus", AppFileConstants.APP_FILE_STATUS_TBEMP);
            recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_IN);
            records[index] = recordDy;
            index++;
        }
        // 插入状态变更记录
        RECORD_HELPER.save(records);
    }

    /**
     * 功能描述：批量设置变更应用档案入职状态
     *
     * @param appFileIdList       应用档案ID集合
     * @param idDyMaps            应用档案DataEntityMap
     * @param inductionStatusList 应用档案入职状态集合
     **/
    public static void setInductionStatus(List<Long> appFileIdList, Map<Long, DynamicObject> idDyMaps,
        List<Object> inductionStatusList) {
        // The lists run in parallel. The lock list collects ids moving to TBEMP. The unlock list,
        // plus the id and number lists, collect files moving to EMPED or ENDEMP.
        List<Long> locksAppFileIds = Lists.newArrayListWithExpectedSize(appFileIdList.size());
        List<DynamicObject> unLockAppFiles = Lists.newArrayListWithExpectedSize(appFileIdList.size());

        List<Long> empedAppFileIds = Lists.newArrayListWithExpectedSize(appFileIdList.size());
        List<String> empedAppFileNumbers = Lists.newArrayListWithExpectedSize(appFileIdList.size());
        List<Long> endEmpAppFileIds = Lists.newArrayListWithExpectedSize(appFileIdList.size());
        List<String> endEmpAppFileNumbers = Lists.newArrayListWithExpectedSize(appFileIdList.size());

        List<DynamicObject> statusRecordList = Lists.newArrayListWithExpectedSize(appFileIdList.size());

        // appFileIdList and inductionStatusList are matched by index, so both must have the same
        // length. Each id with a non-null status must be found in idDyMaps.
        for (int i = 0; i < appFileIdList.size(); i++) {
            DynamicObject appFile = idDyMaps.get(appFileIdList.get(i));
            // A null induction status leaves that file untouched and produces no record.
            if (inductionStatusList.get(i) == null) {
                continue;
            }
            String inductionStatusStr = inductionStatusList.get(i).toString();
            // The status is read before any setter changes it, so the record keeps the real
            // previous status.
            String oldFileStatus = appFile.getString("filestatus");

            // A status is applied only when the file is in the matching prior state. For example,
            // "1" on a file that is not in process is silently skipped, and "2" or "3" require
            // to-be-employed.
            if ("1".equals(inductionStatusStr) && AppFileHelper.isInProcess(appFile)) {
                setTBEmpData(locksAppFileIds, statusRecordList, appFile, oldFileStatus);
            } else if ("2".equals(inductionStatusStr) && AppFileHelper.isToBeEmployed(appFile)) {
                setEmpedData(unLockAppFiles, empedAppFileIds, empedAppFileNumbers, statusRecordList, appFile,
                    oldFileStatus);
            } else if ("3".equals(inductionStatusStr) && AppFileHelper.isToBeEmployed(appFile)) {
                setEndEmpData(unLockAppFiles, endEmpAppFileIds, endEmpAppFileNumbers, statusRecordList, appFile,
                    oldFileStatus);
            }
        }
        // 批量生成应用档案状态变更记录
        RECORD_HELPER.save(statusRecordList.toArray(new DynamicObject[0]));
        // 加锁流程
        AppFileFlowLockHelper.lockAppFiles(locksAppFileIds, TSCRequestContext.getUserId());
        // 解锁流程
        AppFileFlowLockHelper.unLockEmpedAppFiles(unLockAppFiles);
        //赋值人员类型和入职时间
        AppFileHelper.setLaborTypeAndHireTime(empedAppFileIds, empedAppFileNumbers, idDyMaps);
        //赋值离职时间
        AppFileHelper.setEndEmpTime(endEmpAppFileIds, endEmpAppFileNumbers, idDyMaps);
    }

    /**
     * 功能描述：归档应用档案
     *
     * @param dataEntitys 应用档案集合
     **/
    public static void archive(DynamicObject[] dataEntitys) {
        // Records are built first so that each record reads the file's status before it is
        // overwritten below.
        AppFileStatusHelper.addStatusRecordByArchiveOp(dataEntitys);

        // Archiving reuses the invalid status value.
        for (DynamicObject dataEntity : dataEntitys) {
            dataEntity.set("filestatus", AppFileConstants.APP_FILE_STATUS_INVALID);
        }
        AppFileHelper.update(dataEntitys);

        AppFileFlowLockHelper.archiveAppFiles(dataEntitys);

    }

    /**
     * 增加应用档案状态变更记录
     *
     * @param appFileDys
     */
    public static void addStatusRecordByArchiveOp(DynamicObject[] appFileDys) {
        // The old status is taken from each entity as it stands, so this must run before the
        // status is changed.
        DynamicObject[] records = new DynamicObject[appFileDys.length];
        int index = 0;
        for (DynamicObject appFileDy : appFileDys) {
            DynamicObject recordDy =
                AppFileStatusHelper.generateStatusRecord(appFileDy.getLong("id"), TSCRequestContext.getUserId(), "11",
                    HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            //淘汰原因
            recordDy.set("reason", null);
            //操作的应用档案信息

            recordDy.set("oldfilestatus", appFileDy.getString("filestatus"));
            // The new status is the invalid status, matching what archive then sets.
            recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_INVALID);
            records[index] = recordDy;
            index++;
        }
        RECORD_HELPER.save(records);

    }

    /**
     * 功能描述：设置待入职应用档案的入职状态数据
     *
     * @param unLockAppFiles         解锁的应用档案集合
     * @param endEmpAppFileIds        离职应用档案ID集合
     * @param statusRecordList       应用档案状态变更记录集合
     * @param appFile                应用档案实体
     * @param oldFileStatus          当前入职状态
     **/
    private static void setEndEmpData(List<DynamicObject> unLockAppFiles, List<Long> endEmpAppFileIds,
        List<String> endEmpAppFileNumbers, List<DynamicObject> statusRecordList, DynamicObject appFile,
        String oldFileStatus) {
        // The status change is made in memory only. The file is queued for unlocking and its id
        // and number are queued for the end-of-employment time update.
        appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_ENDEMP);
        unLockAppFiles.add(appFile);
        DynamicObject recordDy = AppFileStatusHelper.generateStatusRecord(appFile.getLong("id"), TSCRequestContext.getUserId(),
            "9", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        // oldFileStatus was read by the caller before this setter ran, since the line above has
        // already replaced it.
        recordDy.set("oldfilestatus", oldFileStatus);
        recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_ENDEMP);
        statusRecordList.add(recordDy);
        endEmpAppFileIds.add(appFile.getLong("id"));
        endEmpAppFileNumbers.add(appFile.getString("number"));
    }

    /**
     * 功能描述：设置已入职应用档案的入职状态数据
     *
     * @param unLockAppFiles         解锁的应用档案集合
     * @param empedAppFileIds        已入职应用档案ID集合
     * @param empedAppFileNumbers    已入职应用档案编码集合
     * @param statusRecordList       应用档案状态变更记录集合
     * @param appFile                应用档案实体
     * @param oldFileStatus          当前入职状态
     **/
    private static void setEmpedData(List<DynamicObject> unLockAppFiles, List<Long> empedAppFileIds,
        List<String> empedAppFileNumbers, List<DynamicObject> statusRecordList, DynamicObject appFile,
        String oldFileStatus) {
        // The id and number are queued for setLaborTypeAndHireTime, and the entity is queued for
        // unlocking.
        appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_EMPED);
        unLockAppFiles.add(appFile);
        empedAppFileIds.add(appFile.getLong("id"));
        empedAppFileNumbers.add(appFile.getString("number"));
        DynamicObject recordDy = AppFileStatusHelper.generateStatusRecord(appFile.getLong("id"), TSCRequestContext.getUserId(),
            "8", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        recordDy.set("oldfilestatus", oldFileStatus);
        recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_EMPED);
        statusRecordList.add(recordDy);
    }

    /**
     * 功能描述：设置进行中应用档案的入职状态数据
     *
     * @param locksAppFileIds        待加锁应用档案ID集合
     * @param statusRecordList       应用档案状态变更记录集合
     * @param appFile                应用档案实体
     * @param oldFileStatus          当前入职状态
     **/
    private static void setTBEmpData(List<Long> locksAppFileIds, List<DynamicObject> statusRecordList,
        DynamicObject appFile, String oldFileStatus) {
        // Moving to TBEMP queues the id for locking, unlike the other two setters, which queue
        // files for unlocking.
        appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_TBEMP);
        locksAppFileIds.add(appFile.getLong("id"));
        DynamicObject recordDy = AppFileStatusHelper.generateStatusRecord(appFile.getLong("id"), TSCRequestContext.getUserId(),
            "7", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        recordDy.set("oldfilestatus", oldFileStatus);
        recordDy.set("newfilestatus", AppFileConstants.APP_FILE_STATUS_TBEMP);
        statusRecordList.add(recordDy);
    }

    /**
     * 功能描述：人员入职后应用档案的状态变更
     *
     **/
    public static void changeAppFileStatusByEmp(List<Map<Long, AppFileStatusEnum>> changeList) {

        // The maps are grouped by target status. For example,
        // [{101:EMPED},{102:EMPED},{103:TBEMP}] becomes {EMPED:[101,102], TBEMP:[103]}, and each
        // group is then run once. The order between groups follows HashMap iteration.
        Map<AppFileStatusEnum, List<Long>> changeMap = convert(changeList);
        changeMap.forEach((statusEnum, appFileIds) -> {
            if (appFileIds == null || appFileIds.isEmpty()) {
                return;
            }
            // A status without an action falls back to a no-op consumer, so EXPIRED requests do
            // nothing here.
            ACTION_MAP.getOrDefault(statusEnum, (Consumer<List<Long>>) ids -> {}).accept(appFileIds);
        });
    }

    /**
     * 变更应用档案状态
     * @param changeList 变更参数集合
     */
    public static void changeAppFileStatusByID(List<Map<String, Object>> changeList) {
        // Maps split into two lists. Non-invalid targets go through the checked ACTION_MAP flows,
        // and invalid targets go through the flow that archives and sends change messages.
        List<Map<Long, AppFileStatusEnum>> commonList = new ArrayList<>();
        List<Map<String, Object>> changedList = new ArrayList<>();
        changeList.forEach(map -> {
            Object fileStatusObj = map.get("filestatus");
            if (fileStatusObj == null) return;

            // filestatus must hold an AppFileStatusEnum instance, or the cast throws. The id may
            // be any object whose text parses as a long.
            AppFileStatusEnum fileStatus = (AppFileStatusEnum) fileStatusObj;
            Long appFileId = Long.valueOf(map.get("id").toString());
            // An invalid target never reaches ACTION_MAP's INVALID entry from this method, so no
            // EMPED prior-status check applies to it.
            if (AppFileStatusEnum.INVALID != fileStatus) {
                commonList.add(Collections.singletonMap(appFileId, fileStatus));
                return;
            }
            changedList.add(map);
        });
        // Each branch runs only when it has work, so an all-null or empty input does nothing.
        if (!commonList.isEmpty()) {
            changeAppFileStatusByEmp(commonList);
        }
        if (!changedList.isEmpty()) {
            executeStatusFlow(changedList);
        }
    }

    private static Map<AppFileStatusEnum, List<Long>> convert(List<Map<Long, AppFileStatusEnum>> list) {
        // Each inner map may hold several entries. A repeated id under the same status appears
        // twice in its group.
        Map<AppFileStatusEnum, List<Long>> resultMap = new HashMap<>(16);
        for (Map<Long, AppFileStatusEnum> map : list) {
            for (Map.Entry<Long, AppFileStatusEnum> entry : map.entrySet()) {
                AppFileStatusEnum statusEnum = entry.getValue();
                Long fileId = entry.getKey();
                List<Long> fileList = resultMap.computeIfAbsent(statusEnum, key -> new ArrayList<>());
                fileList.add(fileId);
            }
        }
        return resultMap;
    }

    /**
     *  失效状态流转
     */
    private static void executeStatusFlow(List<Map<String, Object>> changeList) {
        // 1.待更新档案
        List<Long> appFileIds = changeList.stream()
            .map(map -> Long.valueOf(map.get("id").toString()))
            .collect(Collectors.toList());
        // Only ids that load are processed. Ids that do not load are dropped, and no prior status
        // is checked in this flow.
        DynamicObject[] appFiles = AppFileHelper.getAppFileByIds(appFileIds);
        List<DynamicObject> successAppFiles = Arrays.stream(appFiles).collect(Collectors.toList());

        // 2.1新增流转记录
        addStatusRecordByChangeOp(successAppFiles, AppFileStatusEnum.INVALID);
        // 2.2更新档案和流程定制
        for (DynamicObject successAppFile : successAppFiles) {
            // The records above were built first, so they keep the status each file had before
            // this loop.
            successAppFile.set("filestatus", AppFileStatusEnum.INVALID.getValue());
        }
        AppFileHelper.update(successAppFiles.toArray(new DynamicObject[0]));
        // Unlike the checked flow, invalidation also archives the linked flows.
        AppFileFlowLockHelper.archiveAppFiles(successAppFiles.toArray(new DynamicObject[0]));

        //推送变更消息
        AppFileHelper.insertPersonChangeMessage(convertParam(changeList, successAppFiles));
    }

    /**
     * 参数转换
     * @param changeList 待更新入参集合
     * @param successAppFiles 待更新档案
     * @return
     */
    private static Map<DynamicObject, Date> convertParam(List<Map<String, Object>> changeList, List<DynamicObject> successAppFiles) {
        // Each loaded file is paired with the change date from its input map. Maps without a
        // changedate are skipped, so those files get no entry.
        Map<DynamicObject, Date> result = Maps.newHashMapWithExpectedSize(successAppFiles.size());
        for (Map<String, Object> map : changeList) {
            long id = Long.parseLong(map.get("id").toString());
            Object changedate = map.get("changedate");
            // changedate must be a java.util.Date when present, or the cast below throws.
            if (changedate == null) {
                continue;
            }
            Date changeDate = (Date) changedate;
            // 遍历包含id的应用档案
            for (DynamicObject appFile : successAppFiles) {
                // The primitive long is compared directly against the entity's getLong value. The
                // search is linear, giving n×m steps for n inputs and m files.
                if (appFile.getLong("id") != id) {
                    continue;
                }
                // If the same id appears in several input maps, the later change date replaces the
                // earlier one.
                result.put(appFile, changeDate);
                break;
            }
        }
        return result;
    }

    private static void executeStatusFlow(List<Long> appFileIds, AppFileStatusEnum statusEnum) {
        // For example, target ENDEMP gives a required status of EMPED, while IN_PROCESS has no
        // entry, so this is null and every loaded file passes.
        String checkStatus = checkStatusMap.get(statusEnum.getValue());
        DynamicObject[] appFiles = AppFileHelper.getAppFileByIds(appFileIds);
        // Because && binds tighter than ||, a file passes when no check applies, when its status
        // equals the required one, or, only when EMPED is required, when
        // AppFileHelper.isToBeEmployed says so. For example, ENDEMP or INVALID accepts both EMPED
        // and to-be-employed files.
        List<DynamicObject> successAppFiles = Arrays.stream(appFiles)
            .filter(dy -> checkStatus == null || checkStatus.equals(dy.getString("filestatus"))
                || AppFileStatusEnum.EMPED.getValue().equals(checkStatus) && AppFileHelper.isToBeEmployed(dy))
            .collect(Collectors.toList());

        // 2.1 流转记录新增
        addStatusRecordByChangeOp(successAppFiles, statusEnum);
        // 2.2 档案状态设置
        for (DynamicObject successAppFile : successAppFiles) {
            // Files that failed the filter are neither recorded nor updated.
            successAppFile.set("filestatus", statusEnum.getValue());
        }
        AppFileHelper.update(successAppFiles.toArray(new DynamicObject[0]));
    }

    /**
     * 增加应用档案状态变更记录
     *
     * @param appFiles 应用档案集合
     * @param statusEnum   目标变更状态
     */
    private static void addStatusRecordByChangeOp(List<DynamicObject> appFiles, AppFileStatusEnum statusEnum) {
        // The operation code is looked up from changeOpNumberMap by target status, and the old
        // status is read from the entity as it currently stands. Callers must therefore call this
        // before changing the status.
        List<DynamicObject> records = Lists.newArrayListWithExpectedSize(appFiles.size());
        for (DynamicObject appFileDy : appFiles) {
            DynamicObject recordDy =
                AppFileStatusHelper.generateStatusRecord(appFileDy.getLong("id"), TSCRequestContext.getUserId(),
                    changeOpNumberMap.get(statusEnum), HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            //淘汰原因
            recordDy.set("reason", null);
            //操作的应用档案信息
            recordDy.set("oldfilestatus", appFileDy.getString("filestatus"));
            // The new status is stored as the enum's value string, the same form the entity's
            // filestatus uses.
            recordDy.set("newfilestatus", statusEnum.getValue());
            records.add(recordDy);
        }
        RECORD_HELPER.save(records.toArray(new DynamicObject[0]));
    }

    /**
     * 根据标准简历ID查询符合状态的应用档案，并将状态变为已过期
     *
     * @param rsmIdList 标准简历ID集合
     */
    public static void expireAppFilesByStdRsmId(List<Long> rsmIdList) {
        // Only files tied to the given standard resumes that are in file, to be employed, employed
        // or ended employment are expired. Files already invalid or expired are excluded.
        QFilter qFilter = new QFilter("stdrsm", "in", rsmIdList);
        qFilter.and("filestatus", "in",
            ImmutableList.of(AppFileConstants.APP_FILE_STATUS_IN, AppFileConstants.APP_FILE_STATUS_TBEMP,
                AppFileConstants.APP_FILE_STATUS_EMPED, AppFileConstants.APP_FILE_STATUS_ENDEMP));

        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfiletpl");
        // No matching files yields an empty array, and the steps below then save and update
        // nothing.
        DynamicObject[] appFiles = helper.loadDynamicObjectArray(qFilter.toArray());
        // Records come first so that each keeps the pre-expiry status. The entity is then updated
        // through the same helper that loaded it.
        addStatusRecordByChangeOp(Arrays.asList(appFiles), AppFileStatusEnum.EXPIRED);
        for (DynamicObject appFile : appFiles) {
            appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_EXPIRED);
        }
        helper.update(appFiles);
        // Expired files also have their linked flows archived, as in the invalidation flow.
        AppFileFlowLockHelper.archiveAppFiles(appFiles);
    }

}
