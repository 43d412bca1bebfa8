/*
 * Creates, deletes, transfers and merges reserve records in the "tsirm_reservere" entity, where
 * each record links one candidate (stdrsm) to one talent pool, and builds the user-facing result
 * messages for these operations. Most write paths build records in memory, persist them with a
 * save operation or a direct save, and then ask StandardResumeDataHelper to refresh the
 * candidate's talent-pool fields and modify time. transferTalentPool and the candidate/pool
 * overload of saveReserveRecord do their work inside a TX.required transaction, and
 * transferTalentPool reuses removeReserveRecord and the id-list saveReserveRecord. Recommending
 * candidates to positions goes through RsmApiService, and showFailPosition turns the failures it
 * reports into a TalentPoolFallMessage.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmRecommend;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmApiService;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.CollectionUtils;

/**
 * 人才库列表服务
 * @description 人才库列表服务
 */
public class TalentListFunService {

    /**
     * Shared logger for every static method below; error paths log here before rolling back and
     * rethrowing.
     */
    private static final Log logger =
            LogFactory.getLog(TalentListFunService.class);

    /**
     * 保存备库记录
     * @param talentPoolIds 人才库ids
     * @param candidateIds 候选人ids
     */
    public static DynamicObject[] saveReserveRecord(List<Long> talentPoolIds, List<Long> candidateIds) {
        //一个人选要备库在对应的多个人才库中;
        int totalCount = talentPoolIds.size() * candidateIds.size();
        // Builds the full cross product in memory without saving it, one record per (talent pool,
        // candidate) pair; for 2 pools and 3 candidates, totalCount is 6. Only pools that this
        // query returns get records, so the returned array can be shorter than totalCount.
        DynamicObject[] talentPoolDtArrays = TalentPoolFunHelper.queryTalentPoolDtArrays(talentPoolIds);
        List<DynamicObject> reserveDtList = new ArrayList<>(totalCount);

        // Used only as a factory for empty records and as the entity name for id generation;
        // nothing is written here, so callers must persist the result themselves.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");

        // 批量生成备库记录Id
        long[] reserveIds = ORM.create().genLongIds(serviceHelper.getEntityName(), totalCount);
        // Cursor into reserveIds, advanced once per record, so ids are used in the order
        // pool-major, candidate-minor.
        int reserveIdIndex = 0;
        //所有的人才库;
        for (DynamicObject talentPoolDt : talentPoolDtArrays) {
            //每一个人才库下备库所有候选人
            for (Long candidateId : candidateIds) {
                DynamicObject reserveRecordDt = serviceHelper.generateEmptyDynamicObject();
                // The timestamp is taken per record, so records in one batch can differ slightly
                // in createtime, modifytime and reservetime.
                Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
                reserveRecordDt.set("id", reserveIds[reserveIdIndex]);
                reserveRecordDt.set("creator", TSCRequestContext.getUserId());
                reserveRecordDt.set("createtime", nowTime);
                reserveRecordDt.set("modifier", TSCRequestContext.getUserId());
                reserveRecordDt.set("modifytime", nowTime);
                reserveRecordDt.set("reserveper", TSCRequestContext.getUserId());
                reserveRecordDt.set("reservetime", nowTime);
                // The pool is set as the loaded object and the candidate as a bare id;
                // transferTalentPool later reads the pool's "name" from this object to build its
                // duplicate-reserve message.
                reserveRecordDt.set("talentpool", talentPoolDt);
                reserveRecordDt.set("stdrsm", candidateId);
                reserveDtList.add(reserveRecordDt);
                reserveIdIndex = reserveIdIndex + 1;
            }
        }
        // An unsaved array whose records already carry ids; transferTalentPool passes it to
        // SaveServiceHelper.saveOperate.
        return reserveDtList.toArray(new DynamicObject[0]);
    }

    /**
     * 成功的回显
     * @return 成功提示消息
     */
    public static String returnSaveResult() {
        // Returns the success message as JSON with flag true and only a title, so the caller can
        // send it to the client unchanged.
        TalentPoolFallMessage talentPoolFallMessage = new TalentPoolFallMessage();
        talentPoolFallMessage.setFlag(true);
        talentPoolFallMessage.setTitleMsg(ResManager.loadKDString("候选人储备成功。",
                "TALENTLIST_0", "tsc-tsirm-formplugin"));
        return SerializationUtils.toJsonString(talentPoolFallMessage);
    }

    /**
     * 移除人才库: 删除储备记录
     *
     * @param oldTalentPoolIds 原人才库ids
     * @param candidateIds 候选人ids
     * @return 被删除的备库记录
     */
    public static DynamicObject[] removeReserveRecord(List<Long> oldTalentPoolIds, List<Long> candidateIds) {
        //保留源ids
        List<Long> talentPoolIds = new ArrayList<>();
        // Collections.copy needs the destination to already be at least as long as the source, so
        // the list is first padded with one null per source id and then overwritten.
        CollectionUtils.addAll(talentPoolIds, new Object[oldTalentPoolIds.size()]);
        Collections.copy(talentPoolIds, oldTalentPoolIds);

        // This filter is used again below for the merged-candidate query, so both deletions are
        // limited to the same pools.
        QFilter talentPoolIdsFilter = new QFilter("talentpool", "in", talentPoolIds);
        QFilter candidateIdsFilter = new QFilter("stdrsm", "in", candidateIds);
        //人才库备库
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        // "talentpool" and "stdrsm" are loaded because transferTalentPool checks whether this
        // array is empty and passes its length through, and the array is returned to the caller.
        DynamicObject[] reserveRecordDtArrays = serviceHelper.query("id, talentpool, stdrsm", new QFilter[] {talentPoolIdsFilter, candidateIdsFilter});
        List<Long> reserveRecordIds = new ArrayList<>(reserveRecordDtArrays.length);
        for (DynamicObject reserveRecordDtDt : reserveRecordDtArrays) {
            reserveRecordIds.add(reserveRecordDtDt.getLong("id"));
        }
        // Records are deleted by id right after the query; if the query returned nothing, an empty
        // id array is passed.
        serviceHelper.delete(reserveRecordIds.toArray());
        // Candidates merged with the given ones are looked up by StandardResumeDataHelper, and
        // their records in the same pools are deleted too. They are not part of the returned array
        // and do not affect the length check below.
        List<Long> mergeIds = StandardResumeDataHelper.getMergeStdIds(candidateIds);
        QFilter mergeIdsFilter = new QFilter("stdrsm", "in", mergeIds);
        HRBaseServiceHelper mergeHelper = new HRBaseServiceHelper("tsirm_reservere");
        DynamicObject[] mergeRecordDtArrays = mergeHelper.query("id", new QFilter[] {talentPoolIdsFilter, mergeIdsFilter});
        List<Long> mergeRecordIds = new ArrayList<>(mergeRecordDtArrays.length);
        for (DynamicObject mergeDt : mergeRecordDtArrays){
            mergeRecordIds.add(mergeDt.getLong("id"));
        }
        mergeHelper.delete(mergeRecordIds.toArray());
        // The talent-pool fields on the candidates are cleared only when at least one direct
        // record was deleted. Deleting only merged records skips this step, but the
        // updateStdRsmTalentPool call that follows still runs.
        if (reserveRecordDtArrays.length > 0){
            // 备库记录变动，人才库/人员同步删除人才库字段
            Map<Long, List<Long>> stdTalentPoolMap = Maps.newHashMapWithExpectedSize(candidateIds.size());
            // Every candidate is mapped to the same list from the caller. The padded copy is used
            // only for the filters, so this map shares the caller's list.
            candidateIds.forEach(candidateId -> stdTalentPoolMap.put(candidateId, oldTalentPoolIds));
            StandardResumeDataHelper.removeStdRsmTalentPool(stdTalentPoolMap);
        }
        // 更新所在人才库
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        // Only the directly matched records are returned; an empty array tells transferTalentPool
        // that nothing was there to move.
        return reserveRecordDtArrays;
    }

    /**
     * 人才库转库
     *
     * @param candidateIds 候选人Ids
     * @param oldTalentPoolIds 原人才库Ids
     * @param talentPoolIds 目标人才库ids
     * @param view 视图
     */
    public static void transferTalentPool(List<Long> candidateIds, List<Long> oldTalentPoolIds, List<Long> talentPoolIds, IFormView view) {
        // Everything up to the first return or the end of the try block runs in one required
        // transaction. Each failure path calls markRollback before leaving, so the earlier delete
        // is undone when the new records cannot be saved.
        TXHandle tx = TX.required();
        try {
            //删除原有备库记录
            DynamicObject[] reserveRecordDtArrays = removeReserveRecord(oldTalentPoolIds, candidateIds);
            // With no records deleted, the candidates are no longer reserved in the source pools,
            // so the transfer stops with an error and rolls back before anything is added.
            if (0 == reserveRecordDtArrays.length) {
                view.showErrorNotification(ResManager.loadKDString("转库失败，数据已不存在或已删除。",
                        "TalentListFunService_8", "tsc-tsirm-formplugin"));
                tx.markRollback();
                return;
            }
            //将候选人储备到目标人才库下
            DynamicObject[] addReserveDtArrays = saveReserveRecord(talentPoolIds, candidateIds);
            //新增备库记录
            String formId = (String)view.getParentView().getFormShowParameter().getCustomParam("formId");
            // The formId read from the parent view's show parameter is passed as an operation
            // variable, so the "save" operation's plugins can tell which list started the
            // transfer. A missing parent view would throw here and reach the catch block.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("formId", formId);
            // The records go through the full "save" operation and its validators rather than a
            // direct save, which is how the duplicate-reserve and dismissed-employee cases below
            // are detected.
            OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere", addReserveDtArrays, operateOption);
            // Only validation errors are counted; when at least one exists, the whole batch is
            // treated as failed and rolled back.
            int errorCount = addOperationResult.getValidateResult().errorSize();
            if (errorCount > 0) {
                // Only the first error message is inspected; it is compared with the localized
                // dismissed-employee text to choose between the two notifications.
                String errorMessage = addOperationResult.getAllErrorOrValidateInfo().get(0).getMessage();
                String dimiMessage = ResManager.loadKDString("该员工已离职，操作失败。", "TalentListFunService_15", "tsc-tsirm-business");
                if (dimiMessage.equals(errorMessage)) {
                    view.showErrorNotification(dimiMessage);
                } else {
                    // The duplicate message names the pool of the first new record, which with
                    // several target pools may not be the pool that actually failed.
                    String talentPoolName = addReserveDtArrays[0].getDynamicObject("talentpool").getString("name");
                    view.showErrorNotification(String.format(Locale.ROOT, ResManager.loadKDString("候选人已储备在%s下，不允许重复储备。",
                            "TalentListFunService_9", "tsc-tsirm-business"), talentPoolName));
                }
                // Rolls back both the deletion and any partial save; the finally block then closes
                // the transaction and refreshes the view.
                tx.markRollback();
                return;
            }

            // 更新修改时间
            StandardResumeDataHelper.updateModifyTime(candidateIds);

            // 更新候选人表人才库字段
            StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);

            view.showSuccessNotification(ResManager.loadKDString("转库成功。",
                    "ReserveReListPlugin_3", "tsc-tsirm-formplugin"));
            // 操作记录: 转库
            TalentPoolOperateRecordService.getInstance().transferOpRecord(addReserveDtArrays, oldTalentPoolIds);
        } catch (Exception e) {
            // Any runtime exception is logged, the transaction is marked for rollback, and the
            // exception is rethrown to the caller.
            logger.error("TalentListFunService.transferTalentpool.error", e);
            tx.markRollback();
            throw e;
        } finally {
            // Runs on every exit, including both early returns, so the transaction is always
            // closed and the list is redrawn and refreshed whatever the outcome.
            tx.close();
            //刷新列表
            view.updateView();
            view.invokeOperation("refresh");
        }

    }

    /**
     * 将尚无备库记录的候选人保存到指定的未分类人才库。
     * @param candidateIds 候选人ids
     * @param allocatedTPId 未分类人才库id
     */
    public static void saveCandidate2UnClassFy(List<Long> candidateIds, Long allocatedTPId) {
        // Only the first candidate is checked for existing records. If it has any, the method
        // returns for the whole list; if it has none, every candidate in the list gets a record.
        // An empty list throws IndexOutOfBoundsException.
        HRBaseServiceHelper queryHelper = new HRBaseServiceHelper("tsirm_reservere");
        QFilter candidateIdFilter = new QFilter("stdrsm", "=", candidateIds.get(0));
        DynamicObject[] candidateDtArray = queryHelper.query(new QFilter[]{candidateIdFilter});
        if (candidateDtArray.length > 0) {
            return;
        }

        List<Long> talentPoolIds = new ArrayList<>(1);
        talentPoolIds.add(allocatedTPId);

        // The formId variable tells the save operation which list the records come from: the
        // dismissed-employee form when the target is DIMI_TP_ALLOCATED, otherwise the on-job form.
        String formId = "tsirm_stdrsm_onjob";
        if (TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED.equals(allocatedTPId)) {
            formId = "tsirm_stdrsm_dimi";
        }

        // One record per candidate in the single target pool, saved through the full "save"
        // operation.
        DynamicObject[] unClassFyDtArrays = saveReserveRecord(talentPoolIds, candidateIds);
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("formId", formId);
        //新增备库记录
        OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere", unClassFyDtArrays, operateOption);
        // The operation result is only logged; validation failures do not stop the modify-time and
        // talent-pool updates that follow, and no transaction wraps these steps.
        logger.info("talentListFuncService.saveCandidate2UnClassFy.addOperationResult[{}]", addOperationResult);
        // 更新最近修改时间
        StandardResumeDataHelper.updateModifyTime(candidateIds);
        // 更新候选人表人才库字段
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
    }

    /**
     * 合并人员，重新备库
     *
     * @param mergeFrom mergeFrom
     * @param mergeTo  mergeTo
     */
    public static void updateReserveRecord(DynamicObject mergeFrom, DynamicObject mergeTo) {
        // Set once at least one record from mergeFrom is copied to mergeTo; it controls whether
        // mergeTo's "1010" records are deleted at the end.
        boolean flag = false;
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        // Loads the talent pools of the person being merged away; with no records there, nothing
        // changes.
        QFilter filter = new QFilter("stdrsm", "in", mergeFrom.getLong("id"));
        DynamicObject[] reserveDtArrays = serviceHelper.query("talentpool", new QFilter[] {filter});
        if (HRArrayUtils.isEmpty(reserveDtArrays)) {
            return;
        }
        HRBaseServiceHelper serviceMainHelper = new HRBaseServiceHelper("tsirm_reservere");
        QFilter mainFilter = new QFilter("stdrsm", "in", mergeTo.getLong("id"));
        // If mergeTo has no records of its own, the method also returns without copying or
        // deleting anything, so both sides must already be reserved somewhere.
        DynamicObject[] reserveMainDtArrays = serviceMainHelper.query("talentpool", new QFilter[] {mainFilter});
        if (HRArrayUtils.isEmpty(reserveMainDtArrays)) {
            return;
        }
        DynamicObject[] saveDtArrays = new DynamicObject[reserveDtArrays.length];

        // 批量生成备库记录Id
        long[] reserveIds = ORM.create().genLongIds(serviceHelper.getEntityName(), reserveDtArrays.length);
        int rowIndex = 0;
        for (DynamicObject reserveDt : reserveDtArrays) {
            // Source records whose pool masterid is "1010" are not copied; every other pool gets a
            // fresh record pointing at mergeTo. This comparison calls toString on masterid, so
            // each record's pool must have a non-null masterid.
            if (!"1010".equals(reserveDt.getDynamicObject("talentpool").get("masterid").toString())) {
                DynamicObject reserveRecordDt = serviceHelper.generateEmptyDynamicObject();
                Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
                reserveRecordDt.set("id", reserveIds[rowIndex]);
                reserveRecordDt.set("creator", TSCRequestContext.getUserId());
                reserveRecordDt.set("createtime", nowTime);
                reserveRecordDt.set("modifier", TSCRequestContext.getUserId());
                reserveRecordDt.set("modifytime", nowTime);
                reserveRecordDt.set("reserveper", TSCRequestContext.getUserId());
                reserveRecordDt.set("reservetime", nowTime);
                reserveRecordDt.set("talentpool", reserveDt.getDynamicObject("talentpool"));
                // The new record points at the mergeTo object itself, and the pool is reused from
                // the source record, so the pool membership moves across.
                reserveRecordDt.set("stdrsm", mergeTo);
                saveDtArrays[rowIndex] = reserveRecordDt;
                flag = true;
            }
            rowIndex = rowIndex + 1;
        }
        // Removes the null slots left by skipped "1010" rows so that only built records reach the
        // save operation.
        saveDtArrays = Arrays.stream(saveDtArrays).filter(dt -> dt != null).toArray(DynamicObject[]::new);
        if (saveDtArrays.length != 0) {
            // Saved with a default OperateOption, so no formId variable is passed, unlike the
            // other save paths; the result is handed to the operation-record service for the
            // reserve log.
            OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere", saveDtArrays, OperateOption.create());
            //自动操作记录: 储备申请
            TalentPoolOperateRecordService.getInstance().reserveOpRecord(saveDtArrays, addOperationResult);
        }

        //移除备库记录
        HRBaseServiceHelper deleteReserveHelper = new HRBaseServiceHelper("tsirm_reservere");
        // Every source record of mergeFrom is deleted, whether it was copied or skipped.
        List<Long> reserveRecordIds = new ArrayList<>(reserveDtArrays.length + 1);
        for (DynamicObject reserveRecordDtDt : reserveDtArrays) {
            reserveRecordIds.add(reserveRecordDtDt.getLong("id"));
        }
        for (DynamicObject dynamicObject : reserveMainDtArrays) {
            // mergeTo's own "1010" records are deleted only when some other pool was copied to it.
            // For example, if mergeFrom had pools A and "1010" while mergeTo had only "1010", then
            // A is copied and mergeTo's "1010" record is removed.
            if (HRStringUtils.equals("1010", dynamicObject.getDynamicObject("talentpool").get("masterid").toString()) && flag) {
                reserveRecordIds.add(dynamicObject.getLong("id"));
            }
        }
        // One delete covers both sets of ids; no transaction is opened here, so the copied records
        // stay saved even if this delete fails.
        deleteReserveHelper.delete(reserveRecordIds.toArray());
    }

    /**
     * 保存备库记录，显示消息
     * @param reserveDtArrays 人才库-候选人备库记录
     * @return 返回错误消息
     */
    public static Map<String, String> showReserveRecordMessageTalentPool(DynamicObject[] reserveDtArrays, OperationResult operationResult,
                                                                         List<Long> talentPoolIds, List<Long> notExistsIds, List<Long> candidateIds) {
        // With no validation result there is nothing to report, and an empty map is returned
        // without titleMsg or errorMsgTotal keys.
        ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
        if (null == validateResultCollection) {
            return new HashMap<>(0);
        }
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();

        List<DynamicObject> reserveDtList = Arrays.asList(reserveDtArrays);

        // Expected count of pool × candidate pairs; records missing from reserveDtArrays, such as
        // those for deleted pools, count as failures.
        int totalSize = talentPoolIds.size() * candidateIds.size();
        // For example, 2 pools × 3 candidates gives totalSize 6; if reserveDtArrays holds 4
        // records and 1 of them has an error, successSize is 3 and errorSize is 3.
        int successSize = reserveDtList.size() - allErrorOrValidateInfo.size();
        int errorSize = totalSize - successSize;
        String titleMsg = String.format(ResManager.loadKDString("共生成%s条储备申请，%s条储备成功，%s条储备失败。\n",
                "TalentListFunService_0", "tsc-tsirm-business"), totalSize, successSize, errorSize);


        // When nothing failed, the title is returned with an empty error text, and the
        // deleted-pool lookup below is skipped.
        if (errorSize == 0) {
            Map<String, String> returnMap = new HashMap<>(2);
            returnMap.put("titleMsg", titleMsg);
            returnMap.put("errorMsgTotal", "");
            return returnMap;
        }

        StringBuilder errorMsgTotal = new StringBuilder();
        // All operation errors are concatenated as-is; any separator must already be part of each
        // message.
        for (IOperateInfo errorOrValidateInfo : allErrorOrValidateInfo) {
            String message = errorOrValidateInfo.getMessage();
            errorMsgTotal.append(message);
        }

        // Adds one line per (deleted pool, candidate) pair for the pools in notExistsIds. Pools or
        // candidates that can no longer be loaded are skipped without a line.
        if (!notExistsIds.isEmpty()) {
            Map<Long, DynamicObject> talentIdMap = new HashMap<>();
            // Collectors.toMap would throw on a duplicate id, so each query must return at most
            // one row per id.
            DynamicObject[] talentPools = TalentPoolMgtHelper.queryTalentPool(new QFilter("id", "in", notExistsIds));
            Optional.ofNullable(talentPools).ifPresent(pools -> talentIdMap.putAll(
                    Arrays.stream(pools).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject))));

            DynamicObject[] dynamicObjects = StandardResumeDataHelper.queryStdRsmByIds(candidateIds);
            Map<Long, DynamicObject> stdRsmMap = new HashMap<>();
            Optional.ofNullable(dynamicObjects).ifPresent(stdRsmArray -> stdRsmMap.putAll(Arrays.stream(stdRsmArray).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject))));

            // Outer loop over pools and inner loop over candidates, so lines are grouped by pool
            // in the caller's order.
            for (Long talentPoolId : notExistsIds) {
                DynamicObject talentPool = talentIdMap.get(talentPoolId);
                if (null == talentPool) {
                    continue;
                }
                for (Long candidateId : candidateIds) {
                    DynamicObject candidate = stdRsmMap.get(candidateId);
                    if (null == candidate) {
                        continue;
                    }
                    String errorMsg = String.format(ResManager.loadKDString("%s（%s）：%s（%s），已被删除，储备失败，请联系管理员。\n",
                            "TalentListFunService_10", "tsc-tsirm-business"), candidate.getString("fullname"),
                            candidate.getString("number"), talentPool.getString("name"), talentPool.getString("number"));
                    errorMsgTotal.append(errorMsg);
                }
            }
        }
        // Same two keys as the success branch, so the caller can always read titleMsg and
        // errorMsgTotal from a non-empty map.
        Map<String, String> returnMap = new HashMap<>(2);
        returnMap.put("titleMsg", titleMsg);
        returnMap.put("errorMsgTotal", errorMsgTotal.toString());

        return returnMap;
    }

    /**
     * 移除时，显示消息
     *
     * @param removeSize    移除记录条数, 不包括忽略, 不包括不存在等
     * @param notExistsIds  不存在的人才库id
     * @param candidateIds  候选人ids
     * @param totalCount    生成总记录总条数
     * @param removeIgoreNum 生成类忽略总条数
     * @return 错误消息
     */
    public static Map<String, String> showRemoveTalentPoolMessage(int removeSize, List<Long> notExistsIds,
                                                                  List<Long> candidateIds, int totalCount, int removeIgoreNum) {
        // Ignored pairs are left out of every count. For example, totalCount 6, removeIgoreNum 2
        // and removeSize 3 give 4 generated, 3 removed and 1 failed.
        String titleMsg = String.format(ResManager.loadKDString("共生成%s条移除申请，%s条移除成功，%s条移除失败。\n",
                "TalentListFunService_11", "tsc-tsirm-business"), totalCount - removeIgoreNum,
                removeSize, (totalCount - removeIgoreNum - removeSize));

        StringBuilder errorMsgTotal = new StringBuilder();
        // As in the reserve message, one "deleted, removal failed" line is added per candidate for
        // each pool in notExistsIds that can still be loaded; unlike the reserve path, these lines
        // are added even when no removal failed.
        if (!notExistsIds.isEmpty()){
            DynamicObject[] dynamicObjects = StandardResumeDataHelper.queryStdRsmByIds(candidateIds);
            Map<Long, DynamicObject> stdRsmMap = new HashMap<>();
            Optional.ofNullable(dynamicObjects).ifPresent(stdRsmArray -> stdRsmMap.putAll(Arrays.stream(stdRsmArray).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject))));

            Map<Long, DynamicObject> talentIdMap = new HashMap<>();
            DynamicObject[] talentPools = TalentPoolMgtHelper.queryTalentPool(new QFilter("id", "in", notExistsIds));
            Optional.ofNullable(talentPools).ifPresent(pools -> talentIdMap.putAll(
                    Arrays.stream(pools).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject))));

            // Pools or candidates missing from the lookups are skipped, so the number of lines can
            // be smaller than notExistsIds × candidateIds.
            for (Long talentPoolId : notExistsIds) {
                DynamicObject talentPool = talentIdMap.get(talentPoolId);
                if (null == talentPool) {
                    continue;
                }
                for (Long candidateId : candidateIds) {
                    DynamicObject candidate = stdRsmMap.get(candidateId);
                    if (null == candidate) {
                        continue;
                    }
                    String errorMsg = String.format(ResManager.loadKDString("%s（%s）：%s（%s），已被删除，移除失败，请联系管理员。\n",
                            "TalentListFunService_12", "tsc-tsirm-business"), candidate.getString("fullname"),
                            candidate.getString("number"), talentPool.getString("name"), talentPool.getString("number"));
                    errorMsgTotal.append(errorMsg);
                }
            }
        }

        Map<String, String> returnMap = new HashMap<>(2);
        returnMap.put("titleMsg", titleMsg);
        returnMap.put("errorMsgTotal", errorMsgTotal.toString());

        return returnMap;
    }

    /**
     * 获取批量移除时忽略条数
     *
     * @param talentPoolIds 人才库ids
     * @param candidateIds  候选人ids
     * @return 批量移除时忽略条数
     */
    public static int getRemoveTalentPoolNum(List<Long> talentPoolIds, List<Long> candidateIds) {
        // Loads the existing (candidate, pool) reserve pairs within the given pools and
        // candidates; a pair without a record is one that a removal would ignore.
        DynamicObject[] dynamicObjects = TalentPoolFunHelper.queryReserve("stdrsm.id,talentpool.id", talentPoolIds, candidateIds);

        // With no records at all, the candidate count is returned, not pools × candidates; for 2
        // pools and 3 candidates that is 3.
        if (null == dynamicObjects || dynamicObjects.length == 0) {
            return candidateIds.size();
        }
        // Records are grouped by pool so that each pool's reserved candidates can be checked on
        // their own.
        Map<Long, List<DynamicObject>> groupByTalentPoolMap = Arrays.stream(dynamicObjects)
                .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("talentpool.id")));

        int removeIngore = 0;
        // Counts missing pairs. For pools [P1, P2], candidates [C1, C2] and a single record P1–C1,
        // P1 misses C2 and P2 misses both, giving 3.
        for (Long talentPoolId : talentPoolIds) {
            List<DynamicObject> reserveList = groupByTalentPoolMap.get(talentPoolId);
            if (kd.bos.util.CollectionUtils.isEmpty(reserveList)){
                reserveList = new ArrayList<>();
            }
            List<Long> stdRsmIdList = reserveList.stream().map(dynamicObject -> dynamicObject.getLong("stdrsm.id"))
                    .collect(Collectors.toList());
            for (Long candidateId : candidateIds) {
                // A List.contains check per candidate; a duplicate candidate id in the input is
                // counted once per occurrence.
                if (!stdRsmIdList.contains(candidateId)) {
                    removeIngore++;
                }
            }
        }
        return removeIngore;
    }

    /**
     * 推荐候选人到职位
     * @param candidateIds 候选人ids
     * @param positionIds 职位ids
     * @return 推荐结果消息
     */
    public static TalentPoolFallMessage saveAppFile(List<Long> candidateIds, List<Long> positionIds) {
        // The same RsmRecommend object is both the request and the result holder:
        // recommendPosition fills in its fail positions, which are read below.
        RsmRecommend rsmRecommend = new RsmRecommend();
        rsmRecommend.setStdRsmIds(candidateIds);
        rsmRecommend.setPositionIds(positionIds);
        logger.info("start to recommendPosition ");
        long start = System.currentTimeMillis();
        RsmApiService.getInstance().recommendPosition(rsmRecommend);
        logger.info("recommendPosition cost time {}", System.currentTimeMillis() - start);
        // Expected count of candidate × position pairs; showFailPosition uses it to choose between
        // the batch and single-item message formats.
        int totalCount = candidateIds.size() * positionIds.size();
        // 操作记录: 推荐职位
        logger.info("start to recommondOpRecord ");
        start = System.currentTimeMillis();
        // The operation record is handed to ThreadPools.executeOnce with the same lists and fail
        // positions, so the cost logged after it covers only that call.
        ThreadPools.executeOnce("recommondOpRecord", () -> TalentPoolOperateRecordService.getInstance().recommondOpRecord(candidateIds, positionIds, rsmRecommend.getFailPositions()));
        logger.info("recommondOpRecord cost time {}", System.currentTimeMillis() - start);
        // The message is built from the fail positions already filled in by recommendPosition and
        // does not wait for the operation record.
        return showFailPosition(totalCount, rsmRecommend.getFailPositions());
    }

    /**
     * Two formats: with more than one candidate × position pair, a count title plus one line per
     * failed candidate; with a single pair, just the failure text in the title. Error types "A" to
     * "F" come from each fail position's candidate map; any other type adds an empty string.
     */
    private static TalentPoolFallMessage showFailPosition(int totalCount, List<RsmRecommend.FailPosition> failPositionList) {
        TalentPoolFallMessage talentPoolFallMessage = new TalentPoolFallMessage();
        // A null or empty list means no failures; this counts failed positions, not failed
        // candidates.
        int positionFailCOunt = 0;
        if (CollectionUtils.isNotEmpty(failPositionList)) {
             positionFailCOunt = failPositionList.size();
        }
        // Batch path; for example, 2 candidates × 3 positions gives totalCount 6.
        if (totalCount > 1) {
            if (positionFailCOunt < 1) {
                talentPoolFallMessage.setFlag(true);
                talentPoolFallMessage.setTitleMsg(String.format(ResManager.loadKDString("候选人推荐成功。",
                        "TalentListFunService_2", "tsc-tsirm-business")));
                return talentPoolFallMessage;
            }
            StringBuilder errorMsgTotal = new StringBuilder();

            int errorCount = 0;
            // 已提示无查看权限的候选人
            Set<Long> noViewPermStdRsmIdSet = new HashSet<>();
            for (RsmRecommend.FailPosition failPosition : failPositionList) {
                // Failures are counted per candidate inside each position; with 6 pairs and 2
                // failed candidates, the title reads 6 generated, 4 succeeded and 2 failed.
                errorCount += failPosition.getStdRsmDys().size();
                Map<Long, String> candidateErrorTypeMap = failPosition.getCandidateErrorTypeMap();
                for (DynamicObject stdDt: failPosition.getStdRsmDys()) {
                    String errorMsg = "";
                    String errorType = candidateErrorTypeMap.get(stdDt.getLong("id"));
                    if ("A".equals(errorType)) {
                        // Later "A" failures for a candidate already reported add an empty string,
                        // so the message lists each candidate once.
                        boolean contains = noViewPermStdRsmIdSet.contains(stdDt.getLong("id"));
                        if (!contains) {
                            errorMsg = String.format(ResManager.loadKDString("您没有候选人%s（%s）的查看权限。\n",
                                    "TalentListFunService_5", "tsc-tsirm-business"), stdDt.getString("fullname"),
                                    stdDt.getString("number"));
                            noViewPermStdRsmIdSet.add(stdDt.getLong("id"));
                        }
                    } else if ("B".equals(errorType)) {
                        errorMsg = String.format(ResManager.loadKDString("%s（%s）：%s（%s）已关闭/已完成，不允许推荐。\n",
                                "TalentListFunService_5", "tsc-tsirm-business"), stdDt.getString("fullname"),
                                stdDt.getString("number"), failPosition.getPositionDy().getString("name"),
                                failPosition.getPositionDy().getString("number"));
                    } else if ("C".equals(errorType)) {
                        errorMsg = String.format(ResManager.loadKDString("%s（%s），已投递%s（%s），不允许重复推荐。\n",
                        "TalentListFunService_5", "tsc-tsirm-business"), stdDt.getString("fullname"),
                                stdDt.getString("number"), failPosition.getPositionDy().getString("name"),
                                failPosition.getPositionDy().getString("number"));
                    } else if ("D".equals(errorType) || "E".equals(errorType)) {
                        // "D" and "E" share one license-check message that names only the
                        // candidate, with no trailing newline, unlike the other lines.
                        errorMsg = String.format(ResManager.loadKDString( "%s许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
                        "CandidateDetailPagePlugin_19", "tsc-tsirm-formplugin"), stdDt.getString("fullname"));
                    } else if ("F".equals(errorType)) {
                        errorMsg = String.format(ResManager.loadKDString("%s（%s）：该员工已离职，操作失败。\n",
                                "TalentPoolListPlugin_0","tsc-tsirm-business"), stdDt.getString("fullname"),
                                stdDt.getString("number"));
                    }
                    errorMsgTotal.append(errorMsg);
                }
            }
            talentPoolFallMessage.setFlag(false);
            talentPoolFallMessage.setTitleMsg(String.format(ResManager.loadKDString("共生成%s条推荐申请，%s条推荐成功，%s条推荐失败。\n", "TalentListFunService_3", "tsc-tsirm-business"),
                    totalCount, totalCount - errorCount, errorCount));
            talentPoolFallMessage.setErrorMsgTotal(errorMsgTotal.toString());
            return talentPoolFallMessage;
        }
        // Single-pair path: totalCount is at most 1, so only the first fail position and its first
        // candidate are read.
        if (positionFailCOunt < 1) {
            talentPoolFallMessage.setFlag(true);
            talentPoolFallMessage.setTitleMsg(String.format(ResManager.loadKDString("候选人推荐成功。",
                    "TalentListFunService_2", "tsc-tsirm-business")));
        } else {
            // With a non-empty failure list, this path assumes the first fail position has at
            // least one candidate; an empty one would throw IndexOutOfBoundsException.
            RsmRecommend.FailPosition failPosition = failPositionList.get(0);
            DynamicObject stdRsmFail = failPosition.getStdRsmDys().get(0);
            Map<Long, String> candidateErrorTypeMap = failPosition.getCandidateErrorTypeMap();
            // An unknown or missing type leaves errorMsg empty, so the title is blank while the
            // flag is still false.
            String errorType = candidateErrorTypeMap.get(stdRsmFail.getLong("id"));
            String errorMsg = "";
            if ("A".equals(errorType)) {
                errorMsg =  ResManager.loadKDString("您没有该候选人的查看权限。",
                        "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin");
            } else if ("B".equals(errorType)) {
                errorMsg = String.format(ResManager.loadKDString("%s（%s）已关闭/已完成，不允许推荐。\n",
                        "TalentListFunService_5", "tsc-tsirm-business"), failPosition.getPositionDy().getString("name"),
                        failPosition.getPositionDy().getString("number"));
            } else if ("C".equals(errorType)) {
                errorMsg =  String.format(ResManager.loadKDString("候选人已在此职位下，推荐失败。",
                        "TalentListFunService_4", "tsc-tsirm-business"));
            } else if (Lists.newArrayList("D", "E").contains(errorType)) {
                errorMsg = String.format(ResManager.loadKDString( "%s许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
                        "CandidateDetailPagePlugin_19", "tsc-tsirm-formplugin"), stdRsmFail.getString("fullname"));
            } else if ("F".equals(errorType)) {
                errorMsg = String.format(ResManager.loadKDString("%s（%s）：该员工已离职，操作失败。\n",
                        "TalentPoolListPlugin_0","tsc-tsirm-business"), stdRsmFail.getString("fullname"),
                        stdRsmFail.getString("number"));
            }
            talentPoolFallMessage.setFlag(false);
            talentPoolFallMessage.setTitleMsg(errorMsg);
        }
        return talentPoolFallMessage;
    }

    /**
     * 保存: 记录到人才库
     * @param candidateIds 候选人ids
     * @param talentPoolId 人才库id
     */
    public static void saveReserveRecord(List<Long> candidateIds, Long talentPoolId) {
        //check param
        if (kd.bos.util.CollectionUtils.isEmpty(candidateIds) || (0L == talentPoolId)) {
            // A null talentPoolId makes the 0L comparison above throw NullPointerException during
            // unboxing, so callers must pass a non-null id.
            return;
        }
        //查询候选人信息
        DynamicObject[] candidateDtArrays = TalentPoolFunHelper.queryCandidateDtArrays(candidateIds);
        // Only candidates that can still be loaded get records; if none remain, nothing is
        // written.
        if (0 == candidateDtArrays.length) {
            return;
        }
        //查询人才库信息
        DynamicObject[] talentPoolDtArrays = TalentPoolFunHelper.queryTalentPoolDtArrays(ImmutableList.of(talentPoolId));
        // The pool must still exist; its first loaded object is set on every new record.
        if (0 == talentPoolDtArrays.length) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        //事务保护
        TXHandle required = TX.required();
        // The optional deletion, the save and the field updates all run in one transaction, which
        // is committed explicitly on success and rolled back on any exception.
        try {
            // For the dismissed-employee allocated pool, all of the candidates' existing reserve
            // records in every pool are deleted first, so the candidates end up only in that pool.
            if (TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED.equals(talentPoolId)) {
                //移除所有的备库记录
                serviceHelper.deleteByFilter(new QFilter[] {new QFilter("stdrsm", "in", candidateIds)});
                // 备库记录变动，人才库/人员移除人才库字段
                StandardResumeDataHelper.removeAllStdRsmTalentPool(candidateIds);
            }
            // No duplicate check is done here; records are saved with a direct save, not a "save"
            // operation, so operation validators do not run.
            List<DynamicObject> reserveRecordList = new ArrayList<>(candidateDtArrays.length);
            Arrays.stream(candidateDtArrays).forEach(candidate -> {
                DynamicObject reserveRecordDt = serviceHelper.generateEmptyDynamicObject();
                Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
                // An id is generated per record, one call per candidate, instead of as one batch
                // as in the other builders.
                reserveRecordDt.set("id", ORM.create().genLongId(serviceHelper.getEntityName()));
                reserveRecordDt.set("creator", TSCRequestContext.getUserId());
                reserveRecordDt.set("createtime", nowTime);
                reserveRecordDt.set("modifier", TSCRequestContext.getUserId());
                reserveRecordDt.set("modifytime", nowTime);
                reserveRecordDt.set("reserveper", TSCRequestContext.getUserId());
                reserveRecordDt.set("reservetime", nowTime);
                reserveRecordDt.set("talentpool", talentPoolDtArrays[0]);
                reserveRecordDt.set("stdrsm", candidate);
                reserveRecordList.add(reserveRecordDt);
            });
            // Each record gets the loaded candidate object, unlike the id-list overload, which
            // sets only the candidate id.
            serviceHelper.save(reserveRecordList.toArray(new DynamicObject[0]));
            // 备库记录变动，人才库/人员更新所在人才库字段
            Map<Long, List<Long>> stdTalentPoolMap = Maps.newHashMapWithExpectedSize(candidateIds.size());
            // Each candidate is mapped to a single-element list holding this pool, so the pool is
            // added to that candidate's talent-pool field.
            candidateIds.forEach(candidateId -> stdTalentPoolMap.put(candidateId, Lists.newArrayList(talentPoolId)));
            StandardResumeDataHelper.updateStdRsmTalentPool(stdTalentPoolMap);
            // 更新所在人才库
            StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
            // 更新修改时间
            StandardResumeDataHelper.updateModifyTime(candidateIds);
            // The commit happens only after every update has succeeded; the finally block then
            // closes the handle.
            required.commit();
        } catch (Exception e) {
            logger.error("saveReserveRecord error ", e);
            required.markRollback();
            throw e;
        } finally {
           // Closes the handle on both paths; after markRollback, closing it discards the work.
           required.close();
        }

    }

    /**
     * 保存一条记录
     * @param candidateId 候选人id
     * @param talentPoolId 人才库id
     */
    public static void saveOneReserveRecord(Long candidateId, Long talentPoolId) {
        //check param
        if ((0L == candidateId) || (0L == talentPoolId)) {
            // A zero id on either side is ignored quietly; non-zero ids go to the list overload,
            // which also checks that both the candidate and the pool still exist.
            return;
        }
        // The single id is wrapped in a list, so a single save gets the same transaction and
        // dismissed-pool deletion as a batch.
        saveReserveRecord(Lists.newArrayList(candidateId), talentPoolId);
    }

    /**
     * 获取非重复非空
     * @param reserveRecordDtArrays reserveRecordDtArrays
     * @return 返回当前备库记录的所有候选人
     */
    public static Set<Long> queryNotRepeated(DynamicObject[] reserveRecordDtArrays) {
        // The set removes duplicates, so a candidate reserved in several pools appears once.
        Set<Long> candidateIds = new HashSet<>(reserveRecordDtArrays.length);
        for (DynamicObject reserveRecordDt : reserveRecordDtArrays) {
            // Records without a loaded candidate are skipped instead of raising an error.
            if (null != reserveRecordDt.getDynamicObject("stdrsm")) {
                candidateIds.add(reserveRecordDt.getDynamicObject("stdrsm").getLong("id"));
            }
        }
        return candidateIds;
    }

    /**
     * 获取候选人Id 获取储备记录, 返回当前候选人储备记录的人才库
     * @param candidateIds candidateIds
     * @return 候选人所在人才库的ids
     */
    public static List<Long> getReserveByCandidateId(List<Long> candidateIds){
        // One pool id is added per record, so a pool holding several of the given candidates
        // appears more than once.
        DynamicObject[] reserveArrays = TalentListDaoHelper.getInstance().getReserveByCandidateId(candidateIds);
        if (reserveArrays != null){
            List<Long> talentPoolIds = new ArrayList<>(reserveArrays.length);
            for (DynamicObject reserve : reserveArrays){
                talentPoolIds.add(reserve.getLong("talentpool.id"));
            }
            return talentPoolIds;
        }
        // Returns null rather than an empty list when the DAO returns no array, so callers must
        // check for null.
        return null;
    }

    /**
     * 将字符串待逗号的id转成list
     * @param idText idText
     * @return 字符串转成候选人ids
     */
    public static List<Long> stringToLongList(String idText){
        // Each comma-separated part is trimmed and parsed, so "1, 2,3" becomes [1, 2, 3]. An empty
        // part, such as in "1,,2", makes Long.parseLong throw NumberFormatException. The parallel
        // stream is ordered, so collect keeps the input order.
        return Arrays.asList(idText. split(",")).parallelStream()
                .map(av -> Long.parseLong(av.trim()))
                .collect(Collectors.toList());
    }

    /**
     * 保存或移除后，页面显示消息
     * @param view 视图
     * @param saveFlag 保存或移除
     * @param operationKey 操作Key
     */
    public static void showPageNotification(IFormView view, boolean saveFlag, String operationKey){
        //保存；
        if (saveFlag){
            // Only "savetalent" and "removetalent" show anything; any other key shows no
            // notification for either saveFlag value.
            if (HRStringUtils.equals(operationKey, "savetalent")){
                view.showSuccessNotification(ResManager.loadKDString("候选人储备成功。",
                        "TALENTLIST_0", "tsc-tsirm-formplugin"));
            }else if (HRStringUtils.equals(operationKey, "removetalent")){
                view.showSuccessNotification(ResManager.loadKDString("候选人移除成功。",
                        "TALENTLIST_4", "tsc-tsirm-formplugin"));
            }
        }else{
            // The failure text is fixed for each operation and does not name a candidate or pool.
            if (HRStringUtils.equals(operationKey, "savetalent")){
                view.showErrorNotification(ResManager.loadKDString("候选人已储备在人才库下，储备失败。",
                        "TALENTLIST_1", "tsc-tsirm-formplugin"));
            }else if (HRStringUtils.equals(operationKey, "removetalent")){
                view.showErrorNotification(ResManager.loadKDString("候选人未储备到该人才库，移除失败。",
                        "TALENTLIST_5", "tsc-tsirm-formplugin"));
            }
        }
    }

    /**
     * 按黑名单模型校验人员状态
     * @param stdRsmId 人员id
     * @return 校验结果
     */
    public static boolean isStdRsmBlackList(Long stdRsmId){
        // Gets the status service for the MAIN_RSM_BLACK_LIST model and points it at the
        // "tsirm_stdrsm" entity before validating.
        ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_BLACK_LIST);
        service.setEntryNumber("tsirm_stdrsm");
        // The boolean from validateStatusChange is returned as-is for this one candidate id.
        return service.validateStatusChange(stdRsmId);
    }

    /**
     * 移除候选人在在职/离职已分配人才库下的备库记录。
     * @param candidateIds candidateIds
     */
    public static void removeNotEmptyReserveRecord(List<Long> candidateIds) {
        QFilter candidateIdsFilter = new QFilter("stdrsm", "in", candidateIds);
        // Only the two allocated pools, on-job and dismissed, are matched; records in any other
        // pool are kept.
        QFilter talentPoolIdsFilter = new QFilter("talentpool", "in", ImmutableList.of(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED,
                TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        DynamicObject[] reserveRecordDtArrays = serviceHelper.query("id, talentpool, stdrsm", new QFilter[] {talentPoolIdsFilter, candidateIdsFilter});
        // The queried records are deleted by id, and the candidates' talent-pool fields are not
        // updated here.
        serviceHelper.delete(Arrays.stream(reserveRecordDtArrays).map(dynamicObject -> dynamicObject.getLong("id")).toArray());
    }
}
