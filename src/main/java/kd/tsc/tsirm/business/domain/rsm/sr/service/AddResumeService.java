/*
 * Static helpers that move an application resume (AppResumeBo) into the standard talent pool and
 * link it to a position. A caller first checks for an existing standard resume, using the stored
 * stdrsm id when positive or StdRsmAdapt matching otherwise, and then adds it or diff-updates it.
 * Before a diff update, a missing position is filled from the application file and a missing
 * delivery record from RsmCommonService, both written back into the AppResumeBo. manualSaveAppFile
 * creates an application file through saveNewAppFile only when no file is found for the same
 * candidate, position and delivery apply time.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tsirm.business.domain.stdrsm.handler.adapt.StdRsmAdapt;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveAppFileResult;
import kd.tsc.tsrbs.common.enums.rsm.YesOrNotEnum;

public class AddResumeService {
    private static final Log logger = LogFactory.getLog(AddResumeService.class);

    /**
     * Comma-separated field list, built from two concatenated literals, for querying
     * application-file records.
     */
    public static final String PROP_QUERY_APPFILE = "id,isbinddelyrec,highesteduschool,highesteducation,appres,modifier,modifytime"
            + ",birthday,jobstatus,phone,email";

    // 根据入口，判断标准人才库中是否存在
    public static DynamicObject isExistStandResume(AppResumeBo appResumeBo) {
        long stdRsmId = appResumeBo.getRsm().getLong("stdrsm");
        // A positive stdrsm value is looked up directly as the standard resume's mid; zero or a
        // negative value falls through to adapter matching on the resume content.
        if (stdRsmId > 0) { // mRsm中存储的是标准人才的id
            return StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        } else {
            return StdRsmAdapt.isExistStandResume(appResumeBo);
        }

    }

    // 调用标准人才库方法，进行保存
    public static Map<String, Long> addStandResume(AppResumeBo appResumeBo, ResumeTypeEnum resumeTypeEnum) {
        return StdRsmAdapt.addStandResume(appResumeBo, resumeTypeEnum);
    }

    // 增量更新标准人才库简历
    public static void diffUpdateStandResume(Long stdRsmId, AppResumeBo appResumeBo) {
        // Defaults the operation type to APP_FILE_UPDATE.
        diffUpdateStandResume(stdRsmId, appResumeBo, ResumeTypeEnum.APP_FILE_UPDATE);
    }

    // 增量更新标准人才库简历
    public static void diffUpdateStandResume(Long stdRsmId, AppResumeBo appResumeBo, ResumeTypeEnum resumeTypeEnum) {
        // Clears the number field on the caller's own resume object, so the caller sees this
        // change after the call returns.
        appResumeBo.getRsm().set("number", null);
        DynamicObject positionDy = appResumeBo.getPosition();
        // When no position is attached, it is loaded from the application file referenced by the
        // resume's appfile id; if that file is not found, the position stays empty and is passed
        // on as it is.
        if (HRObjectUtils.isEmpty(positionDy)) {
            Long appFileId = appResumeBo.getRsm().getLong("appfile");
            DynamicObject appFileDy = RsmAppFileHelper.queryOneById(appFileId);
            if (!HRObjectUtils.isEmpty(appFileDy)) {
                positionDy = appFileDy.getDynamicObject("position");
                appResumeBo.setPosition(positionDy);
            }
        }
        DynamicObject deliveryDy = appResumeBo.getDelivery();
        if (HRObjectUtils.isEmpty(deliveryDy)) { // 如果投递记录为空，需要去申请关系中获取
            deliveryDy = RsmCommonService.getDelivery(appResumeBo.getRsm());
            appResumeBo.setDelivery(deliveryDy);
        }
        // The adapter receives the AppResumeBo with position and delivery filled in as far as the
        // lookups above allowed.
        StdRsmAdapt.diffUpdateStandResume(stdRsmId, appResumeBo, resumeTypeEnum);
    }

    /**
     * Recounts candidates for the position from the application-relation data and writes that
     * count to the position; any failure is only logged, so the caller continues and the stored
     * count may stay out of date.
     */
    public static void updatePositionCandidateNumber(DynamicObject positionDt) {
        // 更新职位的应聘简历数（应聘关系表中的简历数）
        try {
            Long candidateNum = RsmPositionHelper.getCountBySinglePositionId(positionDt.getLong("id"));
            PositionMService.updateCandidateNumByPositionId(positionDt.getLong("id"), candidateNum);
        } catch (Exception e) {
            logger.error("AddResumeBizServiceHelper.AddResumeSaveThreadPool.updateCandidateNumByPositionId.error",
                    e);
        }
    }

    /**
     * Builds an unsaved tsirm_srrdelivery object that the caller must persist. A single timestamp
     * is used for applytime, createtime and modifytime so the three always match, and the current
     * user fills deliveryper, creator and modifier.
     */
    public static DynamicObject generateDeliveryDt(Object media, Object appmthd, Object resacqMthd, Object recruchnlnm) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_srrdelivery");
        DynamicObject deliveryDt = helper.generateEmptyDynamicObject();
        Long userId = TSCRequestContext.getUserId();
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        deliveryDt.set("id", ID.genLongId());
        deliveryDt.set("applytime", nowTime);
        deliveryDt.set("recruchnlmedia", media);
        deliveryDt.set("appmthd", appmthd);
        deliveryDt.set("resacqmthd", resacqMthd);
        deliveryDt.set("recruchnlnm", recruchnlnm);
        deliveryDt.set("isfiledisplay", YesOrNotEnum.YES.toString());
        deliveryDt.set("deliveryper", userId);
        deliveryDt.set("creator", userId);
        deliveryDt.set("createtime", nowTime);
        deliveryDt.set("modifier", userId);
        deliveryDt.set("modifytime", nowTime);
        deliveryDt.set("assignstatus", "1");
        return deliveryDt;
    }

    // 根据人才和职位查找应聘记录，没有就插入一条，有就返回已有记录
    public static SaveAppFileResult manualSaveAppFile(Long candidateId, AppResumeBo appResumeBo,
                                                      DynamicObject positionDt) {
        // 相同应聘关系不再重复进入人才库
        DynamicObject appFileDt = null;
        logger.info("start to manualSaveAppFile getAppFileByStdRsmMidAndPositionId");
        long start = System.currentTimeMillis();
        // The duplicate check keys on candidate id, position id and the apply time of the resume's
        // delivery record.
        appFileDt = RsmHelper.getAppFileByStdRsmMidAndPositionId(
                candidateId, positionDt.getLong("id"),
                ResumeBoHelper.getDelivery(appResumeBo).getDate("applytime"));
        logger.info("start to manualSaveAppFile getAppFileByStdRsmMidAndPositionId cost {}", (System.currentTimeMillis() - start));

        if (null == appFileDt) { // 如果为空，就插入
            return saveNewAppFile(candidateId, appResumeBo, positionDt);
        } else {
            // An existing file is reported with success false and newAppFile false, plus its id,
            // so callers can tell a duplicate from a fresh insert without an exception.
            SaveAppFileResult result = new SaveAppFileResult();
            result.setSuccess(false);
            result.setAppFileId(appFileDt.getLong("id"));
            result.setNewAppFile(false); // 不是新增
            return result;
        }
    }

    public static SaveAppFileResult saveNewAppFile(Long candidateId, AppResumeBo appResumeBo,
                                                   DynamicObject positionDt) {
        SaveAppFileResult result = new SaveAppFileResult();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfile_view");
        DynamicObject appFileDt = helper.generateEmptyDynamicObject();
        // The id is drawn from the entity's ORM id sequence before saving, and success is set
        // ahead of the save; if saveAppFileOperation throws, the exception propagates and no
        // result is returned.
        result.setAppFileId(ORM.create().genLongId(helper.getEntityName()));
        result.setSuccess(true);
        result.setNewAppFile(true);// 是新增
        appFileDt.set("id", result.getAppFileId());
        appFileDt.set("stdrsm", candidateId);
        appFileDt.set("deliveryrec", ResumeBoHelper.getDelivery(appResumeBo));
        appFileDt.set("position", positionDt);
        appFileDt.set("appres", appResumeBo.getRsm().getLong("id"));
        appFileDt.set("employeenum", appResumeBo.getRsm().getString("employeenum"));

        logger.info("saveNewAppFile saveAppFileOperation start ");
        long start = System.currentTimeMillis();
        AppFileMService.saveAppFileOperation(appFileDt, positionDt, appResumeBo);
        logger.info("saveNewAppFile saveAppFileOperation cost {} ", (System.currentTimeMillis() - start));
        return result;
    }

    // 保存增量数据
    public static void saveAppRsm(AppResumeBo appResumeBo) {
        // 保存简历数据
        ResumeBoHelper.save(appResumeBo);
    }

    private AddResumeService() {
    }

}
