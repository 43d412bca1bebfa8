/*
 * Links application files (entity tsirm_appfilemdl) to standard resumes, mostly through queries
 * keyed by the resume's mid or id and the applied position. Duplicate-application checks combine
 * the "checkdup" switch and the "fileexp" day count, both read from system parameters on every
 * call. mergeCandidate repoints one resume's application files onto another inside a transaction
 * and invalidates clashing ones. The updateStdRsm methods build string maps of position count,
 * channel, stage and status and pass them to StandardResumeDataHelper; the talent-page methods
 * delegate to the StdRsmCommonService singleton.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.business.domain.config.service.ConfigSysCfgParamHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

public class AppFileStdRsmHelper {

    /**
     * Shared logger; only mergeCandidate writes to it, before rolling back.
     */
    private static final Log logger = LogFactory.getLog(AppFileStdRsmHelper.class);

    /**
     * Always throws, so the class is used only through its static methods.
     */
    private AppFileStdRsmHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Fallback elimination window when "fileexp" is not an Integer; it is already negative, so the
     * lookback is one day.
     */
    private static final int FILE_PERIOD_DAY = -1;
    /**
     * Fallback for getCheckDupSwitch when "checkdup" is not a Boolean, which turns duplicate
     * checking on.
     */
    private static final Boolean CK_SWITCH = Boolean.TRUE;
    /**
     * One helper for the application-file entity, shared by several methods; some methods create
     * their own helper for the same entity instead.
     */
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfilemdl");

    /**
     * Counts application files of the same resume mid other than appFileId; a null or zero mid
     * returns 0 without querying. The count is the length of the fetched id array.
     */
    public static int queryOtherAppCount(Long mid, Long appFileId) {
        if (HRObjectUtils.isEmpty(mid) || mid == 0L) {
            return 0;
        }
        QFilter qFilter = new QFilter("stdrsm.mid", "=", mid);
        qFilter.and(new QFilter("id", "!=", appFileId));
        return APP_FILE_HELPER.queryOriginalArray("id", qFilter.toArray()).length;
    }

    /**
     * Despite the name, the returned set holds stdrsm.mid values, not application file ids: each
     * mid in stdRsmMids that has an in-status file for positionId.
     */
    public static Set<Long> getAppFileIdsByStdRsmMidsAndPositionId(Set<Long> stdRsmMids, Long positionId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilemdl");
        QFilter qFilter = new QFilter("stdrsm.mid", "in", stdRsmMids);
        qFilter.and(new QFilter("position", "=", positionId));
        QFilter fileQfilter = new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_IN);
        qFilter.and(fileQfilter);
        return helper.queryOriginalCollection("stdrsm.mid", qFilter.toArray()).stream()
                .map(dyo -> dyo.getLong("stdrsm.mid")).collect(Collectors.toSet());
    }

    /**
     * TX.required keeps this in one transaction, so the reassignment, invalidation and lock merge
     * commit or roll back together. Any RuntimeException is logged, the transaction is marked for
     * rollback, and the exception is rethrown.
     */
    public static void mergeCandidate(Long mainId, Long subId) {
        try (TXHandle tx = TX.required()) {
            try {
                String selectProps = TSCBaseUtils.getSelectPropertiesString(new String[] { "position.id", "filestatus",
                        "eliminatetime", "modifytime", "modifier", "stdrsm" });
                DynamicObject[] mainAppFiles = APP_FILE_HELPER.query(selectProps, new QFilter[] { new QFilter("stdrsm", "=", mainId) });
                DynamicObject[] subAppFiles = APP_FILE_HELPER.query(selectProps, new QFilter[] { new QFilter("stdrsm", "=", subId) });
                // The clash list must be built before the sub files are repointed. Both arrays
                // hold the state queried above, so a sub file is compared only with files that
                // were already on the main resume.
                List<DynamicObject> invalidAppFiles = Lists.newArrayListWithCapacity(subAppFiles.length);
                setInvalidAppFiles(mainAppFiles, subAppFiles, invalidAppFiles);
                for (DynamicObject subAppFile : subAppFiles) {
                    // Every sub file moves to the main resume, including the ones that will be
                    // invalidated next.
                    subAppFile.set("stdrsm", mainId);
                }
                AppFileHelper.update(subAppFiles);
                // Runs after the update so that the invalidated files already point at mainId.
                AppFileStatusHelper.invalidAppFiles(invalidAppFiles.toArray(new DynamicObject[] {}));
                AppFileFlowLockHelper.mergeCandidate(mainId, subId);
            } catch (RuntimeException ex) {
                logger.error("mergeCandidate.appfile.error", ex);
                tx.markRollback();
                throw ex;
            }
        }
    }

    /**
     * Only sub files that pass isInProcessOrEmp are candidates; addInvaidAppFile then checks them
     * against the main files.
     */
    private static void setInvalidAppFiles(DynamicObject[] mainAppFiles, DynamicObject[] subAppFiles, List<DynamicObject> invalidAppFiles) {
        for (DynamicObject subAppFile : subAppFiles) {
            if (AppFileHelper.isInProcessOrEmp(subAppFile)) {
                addInvaidAppFile(mainAppFiles, invalidAppFiles, subAppFile);
            }
        }
    }

    /**
     * A sub file is added when any main file has the same position and also passes
     * isInProcessOrEmp. The break keeps it from being added twice when several main files match.
     */
    private static void addInvaidAppFile(DynamicObject[] mainAppFiles, List<DynamicObject> invalidAppFiles, DynamicObject subAppFile) {
        Long positionId = subAppFile.getLong("position.id");
        for (DynamicObject mainAppFile : mainAppFiles) {
            boolean equals = HRObjectUtils.equals(positionId, mainAppFile.getLong("position.id"));
            if (equals && AppFileHelper.isInProcessOrEmp(mainAppFile)) {
                invalidAppFiles.add(subAppFile);
                break;
            }
        }
    }

    /**
     * The next four methods are thin pass-throughs to the StdRsmCommonService singleton.
     */
    public static void showStandardResumePage(AbstractFormPlugin plugin, Long stdRsmId) {
        StdRsmCommonService.getInstance().showStandardResumePage(plugin, stdRsmId);
    }

    public static void selectTalentPool(AbstractFormPlugin plugin, List<Long> listWithoutDuplicates) {
        StdRsmCommonService.getInstance().selectTalentPool(plugin, listWithoutDuplicates);
    }

    public static void validateTalentRight(AbstractFormPlugin plugin, List<Long> selectPkIds, String pageNumber) {
        // The operation key is fixed to "savetalent" whatever the caller's page.
        StdRsmCommonService.getInstance().validateTalentRight(plugin, selectPkIds, pageNumber, "savetalent");
    }

    public static void saveTalent(AbstractFormPlugin plugin, ListSelectedRowCollection listSelectedRows) {
        StdRsmCommonService.getInstance().saveTalent(plugin, listSelectedRows);
    }

    /**
     * 根据 标准简历id，应聘岗位，应聘日期 ，返回重复应聘的应聘记录
     */
    public static DynamicObject getAppFileByStdRsmIdAndPositionId(Long stdRsmId, Long positionId, Date applyTime) {
        // With the switch off, no query runs and null is returned, the same as when no duplicate
        // exists.
        if (Boolean.TRUE.equals(getCheckDupSwitch())) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilemdl");
            QFilter qFilter = new QFilter("stdrsm.mid", "=", stdRsmId);
            qFilter.and(new QFilter("position", "=", positionId));
            // A file counts as a duplicate if its status is in, to-be-employed or employed, or if
            // it was eliminated after applyTime plus getExpDay(). For example, with fileexp 30 and
            // applyTime 10 March, a file eliminated on 20 February is outside the window and is
            // ignored.
            QFilter fileQfilter = new QFilter("filestatus", "in",
                    Sets.newHashSet(AppFileConstants.APP_FILE_STATUS_IN, AppFileConstants.APP_FILE_STATUS_TBEMP,
                            AppFileConstants.APP_FILE_STATUS_EMPED))
                    .or(new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_OUT)
                            .and(new QFilter("eliminatetime", ">",
                                    HRDateTimeUtils.addDay(applyTime, getExpDay()))));
            qFilter.and(fileQfilter);
            // When several files match, queryOne takes the first by createtime order.
            return helper.queryOne(TSCBaseUtils.getSelectProperties("tsirm_appfilemdl"), qFilter.toArray(),
                    "createtime");
        }
        return null;
    }

    /**
     * 获取系统参数开关
     */
    public static Boolean getCheckDupSwitch() {
        // The parameter is re-read on each call; null or any non-Boolean value yields CK_SWITCH.
        Object checkDup = ConfigSysCfgParamHelper.getTSRBDSystemParameter("checkdup");
        if (checkDup instanceof Boolean) {
            return (Boolean) checkDup;
        } else {
            return CK_SWITCH;
        }
    }

    /**
     * 获取淘汰后重复应聘失效时长（天），以负数返回
     */
    public static int getExpDay() {
        Object fileExp = ConfigSysCfgParamHelper.getTSRBDSystemParameter("fileexp");
        if (fileExp instanceof Integer) {
            // Negated so callers can add it straight to a date as a lookback: fileexp 7 gives -7.
            return -((Integer) fileExp);
        } else {
            return FILE_PERIOD_DAY;
        }
    }

    /**
     * 更新标准简历最后推进的阶段和状态
     *
     * @param stgId
     *            阶段
     * @param statId
     *            状态
     * @param stdRsmIdList
     *            标准简历
     */
    public static void updateStdRsmLastStgAndStat(long stgId, long statId, List<Long> stdRsmIdList) {
        // Stage and status ids are stored as strings, and the same pair is applied to every resume
        // in the list.
        Map<String, Object> stgAndStatMap = Maps.newHashMapWithExpectedSize(2);
        stgAndStatMap.put("recrustg", String.valueOf(stgId));
        stgAndStatMap.put("recrustat", String.valueOf(statId));
        StandardResumeDataHelper.updateStdRsmTalent(stdRsmIdList, stgAndStatMap);
    }

    /**
     * 更新标准简历相关信息
     */
    public static void updateStdRsmInfo(Long stdRsmId, Map<String, String> stdRsmInfoMap) {
        String positionStr = stdRsmInfoMap.get("position");
        String recruchnlnmStr = stdRsmInfoMap.get("recruchnlnm");
        Map<Long, Map<String, Object>> appPosNumAndRecMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> stgAndStatMap = Maps.newHashMapWithExpectedSize(2);
        int positionNum;
        // Counts positions from this resume's application files; the try-with-resources closes the
        // DataSet once it is counted.
        try (DataSet dataSet = APP_FILE_HELPER.queryDataSet("updateAppPosNumAndRecChlStdRsmInfo.positionnum",
                "position", new QFilter[] { new QFilter("stdrsm", "=", stdRsmId) })) {
            positionNum = dataSet.count("position", true);
        }

        stgAndStatMap.put("positionnum", String.valueOf(positionNum));
        // Put even when absent from the input, so a null channel value reaches the update.
        stgAndStatMap.put("recruchnlnm", recruchnlnmStr);
        if (HRStringUtils.isNotEmpty(positionStr)) {
            stgAndStatMap.put("position", positionStr);
        }
        String appFileIdStr = stdRsmInfoMap.get("appfile");
        if (HRStringUtils.isNotEmpty(appFileIdStr)) {
            // If either stage or status is blank, both are taken from the referenced application
            // file, so the stored pair always comes from one source. For example, a given recrustg
            // with a blank recrustat still uses both ids from the file.
            if (HRStringUtils.isBlank(stdRsmInfoMap.get("recrustg")) || HRStringUtils.isBlank(stdRsmInfoMap.get("recrustat"))) {
                // Long.parseLong throws NumberFormatException if "appfile" is not numeric;
                // queryOne is assumed to find the file, because its result is read without a null
                // check.
                long appFileId = Long.parseLong(appFileIdStr);
                DynamicObject appFile = AppFileHelper.queryOne(appFileId);
                stgAndStatMap.put("recrustg", appFile.getString("recrustg.id"));
                stgAndStatMap.put("recrustat", appFile.getString("recrustat.id"));
            } else {
                stgAndStatMap.put("recrustg", stdRsmInfoMap.get("recrustg"));
                stgAndStatMap.put("recrustat", stdRsmInfoMap.get("recrustat"));
            }
        }
        appPosNumAndRecMap.put(stdRsmId, stgAndStatMap);
        // The map holds only stdRsmId, so this loop makes exactly one update call.
        for (Map.Entry<Long, Map<String, Object>> entry : appPosNumAndRecMap.entrySet()) {
            StandardResumeDataHelper.updateStdRsmTalent(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 组装标准简历相关信息，应聘岗位数取自 result
     */
    public static Map<Long, Map<String, String>> updateStdRsmInfo(Long stdRsmId, Map<String, String> stdRsmInfoMap,
            Map<Long, Integer> result) {
        String positionStr = stdRsmInfoMap.get("position");
        String recruchnlnmStr = stdRsmInfoMap.get("recruchnlnm");
        Map<Long, Map<String, String>> appPosNumAndRecMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, String> stgAndStatMap = Maps.newHashMapWithExpectedSize(2);
        // Unlike the other overload, this one does no query for the position count and writes
        // nothing. result must contain stdRsmId, because unboxing a missing entry throws
        // NullPointerException.
        int positionNum = result.get(stdRsmId);
        stgAndStatMap.put("positionnum", String.valueOf(positionNum));
        stgAndStatMap.put("recruchnlnm", recruchnlnmStr);
        if (HRStringUtils.isNotEmpty(positionStr)) {
            stgAndStatMap.put("position", positionStr);
        }
        String appFileIdStr = stdRsmInfoMap.get("appfile");
        if (HRStringUtils.isNotEmpty(appFileIdStr)) {
            if (HRStringUtils.isBlank(stdRsmInfoMap.get("recrustg")) || HRStringUtils.isBlank(stdRsmInfoMap.get("recrustat"))) {
                long appFileId = Long.parseLong(appFileIdStr);
                DynamicObject appFile = AppFileHelper.queryOne(appFileId);
                stgAndStatMap.put("recrustg", appFile.getString("recrustg.id"));
                stgAndStatMap.put("recrustat", appFile.getString("recrustat.id"));
            } else {
                stgAndStatMap.put("recrustg", stdRsmInfoMap.get("recrustg"));
                stgAndStatMap.put("recrustat", stdRsmInfoMap.get("recrustat"));
            }
        }
        appPosNumAndRecMap.put(stdRsmId, stgAndStatMap);
        // The caller gets a single-entry map and must write it itself.
        return appPosNumAndRecMap;
    }

    public static Map<Long, Boolean> getBlackListMap(List<Long> appFileIdList) {
        // Maps each file id to whether its resume's datastatus string equals "-4".
        // Collectors.toMap throws IllegalStateException if the query returns a duplicate id.
        return Arrays.stream(AppFileHelper.queryAppFiles(appFileIdList, "stdrsm"))
                .collect(Collectors.toMap(dyo -> dyo.getLong("id"),
                        dyo -> "-4".equals(dyo.getString("stdrsm.datastatus"))));
    }

    public static QFilter isNotInBlackList(String appFileFieldPre) {
        // The prefix is joined as-is, so it needs its trailing dot: "appfile." gives
        // "appfile.stdrsm.datastatus" and "" gives "stdrsm.datastatus".
        return new QFilter(appFileFieldPre + "stdrsm" + "." + "datastatus", "<>", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
    }

    /**
     * Batch form of getAppFileByStdRsmIdAndPositionId with the same status and elimination window.
     * It matches any mid with any position, not mid–position pairs, and returns every match
     * ordered by createtime, or null when checking is off.
     */
    public static DynamicObject[] getAppFilesByStdMidAndPositionId(List<Long> midList, List<Long> positionIdList,
            Date applyTime) {
        if (Boolean.TRUE.equals(getCheckDupSwitch())) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilemdl");
            QFilter qFilter = new QFilter("stdrsm.mid", "in", midList);
            qFilter.and(new QFilter("position", "in", positionIdList));
            QFilter fileQfilter = new QFilter("filestatus", "in",
                    Sets.newHashSet(AppFileConstants.APP_FILE_STATUS_IN, AppFileConstants.APP_FILE_STATUS_TBEMP,
                            AppFileConstants.APP_FILE_STATUS_EMPED))
                    .or(new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_OUT)
                            .and(new QFilter("eliminatetime", ">",
                                    HRDateTimeUtils.addDay(applyTime, getExpDay()))));
            qFilter.and(fileQfilter);
            return helper.query(TSCBaseUtils.getSelectProperties("tsirm_appfilemdl"), qFilter.toArray(),
                    "createtime");
        }
        return null;
    }
}
