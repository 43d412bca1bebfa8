/*
 * Builds and sends operation records for interview events such as scheduling, cancellation,
 * reminders, sign-in, edits, automatic evaluation, replies and evaluations. Each method turns
 * candidate or task records into text through an ORStructText template and wraps it in a model
 * with IntvORBasicService. getHastenReplyOM returns its model for the caller to send; every other
 * method sends its models in one batch unless it returns early. Template arguments differ per
 * method, so their order must match each template. Like its helper, the service is a singleton
 * created in a nested holder class.
 */
package kd.tsc.tsirm.business.domain.intv.service.oprecord;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.tsc.tsirm.common.constants.oprecord.ORStructText;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.EvalResultEnum;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 面试操作记录服务类
 */
public class IntvOpRecordService {

    /**
     * 获取 IntvOpRecordService 的实例。
     *
     * @return IntvOpRecordService 的实例
     */
    public static IntvOpRecordService getInstance() {
        return IntvOpRecordService.Instance.INTV_OP_RECORD_SERVICE;
    }

    private static class Instance {
        private static final IntvOpRecordService INTV_OP_RECORD_SERVICE = new IntvOpRecordService();
    }

    private IntvOpRecordService() {
    }

    /**
     * Instance initializers run during construction, so this field is set before getInstance can
     * hand out the object, despite being declared after the constructor.
     */
    private final IntvORBasicService intvORBasicService = IntvORBasicService.getInstance();

    /**
     * 生成面试相关的操作记录。
     *
     * @param candates    候选人列表
     * @param opDefEnum   操作定义枚举值
     * @param orStructText 结构化文本枚举值
     * @param title       标题
     */
    public void intvCommonOR(List<DynamicObject> candates, OpDefEnum opDefEnum,
                             ORStructText orStructText, String title) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        // One model per candidate; an empty list still leads to one send call with an empty batch.
        for (DynamicObject candate : candates) {
            String candateName = candate.getString("name");

            // Template arguments are the current user name, the candidate name and the title, in
            // that order.
            String opText = this.intvORBasicService.getORStructText(orStructText,
                RequestContext.get().getUserName(), candateName, title);

            modelList.add(this.intvORBasicService.getOpRecordModel(
                RequestContext.get().getUserName(), candate, opDefEnum, opText));
        }

        this.intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 生成取消面试相关的操作记录。
     *
     * @param appFileTaskList 应用文件任务列表
     * @param opDefEnum       操作定义枚举值
     */
    public void cancelIntvOR(List<DynamicObject> appFileTaskList, OpDefEnum opDefEnum,
                             ORStructText orStructText) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject dynamicObject : appFileTaskList) {
            // Each task must reference its candidate and its arrangement; the candidate record,
            // not the task, becomes the record's business object.
            DynamicObject application = dynamicObject.getDynamicObject("application");
            String candateName = application.getString("name");
            String interviewtitle = dynamicObject.getDynamicObject("argintv")
                .getString("interviewtitle");
            String opText = this.intvORBasicService.getORStructText(orStructText,
                RequestContext.get().getUserName(), candateName, interviewtitle);

            modelList.add(this.intvORBasicService.getOpRecordModel(
                RequestContext.get().getUserName(), application, opDefEnum, opText));
        }

        this.intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 获取催回复的面试操作记录。
     *
     * @param appFile 应用文件对象
     * @param title   标题
     * @return 面试操作记录模型
     */
    public OprecordMessageModel getHastenReplyOM(DynamicObject appFile, String title) {

        // Same argument order as intvCommonOR, but the model is returned unsent, so sending is
        // left to the caller.
        String candateName = appFile.getString("name");
        String opText = this.intvORBasicService.getORStructText(
            ORStructText.HASTEN_REPLY_INTV, RequestContext.get().getUserName(), candateName, title);

        return this.intvORBasicService.getOpRecordModel(
            RequestContext.get().getUserName(), appFile,
            OpDefEnum.TSIRM_HASTEN_REPLY_INTV, opText);
    }

    /**
     * 生成签到相关的面试操作记录。
     *
     * @param dynamicObject 应用文件动态对象
     * @param title         签到标题
     * @param status        签到状态
     */
    public void signInOR(DynamicObject dynamicObject, String title, String status) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        // Here the candidate is the actor: its name fills the first template slot and is also the
        // operator name, while the operator id still comes from the context.
        String opText = this.intvORBasicService.getORStructText(ORStructText.SIGN_IN_INTV,
            dynamicObject.getString("name"), title, status);
        modelList.add(this.intvORBasicService.getOpRecordModel(dynamicObject.getString("name"),
            dynamicObject, OpDefEnum.TSIRM_SIGN_IN_INTV, opText));

        this.intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 生成修改面试操作记录。
     *
     * @param dynamicObject 应用文件动态对象
     * @param status        操作状态
     * @param opDefEnum     操作定义枚举值
     * @param orStructText  结构化文本枚举值
     * @param title         标题
     */
    public void modifyCommonOR(DynamicObject dynamicObject, String status, OpDefEnum opDefEnum,
                               ORStructText orStructText, String title) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);

        String candateName = dynamicObject.getString("name");
        // The template receives four arguments, with status after the title.
        String opText = this.intvORBasicService.getORStructText(orStructText,
            RequestContext.get().getUserName(), candateName, title, status);

        modelList.add(this.intvORBasicService.getOpRecordModel(RequestContext.get().getUserName(),
            dynamicObject, opDefEnum, opText));
        this.intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 自动面试操作记录。
     *
     * @param dynamicObject 应用文件动态对象
     * @param status        状态
     * @param title         面试标题
     */
    public void autoPathOR(DynamicObject dynamicObject, String status, String title) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);

        String candateName = dynamicObject.getString("name");
        // No user name is passed: the text starts with the candidate name, and the operator name
        // is the fixed label "系统", though the operator id is still taken from the request context.
        String opText = this.intvORBasicService.getORStructText(ORStructText.GENERAL_EVA_INTV_AUTO,
            candateName, title, status);

        modelList.add(
            this.intvORBasicService.getOpRecordModel("系统", dynamicObject,
                OpDefEnum.TSIRM_GENERAL_EVA_INTV, opText));
        this.intvORBasicService.sendStdRsmOpRecord(modelList);

    }

    /**
     * 生成回复接受相关的面试操作记录。
     *
     * @param dynamicObject 应用文件动态对象
     */
    public void replyAcceptOR(DynamicObject dynamicObject, String title) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String candateName = dynamicObject.getString("name");
        // The reply state is the fixed literal "参加", and the candidate is the operator name.
        String opText = this.intvORBasicService.getORStructText(ORStructText.REPLY_INTV,
            candateName, title, "参加");

        modelList.add(this.intvORBasicService.getOpRecordModel(candateName, dynamicObject,
            OpDefEnum.TSIRM_REPLY_INTV, opText));

        this.intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 回复拒绝面试的操作记录
     *
     * @param dynamicObject 动态对象
     * @param refusereson   拒绝原因
     * @param refusalcause  拒绝理由
     * @param title         标题
     */
    public void replyRefuseOR(DynamicObject dynamicObject, DynamicObjectCollection refusereson,
                              String refusalcause, String title, IFormView view) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String candateName = dynamicObject.getString("name");
        String reasons;
        // 判断refusalcause是非为空，将不能参加原因和原因理由拼接
        StringBuilder stringBuilder = new StringBuilder();
        // A non-empty free-text cause switches to the branch that appends it after the selected
        // reasons.
        if (null != refusalcause
            && refusalcause.length() != 0) {
            for (DynamicObject rdy : refusereson
            ) {
                DynamicObject reasonObj = rdy.getDynamicObject("fbasedataid");
                // A reason row whose base data no longer resolves shows an error on the view and
                // returns, so no record is sent for this reply.
                if (Objects.isNull(reasonObj)) {
                    view.showErrorNotification(
                        String.format(ResManager.loadKDString("数据不存在，请刷新后重试",
                        "IntvOpRecordService_0", "tsc-tsirm-business", new Object[0])));
                    return;
                }
                String reason = reasonObj.getString("description");
                // The reason equal to "其他原因不能参加" is skipped here because that phrase is written
                // once at the end, followed by the cause. Example: reasons A and that one with
                // cause X give "A；其他原因不能参加，X".
                if (!"其他原因不能参加".equals(reason)) {
                    stringBuilder.append(reason);
                    stringBuilder.append("；");
                }
            }
            stringBuilder.append("其他原因不能参加，");
            stringBuilder.append(refusalcause);
            reasons = stringBuilder.toString();
        } else {
            for (DynamicObject rdy : refusereson
            ) {
                DynamicObject reasonObj = rdy.getDynamicObject("fbasedataid");
                if (Objects.isNull(reasonObj)) {
                    view.showErrorNotification(
                        String.format(ResManager.loadKDString("数据不存在，请刷新后重试",
                            "IntvOpRecordService_0", "tsc-tsirm-business", new Object[0])));
                    return;
                }
                String reason = reasonObj.getString("description");
                stringBuilder.append(reason);
                stringBuilder.append("；");
            }
            // Drops the trailing "；"; example: reasons A and B give "A；B". Requires at least one
            // reason row: with none, the end index is -1 and substring throws.
            reasons = stringBuilder.substring(0, stringBuilder.toString().length() - 1);
        }
        // Template arguments are the candidate name, the title, the fixed "不参加" and the joined
        // reasons.
        String opText = this.intvORBasicService.getORStructText(ORStructText.REPLY_INTV_OTHER,
            candateName, title, "不参加", reasons);
        modelList.add(this.intvORBasicService.getOpRecordModel(candateName, dynamicObject,
            OpDefEnum.TSIRM_REPLY_INTV, opText));

        this.intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 发送面试评估操作记录。
     *
     * @param objectList 面试评估列表
     */
    public void intvOp(List<DynamicObject> objectList) {
        // Sized to the list, since exactly one model is built per evaluation.
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(objectList.size());
        objectList.forEach(intvevl -> {
            DynamicObject affFile = intvevl.getDynamicObject("application");
            String appFileName = affFile.getString("name");
            // The evaluator is always the current user, while the interviewer comes from the
            // evaluation record.
            String evaluator = TSCRequestContext.getUserName();
            String interviewerName = intvevl
                .getDynamicObject("interviewer").getString("name");
            String intvRsl = EvalResultEnum
                .valuesOf(intvevl.getString("intvevlrslt"));
            String intvTitle = intvevl.getDynamicObject("argintv")
                .getString("interviewtitle");
            long interviewerID = intvevl
                .getDynamicObject("interviewer").getLong("id");

            String opText = "";
            // When the current user is the interviewer, the text names only the interviewer;
            // otherwise it names both the evaluator and the interviewer, recording an evaluation
            // entered for someone else.
            if (TSCRequestContext.getUserId() == interviewerID) {
                opText = this.intvORBasicService.getORStructText(ORStructText.EVALUATE_INTV,
                    interviewerName, appFileName, intvTitle, intvRsl);
            } else {
                opText = this.intvORBasicService.getORStructText(
                    ORStructText.ALTERNATIVE_EVA_INTV, evaluator, interviewerName,
                    appFileName, intvTitle, intvRsl);
            }
            // The operator name is the evaluator, and the business object is the candidate from
            // the application field.
            modelList.add(
                this.intvORBasicService.getOpRecordModel(evaluator, affFile,
                    OpDefEnum.TSIRM_EVALUATE_INTV, opText));
        });
        this.intvORBasicService.sendStdRsmOpRecord(modelList);

    }

}
