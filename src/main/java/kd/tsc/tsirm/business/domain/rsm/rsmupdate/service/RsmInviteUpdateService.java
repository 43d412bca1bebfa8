/*
 * Drives the invitation from the resume side. setDataModel fills the invitation form,
 * initOpenMsgTempFormParams builds the parameter map for opening the message-template form, and
 * submitAndSendEmail runs sendMessage on that template child view. The resume id in the form
 * model's objId is the shared key: buildOperateOption reloads the resume by it to pass name, phone
 * and email. After a successful send, the resume's application file gets an invite-update
 * operation record. Phone numbers have any prefix up to the first hyphen removed before use.
 */
package kd.tsc.tsirm.business.domain.rsm.rsmupdate.service;

import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * 邀请简历更新、补全Service
 */
public class RsmInviteUpdateService {

    private RsmInviteUpdateService() {

    }

    /**
     * objtype is always set to rsm, even when rsmDy is null, while fullname and objId are set only
     * when a resume is given. submitAndSendEmail later reads objId back from this model.
     */
    public static void setDataModel(IFormView view, DynamicObject rsmDy) {
        IDataModel model = view.getModel();
        model.setValue("objtype", "rsm");
        if (null != rsmDy) {
            // 姓名
            String name = rsmDy.getString("fullname");
            model.setValue("fullname", name);
            model.setValue("objId", rsmDy.get("id"));
        }
    }

    /**
     * 提交并发送邮件
     */
    public static void submitAndSendEmail(IFormView view, ConfirmCallBackListener confirmCallBackListener) {
        String tempPageId = view.getPageCache().get("temp_pageid");
        IFormView tempView = view.getView(tempPageId);
        OperateOption operateOption = buildOperateOption(view);
        // sendMessage runs on the template child view found through the temp_pageid page-cache
        // entry, with the resume's name, phone and email as operation variables.
        OperationResult operationResult = tempView.invokeOperation("sendMessage", operateOption);
        // 同步消息模板页面
        view.sendFormAction(tempView);
        if (operationResult.isSuccess()) {
            view.showMessage(SrRsmKDString.sendSuccess(), MessageTypes.Commit, confirmCallBackListener);
            // 在简历操作记录中，记录邀请简历更新操作
            Long objId = view.getModel().getDataEntity().getLong("objId");
            AppResumeBo appResumeBo = ResumeBoHelper.getAppResumeBo(objId);
            if (appResumeBo != null) {
                long appFileId = appResumeBo.getRsm().getLong("appfile");
                // A zero appfile id means the resume has no application file, and no operation
                // record is added.
                if (appFileId != 0) {
                    AppFileMService.addInviteRsmUpdateOpRecord(Collections.singletonList(appFileId));
                }
            }
        } else {
            view.showErrorNotification(operationResult.getMessage());
            // The error is already shown as a notification; this stops the result's own message
            // from being shown a second time.
            operationResult.setShowMessage(false);
        }
    }

    /**
     * 提交并发送邮件，操作选项
     */
    private static OperateOption buildOperateOption(IFormView view) {
        Long objId = view.getModel().getDataEntity().getLong("objId");
        String selectProp = "id,fullname,phone,email,appfile";
        DynamicObject[] rsmDyArr = RsmHelper.findRsmById(objId, selectProp);
        // Takes the first match and expects the resume to exist, which beforeSubmitDoOpCheck
        // verifies before submission.
        DynamicObject rsmDy = rsmDyArr[0];
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("fullname", rsmDy.getString("fullname"));
        operateOption.setVariableValue("phone", formatPhone(rsmDy.getString("phone")));
        operateOption.setVariableValue("email", rsmDy.getString("email"));
        return operateOption;
    }

    /**
     * 初始化打开消息模板
     *
     * @param linkUrl 链接地址
     */
    public static Map<String,Object> initOpenMsgTempFormParams(DynamicObject rsmDy,String linkUrl) {
        // Keys are the variable names the template form expects; the scene and receiver ids select
        // the resume-update scene addressed to the candidate.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(0);
        // 场景为简历更新，接收人为候选人
        params.put("msgSceneType", CfgMsgScenes.RSM_UPDATE_RESUME.getBaseDataId());
        params.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());

        // 姓名
        String name = rsmDy.getString("fullname");
        params.put("candidatename", name);

        // 公司名称
        long appFileId = rsmDy.getLong("appfile");
        DynamicObject appFileDy = RsmAppFileHelper.queryOneById(appFileId, "position.adminorg");
        DynamicObject positionDy = appFileDy.getDynamicObject("position");
        // The company name is the name of the admin org attached to the position of the resume's
        // application file.
        String companyName = positionDy.getDynamicObject("adminorg").getString("name");
        params.put("companyname", companyName);

        // 部门名称，先为空
        params.put("departmentname", "");

        // 职位名称
        String positionName = positionDy.getString("name");
        params.put("positionname", positionName);

        // 简历链接
        params.put("resumeurl", linkUrl);

        // 简历过期时间
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // The expiry shown is now plus 7 days, matching the seven-day cache lifetime set in
        // InviteUpdateService.setTokenCache.
        Date validTime = HRDateTimeUtils.addDay(nowTime, 7L);
        String validTimeStr = HRDateTimeUtils.format(validTime);
        params.put("resumevalidtime", validTimeStr);

        // 操作人
        RequestContext requestContext = RequestContext.get();
        String operatorName = requestContext.getUserName();
        params.put("operatorname", operatorName);

        // 操作人的邮箱
        Map<String, Object> userInfoMap = UserServiceHelper.getUserInfoByID(requestContext.getCurrUserId());
        // The operator's email comes from the current user's info map, while the name comes from
        // the request context.
        String email = (String) userInfoMap.get("email");
        params.put("operatoremail", email);

        // 手机和邮箱
        String phone = rsmDy.getString("phone");
        params.put("phone", formatPhone(phone));
        params.put("email", rsmDy.getString("email"));

        // 云之家
        params.put("yunzhijia", requestContext.getCurrUserId());

        // 渠道变更动作
        params.put("channelchangeaction", "channelchange");

        // 简历链接名称
        params.put("resumeurlname", SrRsmKDString.updateRsm());
        // resumeurlname carries the localized display text for the resumeurl link.
        return params;
    }

    private static String formatPhone(String phone) {

        // Drops everything up to and including the first hyphen: "86-12345678" becomes "12345678"
        // and "1-2-3" becomes "2-3". Null, empty or hyphen-free input is returned unchanged.
        if (HRStringUtils.isNotEmpty(phone)) {
            int index = phone.indexOf('-');
            if (index >= 0) {
                // 查询的手机号如果有“-”号，格式化一下
                phone = phone.substring(index  + 1);
            }
        }
        return phone;
    }

}
