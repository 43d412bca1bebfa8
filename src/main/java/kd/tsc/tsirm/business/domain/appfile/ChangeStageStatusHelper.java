/*
 * Records moves of application files between recruitment stages and statuses, and offers lookups
 * for stages, statuses, reasons, process steps and users. saveStageTrace does the main work. It
 * builds one trace row for each file whose stage or status changes and collects a
 * "processId,fileId" key for each. It asks ProcessInstHelper for process instance rows and stamps
 * the same in/out values onto them. It then sets the new stage and status on every passed file in
 * memory, saves the trace rows, and saves the instance rows in a separate new transaction. The two
 * public wrappers differ only in whether AppFileHelper.update is called afterwards.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.exception.TSCBizException;

/**
 * 简历阶段状态变更Helper
 */
public class ChangeStageStatusHelper {

    /**
     * Used only to log how long the trace and instance saves take, in milliseconds.
     */
    private static final Log LOG = LogFactory.getLog(ChangeStageStatusHelper.class);

    /**
     * All members are static, so instances are never needed.
     */
    private ChangeStageStatusHelper(){}

    /**
     *根据状态id查询未淘汰原因
     * */
    public static DynamicObjectCollection queryReasonCollection(long statusId){
        // Each call builds its own service helper for the status entity, and the reason entries
        // are read as a sub-collection of the status row.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("tsrbd_recrustatnew");
        QFilter filter = new QFilter("id","=",statusId);
        String queryField = "rsnselrecru.id,rsnselrecru.entryid,rsnselrecru.sel,rsnselrecru.reasonnumber";
        // Ordering by rsnselrecru.seq keeps the reasons in their configured order within each
        // status row.
        DynamicObject[] dynamicObjects = baseServiceHelper.query(queryField, filter.toArray(),"rsnselrecru.seq asc");
        // Flattens the reason entries of every matching row into one collection; an unknown status
        // id yields an empty collection.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for(DynamicObject dynamicObject : dynamicObjects){
            DynamicObjectCollection reasonCollection = dynamicObject.getDynamicObjectCollection("rsnselrecru");
            collection.addAll(reasonCollection);
        }
        return collection;
    }

    /**
     * 阶段、状态变更时新增简历阶段状态变更记录
     *
     * @param stageId    阶段
     * @param statusId   状态
     * @param reasonId   淘汰时填写的未淘汰原因id
     * @param appFiles   简历数组
     */
    public static void saveStageTrace(long stageId, long statusId, long reasonId, DynamicObject[] appFiles){
        HRBaseServiceHelper traceServiceHelper = new HRBaseServiceHelper("tsirm_appfiletrace");
        DynamicObjectCollection saveObjectCollection = new DynamicObjectCollection();
        long userId = TSCRequestContext.getUserId();
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // These three lists grow in step, so index i in each refers to the same file;
        // ProcessInstHelper relies on that pairing.
        List<Long> procIdList = new ArrayList<>(appFiles.length);
        List<Long> appFileIdList = new ArrayList<>(appFiles.length);
        List<String> processBizAppendList = new ArrayList<>(appFiles.length);
        // 流程id,简历id -> 流程实例字段参数
        Map<String,Map<String,Long>> procParamMap = new HashMap<>();
        for(DynamicObject appFileObject : appFiles){
            long oldStageId = appFileObject.getLong("recrustg.id");
            long oldStatusId = appFileObject.getLong("recrustat.id");
            //阶段、状态均未变动，不新增流转记录
            if(stageId == oldStageId && statusId == oldStatusId){
                continue;
            }
            // Holds the in/out values that are later copied onto this file's process instance row.
            Map<String, Long> paramMap = new HashMap<>();
            long appFileId = appFileObject.getLong("id");
            // An unsaved trace row; nothing is written until the batch save below.
            DynamicObject saveObject = traceServiceHelper.generateEmptyDynamicObject();
            saveObject.set("appfile",appFileId);
            // 入、出 阶段、状态、原因
            setProcRecord(stageId, statusId, reasonId, saveObject, nowTime, oldStageId, oldStatusId);
            //系统字段赋值
            setProcRecordOfSys(saveObject, userId, nowTime);
            saveObjectCollection.add(saveObject);
            // 简历的流程id
            Object procObj = appFileObject.get("recruproc");
            long procId;
            // recruproc may come back as a loaded reference object or as a bare id, depending on
            // how the file was loaded, so both shapes are handled.
            if (procObj instanceof DynamicObject) {
                procId = ((DynamicObject)procObj).getLong("id");
            } else {
                procId = (Long)procObj;
            }
            procIdList.add(procId);
            appFileIdList.add(appFileId);
            // The key format "procId,fileId" (e.g. "1001,2002") must match the string built at
            // lookup below and the comparison in ProcessInstHelper.
            processBizAppendList.add(procId + "," + appFileId);
            paramMap.put("inrecrustg", stageId);
            paramMap.put("outrecrustg", oldStageId);
            paramMap.put("inrecrustat", statusId);
            paramMap.put("outrecrustat", oldStatusId);
            paramMap.put("recrursn", reasonId);
            procParamMap.put(procId + "," + appFileId, paramMap);
        }

        //已有的流程实例复用，没有则生成
        List<DynamicObject> saveProcInstList = ProcessInstHelper
                .genProcessInst(procIdList, "tsirm_appfilemdl", appFileIdList, processBizAppendList, stageId, statusId);
        // Fills each generated instance row with the in/out values recorded for its process and
        // file, plus the same timestamp and user as the trace rows.
        saveProcInstList.forEach(saveProcInst ->{
            long bizFid = saveProcInst.getLong("bizfid");
            // A zero bizfid cannot be matched to any collected file, so such a row keeps only the
            // fields genProcessInst set.
            if(0 == bizFid){
                return;
            }
            long processId = saveProcInst.getLong("rqmtproc");
            // Rebuilds the key from rqmtproc and bizfid, e.g. process 1001 and file 2002 look up
            // "1001,2002".
            Map<String, Long> param = procParamMap.get(processId + "," + bizFid);
            if(null == param){
                return;
            }
            // Copies inrecrustg, outrecrustg, inrecrustat, outrecrustat and recrursn so the
            // instance mirrors the trace row.
            param.forEach(saveProcInst::set);
            saveProcInst.set("inctlinktime", nowTime);
            saveProcInst.set("inctstatustime", nowTime);
            saveProcInst.set("creator", userId);
            saveProcInst.set("createtime", nowTime);
            saveProcInst.set("modifier", userId);
            saveProcInst.set("modifytime", nowTime);
        });
        // 更新简历
        updateAppFileStage(stageId, statusId, appFiles);
        // Skipped when no file changed stage or status, which avoids an empty save.
        if(!saveObjectCollection.isEmpty()){
            // 新增简历阶段流转信息
            long start = System.currentTimeMillis();
            traceServiceHelper.save(saveObjectCollection);
            LOG.info("tsirm_appfiletrace save cost {}",(System.currentTimeMillis() - start));
        }
        if (!saveProcInstList.isEmpty()) {
            // requiresNew gives the instance save its own transaction, separate from the trace
            // save above; on any failure it is marked for rollback and rethrown as
            // TSCBizException.
            try (TXHandle txHandle = TX.requiresNew("saveProcInstCollection")){
                try {
                    //更新流程实例
                    long start = System.currentTimeMillis();
                    ServiceHelperCache.getHrBaseServiceHelper("tsirm_processinst")
                            .save(saveProcInstList.toArray(new DynamicObject[0]));
                    LOG.info("tsirm_processinst save cost {}",(System.currentTimeMillis() - start));
                } catch (Throwable ex) {
                    txHandle.markRollback();
                    throw new TSCBizException(ex);
                }
            }
        }
    }

    /**
     * 设置简历阶段流转记录
     * */
    private static void setProcRecord(long stageId, long statusId, long reasonId, DynamicObject saveObject, Date nowTime,
                                      long oldStageId, long oldStatusId) {
        // 入、出 阶段、状态、原因
        saveObject.set("inrecrustg", stageId);
        // The "out" values are the file's stage and status before this change.
        saveObject.set("outrecrustg", oldStageId);
        saveObject.set("inrecrustat", statusId);
        saveObject.set("outrecrustat", oldStatusId);
        saveObject.set("recrursn", reasonId);
        //记录入阶段、入状态时间
        saveObject.set("inctlinktime",nowTime);
        // Both entry times use the caller's single nowTime, so every row in one batch shares the
        // same instant.
        saveObject.set("inctstatustime",nowTime);
    }

    /**
     * 系统字段赋值
     * */
    private static void setProcRecordOfSys(DynamicObject saveObject, long userId, Date nowTime){
        // Audit fields get the same user and instant as the trace times.
        saveObject.set("creator", userId);
        saveObject.set("createtime", nowTime);
        saveObject.set("modifier", userId);
        saveObject.set("modifytime", nowTime);
    }

    /**
     * 阶段、状态变更记录并修改对应简历阶段、状态
     *
     * @param stageId    阶段
     * @param statusId   状态
     * @param reasonId   淘汰时填写的未淘汰原因id
     * @param appFiles   简历数组
     */
    public static void saveStageTraceUpdateAppFile(long stageId, long statusId, long reasonId,
                                                   DynamicObject[] appFiles) {
        // Order matters: saveStageTrace must first set the new stage and status on the files, and
        // only then are the files passed to AppFileHelper.update.
        saveStageTrace(stageId, statusId, reasonId, appFiles);
        AppFileHelper.update(appFiles);
    }

    /**
     * 阶段、状态变更记录
     *
     * @param stageId    阶段
     * @param statusId   状态
     * @param reasonId   淘汰时填写的未淘汰原因id
     * @param appFiles   简历数组
     */
    public static void saveStageTraceNoUpdateAppFile(long stageId, long statusId, long reasonId,
                                                     DynamicObject[] appFiles){
        // The files only carry the new stage and status in memory; saving them is left to the
        // caller.
        saveStageTrace(stageId, statusId, reasonId, appFiles);
    }

    /**
     * 更新简历的阶段、状态
     * */
    private static void updateAppFileStage(long stageId, long statusId, DynamicObject[] appFiles){
        // A separate now() call, so enterlinktime can differ by a few milliseconds from the trace
        // row times.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for(DynamicObject appFile : appFiles){
            appFile.set("recrustg", stageId);
            appFile.set("recrustat", statusId);
            appFile.set("enterlinktime", nowTime);
        }
    }

    /**
     * 查询公共流程的启用步骤
     * */
    public static DynamicObjectCollection queryProcessEntryStage(long processId){
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        // Reads both the step (entryentity) and the job-status sub-entries of each step.
        String queryField = "entryentity.id,entryentity.rqmtstg,entryentity.entryid,entryentity.seq,subentryentity.jobstatus,entryentity.subentryentity";
        QFilter qFilter = new QFilter("id", "=", processId);
        // Orders by step seq and then sub-entry seq, so the steps come back in process order.
        DynamicObject[] processObjects = baseServiceHelper.query(queryField, qFilter.toArray(),"entryentity.seq asc,entryentity.subentryentity.seq asc");
        DynamicObjectCollection stageCollection = new DynamicObjectCollection();
        // Only the step rows are flattened; their sub-entries stay nested inside each step.
        for(DynamicObject processObject : processObjects){
            DynamicObjectCollection entryObjectCollection = processObject.getDynamicObjectCollection("entryentity");
            stageCollection.addAll(entryObjectCollection);
        }
        return stageCollection;
    }

    /**
     * 根据用户id查询用户
     * */
    public static DynamicObject[] queryUser(List<Long> userId){
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("bos_user");
        // Loads only name and phone for the given ids, sorted by id rather than by the input list
        // order.
        QFilter qFilter = new QFilter("id", "in", userId);
        return baseServiceHelper.query("name,phone", qFilter.toArray(),"id asc");
    }

    public static DynamicObject getStageById(long stageId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recrustgnew");
        return serviceHelper.queryOne(stageId);
    }
    /**
     * Overload that loads only the listed properties instead of the full stage row.
     */
    public static DynamicObject getStageById(String selectProperties, long stageId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recrustgnew");
        return serviceHelper.queryOne(selectProperties, stageId);
    }

    public static DynamicObject getStatusById(long statusId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recrustatnew");
        return serviceHelper.queryOne(statusId);
    }
    /**
     * Same as the overload above but for a status row.
     */
    public static DynamicObject getStatusById(String selectProperties, long statusId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recrustatnew");
        return serviceHelper.queryOne(selectProperties, statusId);
    }
}
