/*
 * Builds operation-log records for standard resumes and publishes them through the
 * operation-record message queue. Each public record method reads the current request's user, gets
 * the log text from StdRsmORStructText or a localized string, and wraps each record with
 * getStdRsmORModel. It then hands the list to sendStdRsmOpRecord, so every message carries the
 * same operator id, business entry and timestamp rules. resumeCreateOpRecord routes a
 * ResumeOpRecord to one of the creation methods by its type. The service is a stateless singleton
 * reached through getInstance.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.domain.ResumeOpRecord;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordChangeModel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * ClassName StdRsmOpRecordService
 * Description 简历操作记录服务
 */
public class StdRsmOpRecordService {

    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(StdRsmOpRecordService.class);
    private static final String REGEX = ",";
    private static final String DEKIMITER = "、";

    /**
     * 简历操作记录服务
     *
     * @return 简历操作记录服务实例
     */
    public static StdRsmOpRecordService getInstance() {
        // The nested holder class is initialized only on first access, and JVM class
        // initialization makes that creation thread-safe without locking.
        return StdRsmOpRecordService.Instance.STDRSM_INSTANCE;
    }

    /**
     * 简历操作记录服务实例
     */
    private static class Instance {
        /**
         * 简历操作记录服务实例
         */
        private static final StdRsmOpRecordService STDRSM_INSTANCE = new StdRsmOpRecordService();
    }

    /**
     * 构造器
     */
    private StdRsmOpRecordService() {
    }

    /**
     * 通用简历操作记录服务
     *
     * @param rsmDys  简历
     * @param opDefEnum 操作类型
     */
    public void commonOpRecord(DynamicObject[] rsmDys, OpDefEnum opDefEnum) {
        // An empty input array yields an empty list, which is still passed to the sender.
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String operatorName = RequestContext.get().getUserName();
        // Each resume gets its own record, whose text is built from the current user and that
        // resume's full name.
        for (DynamicObject rsmDy : rsmDys) {
            String bizObjName = rsmDy.getString("fullname");
            String opText = StdRsmORStructText.getInstance().getCommonORText(opDefEnum, operatorName, bizObjName);
            modelList.add(getStdRsmORModel(rsmDy, opDefEnum, opText, null));
        }
        sendStdRsmOpRecord(modelList);
    }

    /**
     * 合并候选人操作记录
     *
     * @param mergeFrom 被合并实体
     * @param mergeTo   合并目标
     */
    public void mergeCandidatesOR(DynamicObject mergeFrom, DynamicObject mergeTo) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String operatorName = RequestContext.get().getUserName();
        // Both sides are shown as "number-fullname" so the text can tell apart two candidates with
        // the same name.
        String mergeFromText = getStdRsmTest(mergeFrom);
        String mergeToText = getStdRsmTest(mergeTo);
        String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.MERGE_CANDIDATES, operatorName, mergeFromText, mergeToText);
        // The merge is logged against the merge target only, not the record that was merged away.
        modelList.add(getStdRsmORModel(mergeTo, OpDefEnum.MERGE_CANDIDATES, opText, null));
        // When the source record was blacklisted, the target gets a second JOIN_BLACKLIST record
        // in the same message batch, so the target's history shows it inherited that status.
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(mergeFrom.getString("datastatus"))) {
            String bizObjName = mergeTo.getString("fullname");
            String newOpText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.JOIN_BLACKLIST, operatorName, bizObjName);
            modelList.add(getStdRsmORModel(mergeTo, OpDefEnum.JOIN_BLACKLIST, newOpText, null));
        }

        sendStdRsmOpRecord(modelList);
    }

    /**
     * 取消疑似重复操作记录
     *
     * @param dys 取消疑似重复实体
     */
    public void cancelSuspectedOR(DynamicObject[] dys){
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String operatorName = RequestContext.get().getUserName();
        // The caller must pass at least two entries, and only the first two are used.
        DynamicObject candidateA = dys[0];
        DynamicObject candidateB = dys[1];
        String cancelAText = getStdRsmTest(candidateA);
        String cancelBText = getStdRsmTest(candidateB);
        // One shared text names both candidates, and the same text is logged on each of them,
        // giving two records.
        String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.CANCEL_SUSPECTED, operatorName, cancelAText, cancelBText);
        modelList.add(getStdRsmORModel(candidateA, OpDefEnum.CANCEL_SUSPECTED, opText, null));
        modelList.add(getStdRsmORModel(candidateB, OpDefEnum.CANCEL_SUSPECTED, opText, null));
        sendStdRsmOpRecord(modelList);
    }

    /**
     * 设置简历展示版本操作记录
     *
     * @param vid        版本id
     * @param stdRsmId 简历id
     */
    public void setDisplayVersionOR(long vid, long stdRsmId) {
        // Only rows with sourcevid 0 that belong to this resume (boid) are counted as versions,
        // sorted by id so that the position matches creation order.
        QFilter filter = new QFilter("sourcevid", "=", 0L);
        filter.and("boid", "=", stdRsmId);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");
        DynamicObject[] dys = helper.query("fullname", new QFilter[]{filter}, "id  asc");
        // index becomes the 1-based position of vid. With ids [10, 20, 30] and vid 20 it stops at
        // 2, and the text reads "v2" of "v3". If vid is absent from the result, the loop runs out
        // and index equals dys.length.
        int index = 0;
        for (DynamicObject dy : dys) {
            index += 1;
            if (vid == dy.getLong("id")) {
                break;
            }
        }
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String operatorName = RequestContext.get().getUserName();
        // The record is attached to the selected version row loaded by its id, not to the resume
        // identified by stdRsmId.
        DynamicObject hisDy = helper.loadSingle(vid);
        String bizObjName = hisDy.getString("fullname");
        String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.SET_DISPLAY_VERSION, operatorName, bizObjName, "v" + index, "v" + dys.length);
        modelList.add(getStdRsmORModel(hisDy, OpDefEnum.SET_DISPLAY_VERSION, opText, null));
        sendStdRsmOpRecord(modelList);
    }

    /**
     * 候选人主动投递建立标准简历操作记录
     *
     * @param resume      简历
     * @param channelType 渠道类型
     * @param positionName  职位
     */
    public void activeDeliverOR(DynamicObject resume, String channelType, String positionName) {
        String resumeName = resume.getString("fullname");
        String opText;
        // With a position name the ACTIVE_DELIVER template is used. Without one, a two-placeholder
        // message that mentions only the candidate and the channel is formatted instead.
        if (HRStringUtils.isNotEmpty(positionName)) {
            opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.ACTIVE_DELIVER, resumeName, channelType, positionName);
        } else {
            String message = ResManager.loadKDString("候选人%s通过%s应聘，创建了标准简历。","StdRsmORStructText_18","tsc-tsirm-business",new Object[0]);
            opText = String.format(message,resumeName, channelType);
        }
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(1);
        // The candidate's own name is passed as the operator name, so the log shows the candidate,
        // not the logged-in user, as the actor. The operation code is FOUND_STDRSM even though the
        // text comes from the ACTIVE_DELIVER template.
        OprecordMessageModel model = getStdRsmORModel(resume, OpDefEnum.FOUND_STDRSM, opText,resumeName);
        modelList.add(model);
        sendStdRsmOpRecord(modelList);
    }

    /**
     * 创建推荐实采简历操作记录
     *
     * @param resume      简历
     * @param channelType 渠道类型
     * @param positionName  职位
     * @param recommend   来源
     */
    public void recommendOR(DynamicObject resume, String channelType, String positionName, String recommend){
        String resumeName = resume.getString("fullname");
        String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.RECOMMEND, resumeName, channelType, positionName, recommend);
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(1);
        // The recommend source is used as the displayed operator name. If it is empty,
        // getStdRsmORModel falls back to the current user's name.
        OprecordMessageModel model = getStdRsmORModel(resume, OpDefEnum.FOUND_STDRSM, opText, recommend);
        modelList.add(model);
        sendStdRsmOpRecord(modelList);
    }
    /**
     * 创建时，人选状态为待处理时的操作记录
     *
     * @param resume      简历
     * @param channelType 渠道
     * @param operate     操作人
     */
    public void handlerCreateOR(DynamicObject resume, String channelType, String operate) {
        String resumeName = resume.getString("fullname");
        String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.HANDLER_SAVE, operate, channelType, resumeName);
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(1);
        // The given operate value is both a placeholder in the text and the displayed operator
        // name.
        OprecordMessageModel model = getStdRsmORModel(resume, OpDefEnum.FOUND_STDRSM, opText, operate);
        modelList.add(model);
        sendStdRsmOpRecord(modelList);
    }

    /**
     * 简历更新操作记录，包括内推方和应聘补录
     *
     * @param resume  简历实体
     * @param position  应聘实体
     * @param typeEnum 简历更新类型枚举
     * @param changeListMap 变更字段
     */
    public void resumeUpdateOR(DynamicObject resume, DynamicObject position, ResumeTypeEnum typeEnum,List<Map<String, Object>> changeListMap) {
        String resumeName = resume.getString("fullname");
        String orText, operate;
        // Candidate-driven updates (INTVI_UPDATE_RSM or ACTIVE_DELIVER) get a fixed localized text
        // and name the candidate as operator. All other types name the current user.
        if (typeEnum.getOpDefEnum().equals(OpDefEnum.INTVI_UPDATE_RSM) || typeEnum.getOpDefEnum().equals(OpDefEnum.ACTIVE_DELIVER)) {
            orText = ResManager.loadKDString("候选人更新了简历信息", "StdRsmORStructText_17", "tsc-tsirm-business",new Object[0]);
            operate = resume.getString("fullname");
        } else {
            operate = RequestContext.get().getUserName();
            if (Objects.isNull(position)) {
                orText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.STD_RSM_UPDATE, operate, resumeName);
            } else {
                // Number and name are joined with no separator, e.g. "P01" and "Dev" give
                // "P01Dev".
                String positionName = position.getString("number") + position.get("name");
                orText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.APP_FILE_UPDATE, operate, positionName, resumeName);
            }
        }
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(1);
        // Every branch is logged under UPDATE_STDRSM. The branch only changes the text and the
        // operator name.
        OprecordMessageModel model = getStdRsmORModel(resume, OpDefEnum.UPDATE_STDRSM, orText, operate);
        // The field-level change list is optional. With null, the record carries only the text.
        if (null != changeListMap) {
            model.setChangeList(getChangeModelList(changeListMap));
        }
        modelList.add(model);
        sendStdRsmOpRecord(modelList);
    }

    /**
     * 设置变更字段数据
     *
     * @param changeListMap 变更字段
     * @return 设置好的变更字段数据
     */
    public List<OprecordChangeModel> getChangeModelList(List<Map<String, Object>> changeListMap){
        List<OprecordChangeModel> changeModelList = Lists.newArrayListWithExpectedSize(16);
        // Each map becomes one change entry, read by the keys fieldKey, fieldName, originalValue
        // and newValue. String.valueOf turns a missing key or null value into the text "null", not
        // an empty field.
        for (Map<String, Object> changeMap : changeListMap) {
            OprecordChangeModel changeModel = new OprecordChangeModel();
            changeModel.setFieldkey(String.valueOf(changeMap.get("fieldKey")));
            changeModel.setFieldname(String.valueOf(changeMap.get("fieldName")));
            changeModel.setOriginalvalue(String.valueOf(changeMap.get("originalValue")));
            changeModel.setNewvalue(String.valueOf(changeMap.get("newValue")));
            changeModelList.add(changeModel);
        }
        return changeModelList;
    }

    /**
     * 设置标准简历操作记录
     *
     * @param resume  简历
     * @param opDefEnum 操作类型
     * @return 标准简历操作记录
     */
    public OprecordMessageModel getStdRsmORModel(DynamicObject resume, OpDefEnum opDefEnum, String opText, String operate){
        OprecordMessageModel model = new OprecordMessageModel();
        // The operator id is always the logged-in user, even when operate overrides the displayed
        // operator name below.
        model.setOperator(RequestContext.get().getCurrUserId());
        // An empty or null operate falls back to the current user's name, so callers can pass null
        // for ordinary user actions.
        if (HRStringUtils.isNotEmpty(operate)) {
            model.setOperatorname(operate);
        } else {
            model.setOperatorname(RequestContext.get().getUserName());
        }
        model.setBizobjname(resume.getString("fullname"));
        // Every record is filed under the tstpm_stdrsm entry and keyed by the resume's "mid"
        // value, not its "id".
        model.setBizentry("tstpm_stdrsm");
        model.setBizobj(resume.getLong("mid"));
        model.setOpnumber(opDefEnum.getCode());
        // The time is taken when the model is built, so records in one batch can differ slightly
        // in timestamp.
        model.setOptime(DateUtils.nowDateTime());
        model.setOprtext(opText);
        return model;
    }

    /**
     * 发送MQ消息
     *
     * @param modelList modelList
     */
    public void sendStdRsmOpRecord(List<OprecordMessageModel> modelList) {
        try {
            // Sending is best effort: a KDException is logged and swallowed so the business
            // operation that triggered it still completes. Other runtime exceptions are not caught
            // and reach the caller.
            OprecordMQ.sendOpRecordChangeMessage(modelList);
        } catch (KDException exception) {
            logger.error("sendStdRsm error:", exception);
        }
    }

    /**
     * 创建实采简历来源操作记录
     *
     * @param opRecord OpRecord
     */
    public void resumeCreateOpRecord(ResumeOpRecord opRecord) {
        ResumeTypeEnum typeEnum = opRecord.getTypeEnum();
        String operate = opRecord.getOperate();
        // The three checks are independent ifs rather than else-ifs. A type matching none of them
        // produces no record, and the position value is passed through as the position name.
        if (typeEnum.getOpDefEnum().equals(OpDefEnum.ACTIVE_DELIVER)){
            // 创建主动投递，建立标准简历操作记录
            activeDeliverOR(opRecord.getResume(), opRecord.getChannelType(), opRecord.getPosition());
        }
        if (typeEnum.getOpDefEnum().equals(OpDefEnum.RECOMMEND)){
            // 创建推荐入库，建立标准简历操作记录
            recommendOR(opRecord.getResume(), opRecord.getChannelType(), opRecord.getPosition(), operate);
        }
        if (typeEnum.getOpDefEnum().equals(OpDefEnum.HANDLER_SAVE)){
            // 创建待处理操作记录
            handlerCreateOR(opRecord.getResume(), opRecord.getChannelType(), operate);
        }
    }

    /**
     * 简历文本：编号-姓名
     */
    public String getStdRsmTest(DynamicObject dy){
        // Produces "number-fullname", e.g. number "R001" gives "R001-" followed by the full name.
        // It is used in merge and cancel-suspected texts.
        return dy.getString("number") + "-" + dy.getString("fullname");
    }
}
