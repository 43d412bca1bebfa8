/*
 * Keeps flow-lock records in the tsirm_appfileflowlock entity, each tying a resume id (stdrsmid)
 * to the app file that holds its lock, with lock time, auto-unlock time, locker, an islocked flag
 * and an unlock-type code. A record counts as an active lock only while its islocked flag matches
 * and its autounlocktime is later than now, as getLockedQFilter builds it. Every write goes
 * through saveLockInfos, which also deletes any other record of the same resume. getFlowLockData
 * reads the active locks and marks each app file as unlocked, blue (it holds the lock) or gray
 * (another app file of the same resume holds it). The unlock, recover and validation helpers, and
 * the confirm dialogs, build on that mark.
 */
package kd.tsc.tsirm.business.domain.appfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.appfile.AppFileFlowLockConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileFlowLockStatusEnum;
import kd.tsc.tsrbd.business.domain.config.service.ConfigSysCfgParamHelper;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AppFileFlowLockHelper {

    private static final Log logger = LogFactory.getLog(AppFileFlowLockHelper.class);

    /**
     * Fallback lock length in days, used when the system parameter is missing or not positive.
     */
    private static final int LOCK_TIME_DAYS = 5;

    /**
     * System parameter key whose value gives the lock length in days.
     */
    private static final String KEY_FLOWLOCKTTL = "flowlockctl";


    private static final HRBaseServiceHelper FLOW_LOCK_HELPER = new HRBaseServiceHelper("tsirm_appfileflowlock");

    /**
     * Columns loaded for every record query except isLocked and getGrayLockAppFileIdList, which
     * pick their own.
     */
    private static final String SELECT_PROPS = "stdrsmid,appfile,locktime,autounlocktime,locker,islocked,unlocktype";

    private AppFileFlowLockHelper() {
    }

    /**
     * The locker defaults to the user of the current request.
     */
    public static void lockAppFile(Long stdRsmId, Long appFileId, Date lockTime, Date autoUnLockTime) {
        lockAppFile(stdRsmId, appFileId, lockTime, autoUnLockTime, TSCRequestContext.getUserId());
    }

    /**
     * Writes a new locked record without checking for an existing one; the save then removes any
     * other record of the same resume, so the newest lock replaces the old one.
     */
    public static void lockAppFile(Long stdRsmId, Long appFileId, Date lockTime, Date autoUnLockTime, Long lockerId) {
        DynamicObject flowLockDy = AppFileFlowLockHelper.genFlowLockInfos(stdRsmId, appFileId,
                lockTime, autoUnLockTime, lockerId);
        flowLockDy.set("islocked", AppFileFlowLockConstants.STS_LOCKED);
        AppFileFlowLockHelper.saveLockInfos(new DynamicObject[]{flowLockDy});
    }

    /**
     * Persists the given records and then deletes every other record with one of their resume ids,
     * so each touched resume keeps only the records just saved. A failure marks the transaction
     * for rollback and is logged, not rethrown, so callers return normally either way.
     */
    public static void saveLockInfos(DynamicObject[] lockInfos) {
        // The save and the delete run in one required transaction, so they commit or roll back
        // together.
        try (TXHandle tx = TX.required()) {
            try {
                AppFileFlowLockHelper.FLOW_LOCK_HELPER.save(lockInfos);
                Set<Long> stdRsmIdSet = Arrays.stream(lockInfos).map(dyo ->
                        dyo.getLong("stdrsmid")
                ).collect(Collectors.toSet());
                Set<Long> lockIdSet = Arrays.stream(lockInfos).map(dyo ->
                        dyo.getLong("id")
                ).collect(Collectors.toSet());
                // Example: saving record 900 for resume 7 deletes records 100 and 200 of resume 7
                // but leaves records of resume 8 alone.
                QFilter oldLockInfoFilter = new QFilter("stdrsmid", QCP.in, stdRsmIdSet);
                oldLockInfoFilter.and("id", QCP.not_in, lockIdSet);
                FLOW_LOCK_HELPER.deleteByFilter(oldLockInfoFilter.toArray());
            } catch (Exception exception) {
                tx.markRollback();
                logger.error("lockAppFiles.error", exception);
            }
        }
    }

    /**
     * The app file must carry "id" and "stdrsm.id"; the lock starts now and ends after the
     * configured number of days.
     */
    public static void lockAppFile(DynamicObject appFile) {
        // 锁定区间为当前时间加上配置的天数，未配置时默认5天
        Date lockTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        Date autoUnLockTime = getAutoUnLockTime(lockTime);
        lockAppFile(appFile.getLong("stdrsm.id"), appFile.getLong("id"),
                lockTime, autoUnLockTime);
    }

    /**
     * Locks only resumes that have no active lock yet; a resume already locked, by any app file or
     * user, is left unchanged.
     */
    public static void lockAppFiles(List<Long> appFileIds, Long lockerId) {
        if (appFileIds.isEmpty()) {
            return;
        }

        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIds, "stdrsm.id");
        List<Long> stdRsmIds = Arrays.stream(appFiles).map(dyo -> dyo.getLong("stdrsm.id"))
                .collect(Collectors.toList());
        // 锁定区间为当前时间加上配置的天数，未配置时默认5天
        Date lockTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

        // Active locks are read once before the loop and not refreshed. If two app files in the
        // list share an unlocked resume, both are locked in turn and the second save deletes the
        // first record.
        Map<Long, DynamicObject> flowLockInfos = AppFileFlowLockHelper.getFlowLockInfosByStdRsmId(stdRsmIds);
        for (DynamicObject appFile : appFiles) {
            Long stdRsmId = appFile.getLong("stdrsm.id");
            DynamicObject lockInfo = flowLockInfos.get(stdRsmId);
            if (lockInfo == null) {
                // The auto-unlock time is worked out per app file, so the system parameter is read
                // on each pass.
                Date autoUnLockTime = getAutoUnLockTime(lockTime);
                lockAppFile(appFile.getLong("stdrsm.id"), appFile.getLong("id"),
                        lockTime, autoUnLockTime, lockerId);
            }
        }
    }

    public static void unLockAppFile(List<Long> stdRsmIdList) {
        // Unlock type "0" is the default code. The other callers in this file pass "1"
        // (eliminateAppFiles), "2" (unLockEmpedAppFiles) and "3" (archiveAppFiles).
        unLockAppFile(stdRsmIdList, "0");
    }


    @SuppressWarnings("squid:S1166")
    public static void unLockAppFile(List<Long> stdRsmIdList, String unLockType) {
        try {
            // Only active locks are flipped; records whose auto-unlock time has passed are not
            // touched.
            DynamicObject[] flowLockInfos = getFlowLockDys(stdRsmIdList, AppFileFlowLockConstants.STS_LOCKED);
            if (flowLockInfos.length > 0) {
                for (DynamicObject flowLockInfo : flowLockInfos) {
                    flowLockInfo.set("islocked", AppFileFlowLockConstants.STS_UNLOCKED);
                    flowLockInfo.set("unlocktype", unLockType);
                }
                // Saving the unlocked records also deletes any other record of the same resumes
                // through saveLockInfos.
                AppFileFlowLockHelper.saveLockInfos(flowLockInfos);
            }
        } catch (RuntimeException ex) {
            // Runtime failures are logged with the resume ids and rethrown to the caller.
            logger.error("unLockAppFile.error:{}", stdRsmIdList, ex);
            throw ex;
        }
    }

    /**
     * Each call makes a fresh id, so saving the result inserts a new row; islocked is left for the
     * caller to set.
     */
    private static DynamicObject genFlowLockInfos(Long stdRsmId, Long appFileId, Date lockTime, Date autoUnLockTime, Long lockerId) {
        DynamicObject flowLockDy = AppFileFlowLockHelper.FLOW_LOCK_HELPER.generateEmptyDynamicObject();
        flowLockDy.set("id", ID.genLongId());
        flowLockDy.set("stdrsmid", stdRsmId);
        flowLockDy.set("appfile", appFileId);
        flowLockDy.set("locktime", lockTime);
        flowLockDy.set("autounlocktime", autoUnLockTime);
        flowLockDy.set("locker", lockerId);
        return flowLockDy;
    }

    public static Map<Long, String> getFlowLockData(List<DynamicObject> appFiles) {
        return getFlowLockData(appFiles, false);
    }

    /**
     * Resume ids of 0 are left out of the query, so those app files find no lock and come out
     * UNLOCK. Unless ignoreAppFileStatus is true, a row for which AppFileHelper.isInProcessOrEmp
     * returns false is also reported UNLOCK, even when a lock exists. Example: resume 7 locked by
     * app file 11; rows 11 and 12 of resume 7 give 11 BLUE_LOCK and 12 GRAY_LOCK.
     */
    public static Map<Long, String> getFlowLockData(List<DynamicObject> appFiles, boolean ignoreAppFileStatus) {
        Map<Long, String> result = Maps.newHashMap();
        List<Long> stdRsmIds = appFiles.stream().map(dyo -> dyo.getLong("stdrsm.id"))
                .filter(id -> id != 0).collect(Collectors.toList());
        Map<Long, DynamicObject> flowLockInfos = AppFileFlowLockHelper.getFlowLockInfosByStdRsmId(stdRsmIds);
        for (DynamicObject row : appFiles) {
            long appFileId = row.getLong("id");
            long stdRsmId = row.getLong("stdrsm.id");
            DynamicObject lockInfo = flowLockInfos.get(stdRsmId);

            boolean status = !ignoreAppFileStatus && !AppFileHelper.isInProcessOrEmp(row);
            if (lockInfo == null || status) {
                result.put(appFileId, AppFileFlowLockStatusEnum.UNLOCK.getStatus());
            } else if (HRObjectUtils.equals(lockInfo.getLong("appfile.id"), appFileId)) {
                result.put(appFileId, AppFileFlowLockStatusEnum.BLUE_LOCK.getStatus());
            } else {
                result.put(appFileId, AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus());
            }
        }
        return result;
    }

    public static Map<Long, DynamicObject> getFlowLockInfosByStdRsmId(List<Long> stdRsmIdList) {
        return getFlowLockInfos(stdRsmIdList, AppFileFlowLockConstants.STS_LOCKED);
    }

    /**
     * An empty list returns an empty map without a query. If several records of one resume match,
     * the last one read wins the map slot.
     */
    public static Map<Long, DynamicObject> getFlowLockInfos(List<Long> stdRsmIdList, Boolean isLocked) {
        Map<Long, DynamicObject> result = Maps.newHashMap();
        if (!stdRsmIdList.isEmpty()) {
            DynamicObject[] flowLockInfos = getFlowLockDys(stdRsmIdList, isLocked);
            for (DynamicObject flowLockInfo : flowLockInfos) {
                result.put(flowLockInfo.getLong("stdrsmid"), flowLockInfo);
            }
        }
        return result;
    }

    private static DynamicObject[] getFlowLockDys(List<Long> stdRsmIdList, Boolean isLocked) {
        // "Now" is taken on each call, so the same resume can drop out between two calls once its
        // auto-unlock time passes.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        QFilter[] qFilters = new QFilter[]{getLockedQFilter(stdRsmIdList, nowTime, isLocked)};
        return AppFileFlowLockHelper.FLOW_LOCK_HELPER.query(SELECT_PROPS, qFilters);
    }

    /**
     * Returns null when the resume has no active lock.
     */
    public static DynamicObject getFlowLockInfo(Long stdRsmId) {
        Map<Long, DynamicObject> flowLockInfos = getFlowLockInfos(Collections.singletonList(stdRsmId),
                AppFileFlowLockConstants.STS_LOCKED);
        return flowLockInfos.get(stdRsmId);
    }


    /**
     * The time condition applies even when isLocked is false, so unlocked records whose
     * auto-unlock time has passed are never found.
     */
    public static QFilter getLockedQFilter(List<Long> stdRsmIdList, Date currDate, boolean isLocked) {
        //所有紧急状态为锁定的数据的自动解锁时间都必须要大于当前时间
        QFilter qFilter = new QFilter("autounlocktime", QCP.large_than, currDate);
        qFilter.and("islocked", QCP.equals, isLocked);
        qFilter.and("stdrsmid", QCP.in, stdRsmIdList);
        return qFilter;
    }


    /**
     * Example: a parameter value of "10" gives lockTime plus 10 days; "0", a negative value or no
     * parameter gives lockTime plus 5 days. A non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    public static Date getAutoUnLockTime(Date lockTime) {
        Object flowLockTTLObj = ConfigSysCfgParamHelper.getTSRBDSystemParameter(KEY_FLOWLOCKTTL);
        if (flowLockTTLObj != null) {
            long flowLockTTL = Long.parseLong(flowLockTTLObj.toString());
            if (flowLockTTL > 0) {
                return HRDateTimeUtils.addDay(lockTime, flowLockTTL);
            }
        }
        return HRDateTimeUtils.addDay(lockTime, LOCK_TIME_DAYS);
    }


    /**
     * Opens the lock-info form as a modal dialog and hands it the active lock record, serialized,
     * as custom parameter "data". When the resume no longer has an active lock, it shows a tip
     * instead.
     */
    public static void showFlowLockInfoPage(Long appFileId, IFormView view) {
        DynamicObject appFile = AppFileHelper.queryOne(appFileId);
        Long stdRsmId = appFile.getLong("stdrsm.id");
        DynamicObject flowLockInfo = AppFileFlowLockHelper.getFlowLockInfo(stdRsmId);
        if (flowLockInfo != null) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tsirm_appfileflowlockinfo");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("data", DynamicObjectSerializeUtil.serialize(new DynamicObject[]{flowLockInfo},
                    flowLockInfo.getDynamicObjectType()));
            view.showForm(showParameter);
        } else {
            // 该候选人流程状态已被更新，请重新加载
            view.showTipNotification(TSCBaseKDString.dataChangedTip());
        }
    }


    /**
     * The callback id "lock" lets the plugin's confirm callback tell this dialog apart. The
     * message puts the names head from AppFileOpHelper into the localized lock text.
     */
    public static void showLockConfirm(AbstractFormPlugin plugin, List<Pair<String, String>> numberNamePairList) {
        String title = "lock";
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(title, plugin);
        String name = AppFileOpHelper.getErrorMulTipHead(numberNamePairList, false);
        String confirmMessage = String.format(Locale.ROOT, AppFileResManagerHelper.getLockSureDesc(), name);
        plugin.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel, confirmCallBackListener);
    }


    /**
     * Same as showLockConfirm, with callback id "unlock" and the unlock text.
     */
    public static void showUnLockConfirm(AbstractFormPlugin plugin, List<Pair<String, String>> numberNamePairList) {
        String title = "unlock";
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(title, plugin);
        String name = AppFileOpHelper.getErrorMulTipHead(numberNamePairList, false);
        String confirmMessage = String.format(Locale.ROOT, AppFileResManagerHelper.getUnLockSureDesc(), name);
        plugin.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel, confirmCallBackListener);
    }


    /**
     * Merges the lock of resume subId into resume mainId inside one transaction. If sub has no
     * active lock, nothing happens. If main has none, the sub record moves to main. If both are
     * locked, sub's lock is released with type "0". Failures are rolled back, logged and rethrown.
     */
    public static void mergeCandidate(Long mainId, Long subId) {

        try (TXHandle tx = TX.required()) {

            try {
                // 子候选人锁
                DynamicObject subStdFlowLockInfo = AppFileFlowLockHelper.getFlowLockInfo(subId);
                if (subStdFlowLockInfo == null) {
                    //子候选人没锁，不需要做任何处理
                    return;
                }

                // 主候选人锁
                DynamicObject mainStdFlowLockInfo = AppFileFlowLockHelper.getFlowLockInfo(mainId);
                if (mainStdFlowLockInfo == null) {
                    // 主候选人没有锁，需要将子候选人锁转移到主候选人上
                    long lockAppFileId = subStdFlowLockInfo.getLong("appfile.id");
                    // The sub lock's app file gives the position used to find the matching app
                    // file of the main resume.
                    DynamicObject lockAppFile = AppFileHelper.queryOne(lockAppFileId);
                    Long positionId = lockAppFile.getLong("position.id");
                    DynamicObject[] mainAppFiles = AppFileHelper.queryAppFiles("id",
                            new QFilter[]{AppFileHelper.getInAppFileQFilter(mainId, positionId)});
                    // Only the first match is used. With no match, the record keeps pointing at
                    // the sub resume's app file.
                    if (mainAppFiles.length > 0) {
                        subStdFlowLockInfo.set("appfile", mainAppFiles[0].getLong("id"));
                    }
                    // The record keeps its id, so the save updates it in place and also deletes
                    // any other record of the main resume.
                    subStdFlowLockInfo.set("stdrsmid", mainId);
                    AppFileFlowLockHelper.saveLockInfos(new DynamicObject[]{subStdFlowLockInfo});
                } else {
                    //主候选人有锁，需要解锁子候选人锁
                    unLockAppFile(Collections.singletonList(subId));
                }
            } catch (Exception ex) {
                tx.markRollback();
                logger.error("mergeCandidate.error", ex);
                throw ex;
            }
        }
    }


    /**
     * Status is ignored here, so only app files that hold their resume's lock (BLUE_LOCK) release
     * it, with type "1". Gray app files do not touch another app file's lock.
     */
    public static void eliminateAppFiles(DynamicObject[] appFiles) {
        Map<Long, String> flowLockData = AppFileFlowLockHelper.getFlowLockData(Lists.newArrayList(appFiles), true);
        List<Long> stdRsmIdList = Arrays.stream(appFiles).filter(appFile ->
                        AppFileFlowLockStatusEnum.BLUE_LOCK.getStatus().equals(flowLockData.get(appFile.getLong("id")))
                ).map(dyo -> dyo.getLong("stdrsm.id"))
                .collect(Collectors.toList());
        AppFileFlowLockHelper.unLockAppFile(stdRsmIdList, "1");
    }

    /**
     * Same selection as eliminateAppFiles, but releases with unlock type "3".
     */
    public static void archiveAppFiles(DynamicObject[] appFiles) {
        Map<Long, String> flowLockData = AppFileFlowLockHelper.getFlowLockData(Lists.newArrayList(appFiles), true);
        List<Long> stdRsmIdList = Arrays.stream(appFiles).filter(appFile ->
                        AppFileFlowLockStatusEnum.BLUE_LOCK.getStatus().equals(flowLockData.get(appFile.getLong("id")))
                ).map(dyo -> dyo.getLong("stdrsm.id"))
                .collect(Collectors.toList());
        AppFileFlowLockHelper.unLockAppFile(stdRsmIdList, "3");
    }

    /**
     * Relocks a resume only when its unlocked record has type "1" and still points at the app file
     * being recovered. Example: resume 7 was unlocked from app file 11 with type "1"; recovering
     * 11 relocks it, while recovering 12 does not.
     */
    public static void recoverAppFile(DynamicObject[] appFiles) {
        List<Long> stdRsmIdList = Arrays.stream(appFiles).map(dyo ->
                dyo.getLong("stdrsm.id")
        ).collect(Collectors.toList());
        // The shared filter also requires a future auto-unlock time, so a lock whose time has
        // passed is not restored.
        Map<Long, DynamicObject> flowLockInfosHis = AppFileFlowLockHelper.getFlowLockInfos(stdRsmIdList, AppFileFlowLockConstants.STS_UNLOCKED);
        List<DynamicObject> updateFlowLockDyLists = Lists.newArrayListWithExpectedSize(flowLockInfosHis.size());
        for (DynamicObject appFile : appFiles) {
            Long stdRsmId = appFile.getLong("stdrsm.id");
            Long appFileId = appFile.getLong("id");
            DynamicObject flowLockInfoHis = flowLockInfosHis.get(stdRsmId);
            if (flowLockInfoHis != null && "1".equals(flowLockInfoHis.getString("unlocktype"))) {
                Long lockedAppFileId = flowLockInfoHis.getLong("appfile.id");
                if (appFileId.equals(lockedAppFileId)) {
                    flowLockInfoHis.set("islocked", AppFileFlowLockConstants.STS_LOCKED);
                    // The unlock type is reset to a single space, not cleared to null.
                    flowLockInfoHis.set("unlocktype", " ");
                    updateFlowLockDyLists.add(flowLockInfoHis);
                }
            }
        }
        AppFileFlowLockHelper.saveLockInfos(updateFlowLockDyLists.toArray(new DynamicObject[0]));
    }


    /**
     * Returns null for a null or empty string, and also when parsing fails, after logging the
     * error.
     */
    @SuppressWarnings("squid:S1168")
    public static Date getDate(String dateStr) {
        if (HRStringUtils.isNotEmpty(dateStr)) {
            try {
                return HRDateTimeUtils.parseDate(dateStr);
            } catch (ParseException e) {
                logger.error("AppFileFlowLockHelper.parseDateError", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns resume ids of all active locks, with no resume filter. The time bound is passed as a
     * LocalDateTime, not a Date.
     */
    public static List<Long> getLockKeys() {
        QFilter qFilter = new QFilter("autounlocktime", QCP.large_than, LocalDateTime.now());
        qFilter.and("islocked", QCP.equals, AppFileFlowLockConstants.STS_LOCKED);
        DynamicObject[] flowLockDys = AppFileFlowLockHelper.FLOW_LOCK_HELPER.query(SELECT_PROPS, qFilter.toArray());
        return Arrays.stream(flowLockDys).map(dy -> dy.getLong("stdrsmid")).collect(Collectors.toList());
    }

    /**
     * Reads the active locks a second time, keyed by resume, and returns the id of the app file
     * holding each one.
     */
    public static List<Long> getLockedAppFileIdList() {
        Map<Long, DynamicObject> lockedInfoMap = AppFileFlowLockHelper.getFlowLockInfosByStdRsmId(AppFileFlowLockHelper.getLockKeys());

        return lockedInfoMap.values().stream().map(map -> map.getLong("appfile.id")).collect(Collectors.toList());
    }

    /**
     * True when the resume has any active lock, whether or not this app file is the one holding
     * it.
     */
    public static boolean isLocked(DynamicObject appFile) {
        Long stdRsmId = appFile.getLong("stdrsm.id");
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        QFilter[] qFilters = new QFilter[]{getLockedQFilter(Collections.singletonList(stdRsmId), nowTime, true)};
        DynamicObject[] flowLockInfo = AppFileFlowLockHelper.FLOW_LOCK_HELPER.query("id", qFilters);

        return flowLockInfo != null && flowLockInfo.length > 0;
    }

    /**
     * Flags an app file only when it holds its resume's active lock and the locker is not the
     * current user. The user id is compared as a string with "locker.id". The tip names the app
     * file and the locker.
     */
    public static List<Pair<ExtendedDataEntity, String>> getValidateFlowLockStatusTipList(Collection<ExtendedDataEntity> dataEntities) {
        List<Long> stdRsmIdList = dataEntities.stream().map(dyo -> dyo.getDataEntity().getLong("stdrsm.id")).collect(Collectors.toList());
        Map<Long, DynamicObject> lockInfoMap = getFlowLockInfosByStdRsmId(stdRsmIdList);
        List<Pair<ExtendedDataEntity, String>> tipList = Lists.newArrayListWithExpectedSize(dataEntities.size());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject appFile = dataEntity.getDataEntity();
            Long stdRsmId = appFile.getLong("stdrsm.id");
            DynamicObject lockInfo = lockInfoMap.get(stdRsmId);
            // 要淘汰的候选人已经被其他用户锁定，不能淘汰
            if (lockInfo != null && (appFile.getLong("id") == lockInfo.getLong("appfile.id"))
                    && !String.valueOf(TSCRequestContext.getUserId()).equals(lockInfo.getString("locker.id"))) {
                String errorTip = String.format(ResManager.loadKDString("候选人%s已被%s锁定，不能进行淘汰", "OutCandidateValidator_4", "tsc-tsirm-opplugin", new Object[0]), appFile.getString("name"), lockInfo.getString("locker.name"));
                tipList.add(Pair.of(dataEntity, errorTip));
            }
        }
        return tipList;
    }

    /**
     * Releases, with unlock type "2", only the locks held by the given app files. Resume id 0 is
     * skipped in the query, so those app files are never matched.
     */
    public static void unLockEmpedAppFiles(List<DynamicObject> appFiles) {
        if (!appFiles.isEmpty()) {
            List<Long> unLockStdRsmIds = Lists.newArrayListWithExpectedSize(appFiles.size());
            List<Long> stdRsmIds = appFiles.stream().map(dyo -> dyo.getLong("stdrsm.id"))
                    .filter(id -> id != 0).collect(Collectors.toList());
            Map<Long, DynamicObject> flowLockInfos = AppFileFlowLockHelper.getFlowLockInfosByStdRsmId(stdRsmIds);
            for (DynamicObject appFile : appFiles) {
                long appFileId = appFile.getLong("id");
                long stdRsmId = appFile.getLong("stdrsm.id");
                DynamicObject lockInfo = flowLockInfos.get(stdRsmId);
                if (lockInfo != null
                        && HRObjectUtils.equals(lockInfo.getLong("appfile.id"), appFileId)) {
                    unLockStdRsmIds.add(stdRsmId);
                }
            }
            AppFileFlowLockHelper.unLockAppFile(unLockStdRsmIds, "2");
        }
    }

    /**
     * Unlike the lock and unlock dialogs, the message is a fixed localized text without names; the
     * callback id is "archive".
     */
    public static void showArchiveConfirm(AbstractFormPlugin plugin, List<Pair<String, String>> numberNamePairList) {
        String title = "archive";
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(title, plugin);
        String confirmMessage = ResManager.loadKDString("变动后，数据将无法再进行流程推进，请确认", "AppFileFlowLockHelper_3", "tsc-tsirm-business", new Object[0]);
        plugin.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    /**
     * 校验人员列表中是否存在灰色锁定人员
     * @param appFileIds 校验人员id列表
     * @param opName 操作名称
     * @return 人员校验提示
     */
    public static List<String> checkAppFileIsGrayLock(List<Long> appFileIds, String opName) {
        //人员灰色锁定校验提示
        List<String> msgList = new ArrayList<>(2);

        // 获取员列表信息
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles("id, stdrsm, filestatus, name, number", new QFilter[]{new QFilter("id", QCP.in, appFileIds)});
        // Maps id to app file so the number and name of each gray app file can be read when
        // building the tip.
        Map<Long, DynamicObject> appFileMap = new HashMap<>(16);
        for (DynamicObject appFileDy : appFiles) {
            appFileMap.put(appFileDy.getLong("id"), appFileDy);
        }

        // 获取候选人锁定信息
        List<DynamicObject> appFileColl = new ArrayList<>(appFiles.length);
        Collections.addAll(appFileColl, appFiles);
        // The status check is on here, so an app file for which isInProcessOrEmp returns false
        // never counts as gray.
        Map<Long, String> flowLockInfos = getFlowLockData(appFileColl);

        // 筛选灰色锁定的人员id
        List<Long> grayAppFileIdList = new ArrayList<>(flowLockInfos.size());
        for (DynamicObject appFileDy : appFiles) {
            String lockInfo = flowLockInfos.get(appFileDy.getLong("id"));
            if (AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus().equals(lockInfo)) {
                grayAppFileIdList.add(appFileDy.getLong("id"));
            }
        }

        // 构建提示语
        StringBuilder stringBuilder = new StringBuilder();
        if (ObjectUtils.isNotEmpty(grayAppFileIdList)) {
            // With more than three gray app files, each gets its own line with number and name.
            // With three or fewer, their numbers are joined with '、' and share one ending that
            // names the operation.
            if (grayAppFileIdList.size() > 3) {
                for (int i = 0; i < grayAppFileIdList.size(); i++) {
                    Long appFileId = grayAppFileIdList.get(i);
                    DynamicObject appFileDy = appFileMap.get(appFileId);
                    stringBuilder.append(String.format("%s：%s已锁定，无法进行%s。", appFileDy.getString("number"), appFileDy.getString("name"), opName));
                    if (i != grayAppFileIdList.size() - 1) {
                        stringBuilder.append("\n");
                    }
                }
            } else {
                for (int i = 0; i < grayAppFileIdList.size(); i++) {
                    Long appFileId = grayAppFileIdList.get(i);
                    DynamicObject appFileDy = appFileMap.get(appFileId);
                    stringBuilder.append(appFileDy.getString("number"));
                    if (i == grayAppFileIdList.size() - 1) {
                        stringBuilder.append(String.format("：候选人已锁定，无法进行%s。", opName));
                    } else {
                        stringBuilder.append('、');
                    }
                }
            }
        }
        if (ObjectUtils.isNotEmpty(stringBuilder.toString())) {
            // With more than three, a summary giving the count comes before the per-file lines.
            // Example: 5 gray app files give 2 messages, 2 give 1, and none gives an empty list.
            if (grayAppFileIdList.size() > 3) {
                String msg = String.format("共%s条数据%s失败，请移除后重新操作", grayAppFileIdList.size(), opName);
                msgList.add(msg);
            }
            msgList.add(stringBuilder.toString());
        }
        return msgList;
    }

    /**
     * 查询灰色锁定人员
     * @return 灰色锁定人员id列表
     */
    public static List<Long> getGrayLockAppFileIdList() {
        // 获取所有锁定候选人id
        QFilter qFilter = new QFilter("islocked", QCP.equals, true);
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        qFilter.and("autounlocktime", QCP.large_than, nowTime);
        // Reads every active lock across all resumes, not just a given set.
        DynamicObject[] lockInfoDys = FLOW_LOCK_HELPER.query("stdrsmid, appfile.id", new QFilter[]{qFilter});

        List<Long> appFileGrayIdList = new ArrayList<>(16);
        // 获取灰色候选人id列表
        if (ObjectUtils.isNotEmpty(lockInfoDys)) {
            List<Long> stdRsmIdList = Arrays.stream(lockInfoDys).map(dynamicObject -> dynamicObject.getLong("stdrsmid")).collect(Collectors.toList());
            List<Long> appFileIdList = Arrays.stream(lockInfoDys).map(dynamicObject -> dynamicObject.getLong("appfile.id")).collect(Collectors.toList());

            QFilter qFilter1 = new QFilter("stdrsm", QCP.in, stdRsmIdList);
            // App files of locked resumes that are not themselves lock holders are the gray ones.
            // Unlike getFlowLockData, no status check is applied.
            qFilter1.and("id", QCP.not_in, appFileIdList);
            DynamicObject[] appFileDys = AppFileHelper.queryAppFiles("id", new QFilter[]{qFilter1});

            if (ObjectUtils.isNotEmpty(appFileDys)) {
                appFileGrayIdList = Arrays.stream(appFileDys).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            }
        }
        return appFileGrayIdList;
    }
}
