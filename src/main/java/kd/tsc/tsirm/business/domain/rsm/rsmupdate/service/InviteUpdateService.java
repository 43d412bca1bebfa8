/*
 * Builds and checks resume-update invitations. getRsmUpdateLink turns a business object id and the
 * current time into an encrypted token, then setTokenCache stores a JSON record for that token in
 * the distributed cache for seven days. It then returns a guest URL carrying the token, and
 * RsmUpdateMainService later reads the record back under the same key. The check methods return a
 * localized error text, or null when the check passes. beforeSubmitDoOpCheck runs them against the
 * resume's stored phone and email, depending on the channels chosen in the message-template child
 * view, whose page id is kept in the page cache under temp_pageid.
 */
package kd.tsc.tsirm.business.domain.rsm.rsmupdate.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.common.constants.rsm.RsmAnalysisKDString;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;

/**
 * 邀请简历更新、补全Service
 */
public class InviteUpdateService {

    /**
     * Only static members are used, so the class is not instantiated.
     */
    private InviteUpdateService() {

    }

    /**
     * 校验手机号、邮箱格式，为空视为不合规
     *
     * @param phone 手机号
     * @param email 邮箱
     * @return 错误信息，校验通过时为null
     */
    public static String checkEmailPhone(String phone, String email) {
        // 如果手机号不为空，校验一下；
        boolean checkPhone = HRStringUtils.isNotEmpty(phone) && ResumeAnalysisHelper.checkPhone(phone);
        // 如果邮箱不为空，校验一下；
        boolean checkEmail = HRStringUtils.isNotEmpty(email) && ResumeAnalysisHelper.checkEmail(email);
        // Null is returned only when both are valid, and an empty value counts as invalid. If
        // neither is valid the combined message is returned, otherwise the message for the one
        // that failed; for example a valid phone with an empty email gives errorCEmail.
        boolean checkPhoneEmail = checkPhone || checkEmail;
        String errorMsg = null;
        if (!checkPhoneEmail) {
            errorMsg = RsmAnalysisKDString.errorCPhoneEmail();
        } else if (!checkPhone) {
            errorMsg = RsmAnalysisKDString.errorCPhone();
        } else if (!checkEmail) {
            errorMsg = RsmAnalysisKDString.errorCEmail();
        }
        return errorMsg;
    }

    /**
     * 校验邮箱
     *
     * @param email 邮箱
     * @return 错误信息，校验通过时为null
     */
    public static String checkEmail(String email) {
        // 如果邮箱不为空，校验一下；
        boolean checkEmail = HRStringUtils.isNotEmpty(email) && ResumeAnalysisHelper.checkEmail(email);
        // A null or empty email fails the same way as a malformed one, so the caller gets the
        // email error rather than null.
        if (!checkEmail) {
            return RsmAnalysisKDString.errorCEmail();
        }
        return null;
    }

    /**
     * 校验手机号
     *
     * @param phone 手机号
     * @return 错误信息，校验通过时为null
     */
    public static String checkPhone(String phone) {
        // 如果手机号不为空，校验一下；
        boolean checkPhone = HRStringUtils.isNotEmpty(phone) && ResumeAnalysisHelper.checkPhone(phone);
        // A null or empty phone fails the same way as a malformed one, so the caller gets the
        // phone error rather than null.
        if (!checkPhone) {
            return RsmAnalysisKDString.errorCPhone();
        }
        return null;
    }

    /**
     * 生成简历更新链接
     *
     * @param objId     业务对象ID；
     * @param objType   业务对象类型；
     * @param formId    跳转到的表单标识；
     * @param params    参数；
     * @return 链接地址
     */
    public static String getRsmUpdateLink(long objId, String objType, String formId, Map<String, Object> params) {
        // ID与当前时间戳，序列化为base64；
        String base64Str = SerializationUtils.serializeToBase64(objId + "" + System.currentTimeMillis());
        // 进行加密；
        String token = EncryptionDecryptUtil.getEncryptStr(base64Str);
        // Token写入缓存；
        setTokenCache(objId, objType, token, params);
        // The token mixes the object id with the current millisecond, so two links for the same
        // object get different tokens. The cache record is written before the URL is returned
        // because the landing page looks the token up under the same key.
        String accountId = RequestContext.get().getAccountId();
        // 组装URL
        String url = String.format("%s?userId=%s&accountId=%s&appNumber=tsc&formId=%s&id=%s",
            RequestContext.get().getClientFullContextPath(), "guest", accountId, formId, token);
        // userId is fixed to guest and appNumber to tsc, and the token travels as the id
        // parameter, which RsmUpdateMainService.validToken reads back.
        return url;
    }

    /**
     * Token写入缓存，以备WEB端校验；
     *
     * @param objId   业务对象ID；
     * @param objType 业务对象类型；
     * @param token   加密后的token；
     * @param params  参数，必要的数据；
     */
    public static void setTokenCache(long objId, String objType, String token, Map<String, Object> params) {
        // The record holds sendtime in epoch milliseconds, updatestatus 0, objId and objtype.
        // Entries of params are merged afterwards, so a params key with the same name, such as
        // updatestatus, overrides the default value.
        JSONObject cacheObj = new JSONObject();
        // 发送时间；
        cacheObj.put("sendtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()).getTime());
        // 更新状态0-未更新、1-已更新；
        cacheObj.put("updatestatus", 0);
        // 业务对象ID；
        cacheObj.put("objId", objId);
        // 业务对象类型；
        cacheObj.put("objtype", objType);
        if (!params.isEmpty()) {
            cacheObj.putAll(params);
        }
        // 写入缓存，有效期7天；
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // The lifetime passed is getValidityTime(7), that is 604800 seconds.
        cache.put(getTokenCacheKey(token), cacheObj.toJSONString(), InviteUpdateService.getValidityTime(7));
    }

    /**
     * Key of the token's JSON record; it is written by setTokenCache and read and removed by
     * RsmUpdateMainService.validToken.
     */
    public static String getTokenCacheKey(String token) {
        return "token_cache_" + token;
    }

    /**
     * Key of a business object entry for the same token; RsmUpdateMainService.validToken removes
     * it together with the token key when a link expires.
     */
    public static String getObjCacheKey(String token) {
        return "bizobj_cache_" + token;
    }

    /**
     * 有效时间换算为秒
     *
     * @param days 天数
     * @return 有效时间（秒）；
     */
    public static int getValidityTime(int days) {
        // Multiplies by 86400 in int arithmetic: 7 gives 604800. Day counts above about 24855
        // overflow int.
        return days * 24 * 60 *60;
    }

    /**
     * 校验：提交前按钮执行校验
     */
    public static boolean beforeSubmitDoOpCheck(IFormView view) {
        // Returns false and shows a tip at the first failing check: the resume is missing, its
        // application file status is B, or the contact data does not suit the chosen channels.
        // Otherwise it returns true. The fullname field is refreshed from the stored resume before
        // the contact check, so it is updated even when that check fails.
        Long objId = view.getModel().getDataEntity().getLong("objId");
        String selectProp = "id,fullname,phone,email,appfile";
        DynamicObject[] rsmDyArr = RsmHelper.findRsmById(objId, selectProp);
        if (rsmDyArr == null || rsmDyArr.length == 0) {
            view.showTipNotification(SrRsmKDString.candidateNotExist());
            return false;
        }
        DynamicObject rsmDy = rsmDyArr[0];
        // 判断简历数据是否发生改变
        Long appFileId = rsmDy.getLong("appfile");
        DynamicObject appFileDy = RsmAppFileHelper.queryOneById(appFileId, "filestatus");
        // File status B is treated as changed resume data and blocks submission.
        if ("B".equals(appFileDy.getString("filestatus"))) {
            view.showTipNotification(SrRsmKDString.dataIsChange());
            return false;
        }
        // 姓名要更新到界面，保持最新
        String name = rsmDy.getString("fullname");
        view.getModel().setValue("fullname", name);

        // 邮箱和手机校验
        String phone = rsmDy.getString("phone");
        String email = rsmDy.getString("email");
        // 消息渠道存在，需要进行校验
        String msgTmpPageId = view.getPageCache().get("temp_pageid");
        // The channel selection is held by the message-template child view, not by this form's
        // model.
        IFormView msgTmpView = view.getView(msgTmpPageId);
        String msgChannel = msgTmpView.getModel().getDataEntity().getString("msgchannellist");

        if (HRStringUtils.isNotEmpty(msgChannel)) {
            // Channels are stored as comma-separated ids; only the two ids tested below trigger
            // validation, and any other selection passes.
            List<String> msgChannelList = Lists.newArrayList(msgChannel.split(","));
            // 如果同时选择了邮件和短信，验证邮件格式和短信格式
            String errorMsg = "";
            // With both ids selected, phone and email must both be valid; with just one of them,
            // only the matching check runs.
            if (msgChannelList.contains("475773782250774528") && msgChannelList.contains("475773159430184960")) {
                errorMsg = InviteUpdateService.checkEmailPhone(phone, email);
            } else {
                if (msgChannelList.contains("475773782250774528")) {
                    errorMsg = InviteUpdateService.checkEmail(email);
                } else if (msgChannelList.contains("475773159430184960")) {
                    errorMsg = InviteUpdateService.checkPhone(phone);
                }
            }
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                // The error text is a format string that is filled with the candidate's name.
                view.showTipNotification(String.format(Locale.ROOT, errorMsg, name));
                return false;
            }
        }
        return true;
    }

    /**
     * If the template child view has unsaved changes, a change-confirm form showing the model's
     * change description is opened and false is returned, leaving the close to the listener;
     * otherwise the close proceeds with true.
     */
    public static boolean beforeCloseDoOpCheck(IFormView view, ConfirmCallBackListener confirmCallBackListener) {
        // 判断消息模板数据是否发生改变
        String msgTmpPageId = view.getPageCache().get("temp_pageid");
        IFormView msgTmpView = view.getView(msgTmpPageId);
        IDataModel msgTmpModel = msgTmpView.getModel();
        if (msgTmpModel.getDataChanged()) {
            String detailMsg = msgTmpModel.getChangeDesc();
            RsmHelper.showDataChangeForm(detailMsg, view, null, confirmCallBackListener);
            return false;
        }
        return true;
    }

}
