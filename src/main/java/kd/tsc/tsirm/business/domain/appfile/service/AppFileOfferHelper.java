/*
 * Gives offer-related checks for a candidate. Two methods call the "tso" offer services through
 * DispatchServiceHelper, and on any exception they log the error and return false. The offer-stage
 * check finds the recruitment stage's group and compares it with the predefined offer stage type.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;

/**
 * @desc : 候选人相关offer校验公共类
 */
public class AppFileOfferHelper {
    private static final Log LOG = LogFactory.getLog(AppFileOfferHelper.class);
    private AppFileOfferHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * @param appFile - 候选人信息
     * @return true - offer已失效 false - offer生效中
     */
    public static boolean validateOfferStatus(DynamicObject appFile){
        try {
            Long appFileId = appFile.getLong("id");
            LOG.info("validateOfferStatus.appFileId:{}",appFileId);
            // Returns the remote "isInvalid" result. Any exception, including a null result on
            // unboxing, is logged and answered with false, which reads as "offer still effective".
            return (Boolean) DispatchServiceHelper.invokeBizService("tsc", "tso", "offerBaseServiceApi", "isInvalid", new Object[]{appFileId});
        } catch (Exception ex) {
            LOG.error("validateOfferStatus.error",ex);
            return false;
        }
    }

    /**
     * 判断是否在决定offer阶段
     *
     * @param appFile 候选人信息
     * @return 是否在决定offer阶段
     */
    public static boolean validateInOfferStage(DynamicObject appFile) {
        // "recrustg" may hold a bare id or a loaded stage object, and both forms are accepted.
        Object stage = appFile.get("recrustg");
        // Any other value, including null, leaves 0L, which normally matches no stage and makes
        // the check return false.
        Long stageId = 0L;
        if(stage instanceof Long){
            stageId = (Long)stage;
        } else if (stage instanceof DynamicObject) {
            stageId = ((DynamicObject) stage).getLong("id");
        }
        return validateInOfferStage(stageId);
    }

    public static boolean validateInOfferStage(Long stageId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_recrustgnew");
        // Loads only "group.id" of the stage whose key is stageId.
        DynamicObject stage = helper.queryOne("group.id", stageId);
        // An unknown stage id counts as not being in the offer stage.
        if (null == stage) {
            return false;
        }
        // True only when the stage's group equals the predefined offer stage type.
        return TSRBDPreDataEnum.RECSTGTYPE_OFFER.getId().equals(stage.getLong("group.id"));
    }

    /**
     * @param appFileOrgId 实际入职组织
     * @return 当前用户是否有权限
     */
    public static boolean hasAddOfferRight(Long appFileOrgId){
        try {
            // Asks the offer service whether the current user may use "btn_new_offer" for the
            // given organisation.
            return (Boolean) DispatchServiceHelper.invokeBizService("tsc", "tso", "offerPermissServiceApi", "hasOfferPermiss", new Object[]{"btn_new_offer",appFileOrgId});
        } catch (Exception ex) {
            LOG.error("appFile.hasAddOfferRight.error",ex);
            // A failed call counts as "no permission".
            return Boolean.FALSE;
        }
    }
}
