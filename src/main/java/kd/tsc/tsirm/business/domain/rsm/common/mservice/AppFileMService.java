/*
 * Static facade over the application file helpers. Most methods delegate to one helper, log any
 * failure and rethrow it. Some wrap the failure in TSCBizException, while others rethrow the same
 * RuntimeException. update, saveOne and updateOne all end in save, which calls
 * AppFileHelper.update. After a file is saved, afterAppFileSaveHandle refreshes the position's
 * candidate count, then writes the position, application file and channel ids onto the standard
 * resume. The batch updateStdRsmInfo counts files per standard resume id, builds update maps,
 * applies them to the loaded records, and saves those records in one call.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.business.domain.appfile.form.AppFileFormHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileRsmHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileStdRsmHelper;
import kd.tsc.tsirm.business.domain.appfile.service.header.AppFileHeaderService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveAppFileResult;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.exception.TSCBizException;

public class AppFileMService {
    private static final Log LOG = LogFactory.getLog(AppFileMService.class);
    /**
     * Helper over tsirm_appfilemdl; updateStdRsmInfo uses it to count files for each standard
     * resume id.
     */
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfilemdl");
    private static final String APPID = "tsirm";
    private static final String SERVICENAME = "appFileService";

    private AppFileMService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 更新简历
     *
     * @param appfiles
     */
    public static void update(DynamicObject[] appfiles) {
        save(appfiles);
    }

    /**
     * 保存简历
     *
     * @param appfile
     */
    public static void saveOne(DynamicObject appfile) {
        // Wraps the single object in a one-element array so that single and batch saves share one
        // path and one error handling.
        save(new DynamicObject[] {appfile});
    }

    /**
     * 更新简历
     *
     * @param appfile
     */
    public static void updateOne(DynamicObject appfile) {
        saveOne(appfile);
    }

    /**
     * 更新简历
     *
     * @param appFiles 简历数据
     */
    public static void save(DynamicObject[] appFiles) {
        try {
            // Any exception is logged and wrapped in TSCBizException, so callers see one exception
            // type.
            AppFileHelper.update(appFiles);
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tsirm.appFileService.updateAppFiles error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 添加简历操作记录接口 本期不使用
     *
     * @param appFileId 简历id
     */
    public static void addRsmUpdateOpRecord(long appFileId) {

    }

    /**
     * 添加简历操作记录接口
     *
     * @param changeListMap 变更集合
     */
    public static void addRsmUpdateOpRecord(DynamicObject[] appFiles, Map<String, List<Map<String, String>>> changeListMap) {
        try {
            // Collects each record's id; a null array fails inside the try and is wrapped like any
            // other error.
            List<Long> appFileIdList = Arrays.stream(appFiles).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());
            Map<String, Object> castMap = Maps.newHashMap(changeListMap);
            // Copies the change map into a Map<String, Object>, then sends it with the recruiter
            // role name and the TSIRM_UPDATE operation.
            AppFileOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(), OpDefEnum.TSIRM_UPDATE, appFileIdList, castMap);
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tsirm.appFileService.addRsmUpdateOpRecord error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 添加简历邀请查看简历操作记录接口 本期不使用
     *
     * @param appFileIdList 简历id集合
     */
    public static void addInviteRsmUpdateOpRecord(List<Long> appFileIdList) {

    }

    /**
     * 合并简历服务
     *
     * @param mergeToId   主要简历id
     * @param mergeFromId 被合并简历id
     */
    public static void mergeCandidate(long mergeToId, long mergeFromId) {

    }

    /**
     * 简历投递流程
     *
     * @param appFile
     * @return
     */
    public static SaveAppFileResult saveAppFileOperation(DynamicObject appFile, DynamicObject position,
                                                         AppResumeBo resumeBo) {
        try {
            SaveAppFileResult saveAppFileResult = new SaveAppFileResult();
            AppFileRsmHelper.saveAppFileOperation(appFile, position, resumeBo);
            return saveAppFileResult;
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tsirm.appFileService.saveAppFile error", ex);
            throw new TSCBizException(ex);
        }
    }

    public static void eliminateAppFile(DynamicObject[] appFiles, String type, Long reasonId, Map<String, String> detailedReason) {
        try {
            // Passes type, reasonId and the detailed reason map unchanged to AppFileStatusHelper.
            AppFileStatusHelper.eliminateAppFile(appFiles, type, reasonId, detailedReason);
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tsirm.appFileService.eliminateAppFile error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * @description 依据标准人员Id和岗位Id获取简历
     * @param stdRsmId  标准人员版id(appfilemdl.stdrsm)
     * @param applyTime 归档时间
     * @return 简历对象
     */
    public static DynamicObject getAppFileByStdRsmIdAndPositionId(Long stdRsmId, Long positionId, Date applyTime) {
        try {
            return AppFileStdRsmHelper.getAppFileByStdRsmIdAndPositionId(stdRsmId, positionId, applyTime);
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tsirm.appFileService.getAppFileByStdRsmIdAndPositionId error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * @description 更新标准人员信息
     * @param stdRsmId  标准人员版id(appfilemdl.stdrsm)
     * @param stdRsmInfoMap 标准人员待更新信息
     */
    public static void updateStdRsmInfoPositionNum(Long stdRsmId, Map<String, String> stdRsmInfoMap) {
        try {
            // Catches only RuntimeException and rethrows the same instance after logging, so
            // callers see the original type rather than TSCBizException.
            AppFileStdRsmHelper.updateStdRsmInfo(stdRsmId, stdRsmInfoMap);
        } catch (RuntimeException ex) {
            LOG.error("AppFileMService=>tsc.tsirm.appFileService.updateStdRsmInfo error", ex);
            throw ex;
        }
    }

    /**
     * Adds positionSize to each record's current positionnum, then saves all records in one call;
     * for example, positionnum 3 with positionSize 2 becomes 5.
     */
    public static void updateStdRsmInfoPositionNum(List<DynamicObject> stdRsmList, int positionSize) {
        stdRsmList.forEach(stdRsm -> {
            int positionNum = stdRsm.getInt("positionnum");
            stdRsm.set("positionnum", positionSize + positionNum);
        });
        StdRsmServiceHelper.update(stdRsmList.toArray(new DynamicObject[0]));
    }

    /**
     * 更新标准人员和版本数据
     * @param stdRsmInfoMap 标准人员版id-stdrsmdto
     */
    public static void updateStdRsmInfo(Map<Long, Map<String, String>> stdRsmInfoMap) {
        Map<Long, Integer> result = new HashMap<>();
        // Counts application files for each stdrsm id among the map's keys; ids with no files get
        // no entry in result.
        try (DataSet dataSet = APP_FILE_HELPER.queryDataSet(
                "updateAppPosNumAndRecChlStdRsmInfo.positionnum", "stdrsm",
                new QFilter[] {new QFilter("stdrsm", "in", stdRsmInfoMap.keySet())})) {
            try (DataSet groupDataSet = dataSet.groupBy(new String[] {"stdrsm"}).count().finish()) {
                for (Row row : groupDataSet) {
                    result.put(row.getLong("stdrsm"), row.getInteger("count"));
                }
            }
        }
        try {
            // Only ids that have at least one file are loaded, so map keys with zero files are not
            // updated by this method.
            List<Long> stdRsmIdList = Lists.newArrayList(result.keySet());
            DynamicObject[] stdRsmDys = StdRsmServiceHelper.getCurrentOrHistoryStdRsm(stdRsmIdList);
            // A null load result leaves everything unchanged.
            if (null == stdRsmDys) {
                return;
            }
            Map<Long, Map<String, String>> stdRsmUpdateMap = new HashMap<>();
            // Each id's update map is built from its info and the counts; putAll lets a later
            // entry overwrite an earlier one with the same key.
            stdRsmInfoMap.forEach((stdRsmId, map) -> {
                stdRsmUpdateMap.putAll(AppFileStdRsmHelper.updateStdRsmInfo(stdRsmId, map, result));
            });
            // Each loaded record looks up updates by its own id and by its boid, so the changes
            // reach both the current and the history records.
            Arrays.stream(stdRsmDys).forEach(stdRsm -> {
                long stdRsmId = stdRsm.getLong("id");
                long boId = stdRsm.getLong("boid");
                Map<String, String> updateMap = stdRsmUpdateMap.get(stdRsmId);
                Map<String, String> boUpdateMap = stdRsmUpdateMap.get(boId);
                if (null == updateMap && boUpdateMap == null) {
                    return;
                }
                Optional.ofNullable(updateMap).ifPresent(map -> map.forEach(stdRsm::set));
                // The boid map is applied second, so its values win when both maps set the same
                // field.
                Optional.ofNullable(boUpdateMap).ifPresent(map -> map.forEach(stdRsm::set));
            });
            // Every loaded record is passed to update, including records that received no changes.
            StdRsmServiceHelper.update(stdRsmDys);
        } catch (RuntimeException ex) {
            LOG.error("AppFileMService=>tsc.tsirm.appFileService.updateStdRsmInfo error", ex);
            throw ex;
        }
    }

    public static void afterAppFileSaveHandle(SaveCandidateResult result, DynamicObject positionDt, AppResumeBo resumeBo) {
        // Unpacks the saved file and resume ids from the result.
        afterAppFileSaveHandle(result.getAppFileId(), result.getRsmId(), positionDt, resumeBo);
    }

    public static void afterAppFileSaveHandle(Long appFileId, Long rsmId, DynamicObject positionDt, AppResumeBo resumeBo) {
        // 更新岗位/候选人计数
        if (positionDt != null) {
            // 更新岗位上的候选人
            AddResumeService.updatePositionCandidateNumber(positionDt);
        }
        // 更新标准人员上的投递数
        Long stdRsmId = resumeBo.getRsm().getLong("stdrsm");
        // Position counts are updated first, then the standard resume. resumeBo and its rsm are
        // dereferenced, so both must be non-null.
        updateStdRsmInfoPositionNum(appFileId, positionDt, resumeBo, stdRsmId);
    }

    private static void updateStdRsmInfoPositionNum(Long appFileId, DynamicObject positionDt, AppResumeBo resumeBo,
                                                    Long stdRsmId) {
        try {
            // Keys are position, appfile and recruchnlnm. appfile is added only when there is a
            // position and a nonzero file id; for example, no position gives at most recruchnlnm.
            Map<String, String> stdRsmInfoMap = Maps.newHashMapWithExpectedSize(4);
            if (positionDt != null) {
                stdRsmInfoMap.put("position", positionDt.getString("id"));
                if (appFileId != null && appFileId != 0) {
                    stdRsmInfoMap.put("appfile", String.valueOf(appFileId));
                }
            }
            Object recChannelObj = resumeBo.getDelivery().get("recruchnlnm");
            // The channel may be a Long or a DynamicObject; both are stored as a string id, and
            // any other type is left out.
            if (resumeBo.getDelivery().get("recruchnlnm") instanceof Long) {
                stdRsmInfoMap.put("recruchnlnm", ((Long)recChannelObj).toString());
            } else if (recChannelObj instanceof DynamicObject) {
                stdRsmInfoMap.put("recruchnlnm", ((DynamicObject)recChannelObj).getString("id"));
            }
            // Calls the single-resume public overload, which logs and rethrows RuntimeException;
            // this method then wraps any failure in TSCBizException.
            AppFileMService.updateStdRsmInfoPositionNum(stdRsmId, stdRsmInfoMap);
        } catch (Exception ex) {
            LOG.error("afterHandlerOperation.updateStdRsmInfo.error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * @description 人才库查询简历历史
     * @param stdRsmId 标准人员id
     * @return 简历对象
     */
    public static DynamicObject[] getAppFilesByStdRsmId(Long stdRsmId) {
        try {
            // Only the id field is loaded for each matching file.
            return AppFileHelper.queryAppFiles("id", new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)});
        } catch (RuntimeException ex) {
            LOG.error("AppFileMService=>tsc.tsirm.appFileService.getAppFilesByStdRsmId error", ex);
            throw ex;
        }

    }

    /**
     * @description 获取简历头像
     * @param type 类型
     * @return 简历头像基类
     */
    public static HeaderService getAppFileHeaderService(String type) {
        try {
            // Each call builds a new AppFileHeaderService instance.
            return new AppFileHeaderService();
        } catch (RuntimeException ex) {
            LOG.error("AppFileMService=>tsc.tsirm.appFileService.getAppFileHeaderService error", ex);
            throw ex;
        }
    }

    /**
     * @description 简历画像
     * @param view  平台form
     * @param appFileId 投递id
     */
    public static void showAppFilePortraitForm(IFormView view, Long appFileId) {
        try {
            // Loads the full file, then passes "labelshowflex" and null to the form helper along
            // with the view.
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            AppFileFormHelper.showAppFilePortraitForm(view, appFile, "labelshowflex", null);
        } catch (RuntimeException ex) {
            LOG.error("AppFileMService=>tsc.tsirm.appFileService.showAppFilePortraitForm error", ex);
            throw ex;
        }
    }

    /**
     * @description 根据人才库id和岗位id获取投递简历
     * @param midList 标准人才库id
     * @param positionIdList 岗位id
     * @param applyTime 投递时间
     * @return 简历数据
     */
    public static DynamicObject[] getAppFilesByStdMidAndPositionId(List<Long> midList, List<Long> positionIdList, Date applyTime) {
        // Has no try/catch, so exceptions reach the caller without being logged here.
        return AppFileStdRsmHelper.getAppFilesByStdMidAndPositionId(midList, positionIdList, applyTime);
    }
}
