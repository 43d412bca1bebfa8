/*
 * Shares one or more standard resumes with talent-pool receivers and sends the message once per
 * receiver. setParam fills the inherited paramMap from the recipients cached on the send view.
 * setMsgCustomParam writes the same candidate variables into the custom params of the
 * message-integration view, and updateVariable re-caches that view after they change. send loops
 * over the selected receivers, sets per-receiver channel fields and runs the "sendmessage"
 * operation. Only when at least one send succeeds does it write operation records and share
 * records. Each candidate row carries an encrypted token that is stored in the distributed cache
 * for seven days and used in the row's detail link.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.portal.util.DateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListDaoHelper;
import kd.tsc.tsirm.common.util.ContextUrlUtil;
import kd.tsc.tsirm.common.util.talentpool.TalentPoolDeseUtil;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 分享候选人
 */
public class ShareCanditateImpl extends MessagePushScene {

    private static final long serialVersionUID = 1094018608866695493L;

    /**
     * receivername and sharemark hold localized placeholder texts; in send, the real receiver name
     * and the entered note are written under the same keys in the integration view's custom
     * params.
     */
    public ShareCanditateImpl() {
        paramMap.put("msgSceneType", CfgMsgScenes.TALENT_SHARE_CANDIDATE.getBaseDataId()); // 人才分享
        paramMap.put("msgReceiverType", CfgMsgRecvType.TALENT_POOL_RECEIVER.getBaseDataId());
        paramMap.put("operatorname", RequestContext.get().getUserName());
        paramMap.put("sharerID", RequestContext.get().getCurrUserId());
        paramMap.put("receivername", ResManager.loadKDString("{分享收件人姓名}", "ShareCanditateImpl_0", "tsc-tsirm-business", new Object[0]));
        paramMap.put("sharemark", ResManager.loadKDString("{分享留言}", "ShareCanditateImpl_1", "tsc-tsirm-business", new Object[0]));//{分享留言}
    }

    /**
     * Returns true when at least one receiver's send operation succeeds. The integration view and
     * the recipient view are found through page ids cached on the send view under
     * "cfgmsgintegrate_pageid" and "tsirm_recipients".
     */
    @Override
    public boolean send(IFormView sendMessageView) {
        boolean sendSuccess = false;

        IFormView msgIntegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
        FormShowParameter parameter = msgIntegrateView.getFormShowParameter();
        IFormView recipientView = sendMessageView.getView(sendMessageView.getPageCache().get("tsirm_recipients"));
        // The map is keyed by receiver id, so a receiver selected twice gets only one message, and
        // HashMap iteration means the sending order is not the selection order.
        Map<Long, DynamicObject> handlerPeoples = new HashMap<>(16);

        DynamicObjectCollection collection = (DynamicObjectCollection)recipientView.getModel().getValue("mulbasedatafield");
        for (DynamicObject dynamicObject : collection) {
            long id = dynamicObject.getLong("fbasedataid_id");
            handlerPeoples.put(id, dynamicObject.getDynamicObject("fbasedataid"));
        }

        String textareafield = (String)recipientView.getModel().getValue("textareafield");
        // Candidate variables are the same for every receiver, so they are written once before the
        // loop.
        this.setMsgCustomParam(recipientView, parameter);
        //保存分享记录
        List<DynamicObject> shareRecordDys = Lists.newArrayListWithExpectedSize(16);

        List<DynamicObject> receiverDys = Lists.newArrayListWithExpectedSize(16);
        // boType is set on the shared parameter and is then present in the custom params that
        // share records and operation records are built from.
        parameter.setCustomParam("boType", "tstpm_stdrsm");

        for (Map.Entry<Long, DynamicObject> handlerPeople : handlerPeoples.entrySet()) {
            // The channel fields are reset on each pass, so an email, phone or yunzhijia value
            // left by the previous receiver is not reused for a receiver that lacks it.
            parameter.setCustomParam("email", "");
            parameter.setCustomParam("phone", "");
            parameter.setCustomParam("yunzhijia", Long.valueOf(0L));
            parameter.setCustomParam("sharemark", textareafield);
            DynamicObject people = handlerPeople.getValue();
            receiverDys.add(people);
            String email = people.getString("email");
            parameter.setCustomParam("addressee", people);
            //脱敏
            parameter.setCustomParam("receiveremail", TalentPoolDeseUtil.replaceEmailX(email));
            // A receiver with no usable channel is skipped without invoking the operation, and no
            // share record is collected for it.
            boolean optFlag = this.genHandlerPeopleData(people, parameter, msgIntegrateView);
            if (optFlag) {
                OperationResult operationResult = msgIntegrateView.invokeOperation("sendmessage");
                if (operationResult.isSuccess()) {
                    sendSuccess = true;
                    List<Object> msgIds = operationResult.getSuccessPkIds();
                    // Share records are built from the custom params as they stand for this
                    // receiver, together with the ids of the messages sent.
                    shareRecordDys.addAll(ShareRecordHelper.getInstance().getShareRecordDy(parameter.getCustomParams(),msgIds,"标准简历"));
                }
            }
        }
        // receiver lists every selected receiver, including those skipped or whose send failed,
        // and it is set before the operation records are built from the parameter.
        parameter.setCustomParam("receiver", receiverDys);
        //发送分享记录+日志
        if (sendSuccess) {
            List<OprecordMessageModel> modelList = ShareOpRecordHelper.getInstance().buildOpModel(parameter);
            ShareOpRecordHelper.getInstance().sendShareOpRecord(modelList);
            //保存分享记录
            ShareRecordHelper.getInstance().saveShareRecord(shareRecordDys);
        }
        return sendSuccess;
    }

    @Override
    public void updateVariable(IFormView recipientsView) {
        IFormView sendMessageView = recipientsView.getParentView();
        IFormView msgintegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
        FormShowParameter parameter = msgintegrateView.getFormShowParameter();
        this.setMsgCustomParam(recipientsView, parameter);
        msgintegrateView.cacheFormShowParameter();
    }

    /**
     * Returns true if at least one channel can be used. Email and phone need a non-empty value on
     * the receiver and their channel enabled in the integration view, and the yunzhijia channel
     * uses the receiver's id. Example: a receiver with an email but no phone, when only the SMS
     * channel is enabled, returns false.
     */
    private boolean genHandlerPeopleData(DynamicObject people, FormShowParameter parameter, IFormView msgIntegrateView) {
        boolean optFlag = Boolean.FALSE;
        this.genHandlerPeopleName(people, parameter);
        String email = people.getString("email");
        if (HRStringUtils.isNotEmpty(email) && CfgMessageService.isSendChannelMsg(msgIntegrateView, CfmMsgChannel.EMAIL)) {
            parameter.setCustomParam("email", email);
            optFlag = Boolean.TRUE;
        }

        String phone = people.getString("phone");
        if (HRStringUtils.isNotEmpty(phone) && CfgMessageService.isSendChannelMsg(msgIntegrateView, CfmMsgChannel.SMS)) {
            parameter.setCustomParam("phone", phone);
            optFlag = Boolean.TRUE;
        }

        // The receiver's id, read as a string, is the value sent for the yunzhijia channel.
        String yunZhiJia = people.getString("id");
        if (HRStringUtils.isNotEmpty(yunZhiJia) && CfgMessageService.isSendChannelMsg(msgIntegrateView, CfmMsgChannel.YUNZHIJIA)) {
            parameter.setCustomParam("yunzhijia", yunZhiJia);
            optFlag = Boolean.TRUE;
        }

        return optFlag;
    }

    private void genHandlerPeopleName(DynamicObject people, FormShowParameter parameter) {
        parameter.setCustomParam("receivername", people.getString("name"));
    }

    /**
     * 分享候选人
     *
     * @param sendMessageView
     * @return
     */
    @Override
    public Map<String, Object> setParam(IFormView sendMessageView) {

        // Recipients are read as JSON from the send view's page cache, and their ids are passed to
        // all three candidate queries below.
        List<Recipient> recipientList = JSON.parseArray(sendMessageView.getPageCache().get("recipients"), Recipient.class);
        List<Long> ids = Lists.newArrayListWithExpectedSize(16);
        for (Recipient recipient : recipientList) {
            long id = recipient.getId();
            ids.add(id);
        }

        // 候选人id、姓名
        paramMap.put("canditatesIds", ids);
        //投简渠道
        DynamicObject[] resumeDynObj = TalentListDaoHelper.getInstance().getStdRsm(ids);
        // Maps the stdrsm value to the recruiting channel name of its delivery. Rows missing
        // either value are left out, and a later row with the same stdrsm overwrites an earlier
        // one.
        Map<Long/*标准简历id*/, String/*渠道*/> result = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynObj : resumeDynObj) {
            if (dynObj.get("stdrsm") != null && dynObj.get("delivery.recruchnlnm.name") != null) {
                result.put(dynObj.getLong("stdrsm"), dynObj.get("delivery.recruchnlnm.name").toString());
            }
        }
        //投递次数
        DynamicObjectCollection stdAppFile = TalentListDaoHelper.getInstance().getStdAppFile(ids);
        // 分享人才数量
        paramMap.put("candidatenum", recipientList.size());
        // 分享发起时间(年-月-日)
        paramMap.put("initiatetime", DateUtils.getDate("yyyy-MM-dd"));
        // 前往查看
        paramMap.put("loginurl", ContextUrlUtil.getContextUrl() + "/index.html?formId=pc_main_console");
        // 前往查看
        paramMap.put("loginurlname", ResManager.loadKDString("前往查看", "ShareCanditateImpl_7", "tsc-tsirm-business", new Object[0]));
        // 适用范围（操作人组织）
        paramMap.put("operatordept", getUserMainOrgName(TSCRequestContext.getUserId()));
        //动态表格
        DynamicObject[] stdRsm = StandardResumeDataHelper.queryStdRsmByIds(ids);
        // 以下是候选人信息
        paramMap.put("candidate", stdRsm);
        //申请岗位(个数),渠道
        //获取动态表格参数
        ArrayList<Map<String ,Object>> dataList = new ArrayList<>(recipientList.size());
        // stdRsm is indexed by recipient position, so the query must return one record per
        // recipient in recipient order; i+1 is the row's 1-based number shown in the table.
        for (int i=0;i<recipientList.size();i++){
            DynamicObject candidate = stdRsm[i];
            Map<String ,Object> tableDataMap = setCandidateMap(candidate,result,stdAppFile,i+1);
            dataList.add(tableDataMap);
        }
        // The template receives the table rows as a single JSON array string.
        String tableDataStr = JSON.toJSONString(dataList);
        paramMap.put("candidatelist",tableDataStr);
        // 有效期截止时间 当前时间+7天
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // The validity shown is the current time plus 7 days, the same length as the 604800-second
        // lifetime of each candidate's cache entry.
        Date validTime = HRDateTimeUtils.addDay(nowTime, 7L);
        String validTimeStr = HRDateTimeUtils.format(validTime);
        paramMap.put("sharevalidtime",validTimeStr);
        return paramMap;
    }

    /**
     * Repeats setParam's candidate variables but writes them into the integration view's custom
     * params, reads recipients from the recipient view's page cache, and sets neither loginurlname
     * nor sharevalidtime.
     */
    private void setMsgCustomParam(IFormView recipientView, FormShowParameter parameter) {
        List<Recipient> recipientList = JSON.parseArray(recipientView.getPageCache().get("recipients"), Recipient.class);
        List<Long> ids = Lists.newArrayListWithExpectedSize(16);

        for (Recipient recipient : recipientList) {
            long id = recipient.getId();
            ids.add(id);
        }

        // 候选人id、姓名
        parameter.setCustomParam("canditatesIds", ids);
        //投简渠道
        DynamicObject[] resumeDynObj = TalentListDaoHelper.getInstance().getStdRsm(ids);
        Map<Long/*标准简历id*/, String/*渠道*/> result = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynObj : resumeDynObj) {
            if (dynObj.get("stdrsm") != null && dynObj.get("delivery.recruchnlnm.name") != null) {
                result.put(dynObj.getLong("stdrsm"), dynObj.get("delivery.recruchnlnm.name").toString());
            }
        }
        //投递次数
        DynamicObjectCollection stdAppFile = TalentListDaoHelper.getInstance().getStdAppFile(ids);

        // 分享人才数量
        parameter.setCustomParam("candidatenum", recipientList.size());
        // 分享发起时间(年-月-日)
        parameter.setCustomParam("initiatetime", DateUtils.getDate("yyyy-MM-dd"));
        // 前往查看
        parameter.setCustomParam("loginurl", ContextUrlUtil.getContextUrl() + "/index.html?formId=pc_main_console");
        // 适用范围（操作人组织）
        parameter.setCustomParam("operatordept", getUserMainOrgName(TSCRequestContext.getUserId()));
        //动态表格
        DynamicObject[] stdRsm = StandardResumeDataHelper.queryStdRsmByIds(ids);
        // 以下是候选人信息
        parameter.setCustomParam("candidate", stdRsm);
        //申请岗位(个数),渠道
        //获取动态表格参数
        ArrayList<Map<String ,Object>> dataList = new ArrayList<>(recipientList.size());
        for (int i=0;i<recipientList.size();i++){
            DynamicObject candidate = stdRsm[i];
            Map<String ,Object> tableDataMap = setCandidateMap(candidate,result,stdAppFile,i+1);
            dataList.add(tableDataMap);
        }
        String tableDataStr = JSON.toJSONString(dataList);
        parameter.setCustomParam("candidatelist",tableDataStr);
    }

    /**
     * Builds one table row for a candidate and, while doing so, writes a share token entry to the
     * distributed cache.
     */
    private Map<String, Object> setCandidateMap(DynamicObject candidate, Map<Long, String> result, DynamicObjectCollection stdAppFile,Integer index) {
        final Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        //序号
        dataMap.put("candidate_index",index);
        //姓名
        Object userName = candidate.get("fullname");
        // 姓名超过4个字时截断
        userName = userName != null && userName.toString().length() > 4 ? userName.toString().substring(0,4)+"...":userName;
        // Example: a six-character name is stored as its first four characters followed by "...",
        // and this shortened value is also what goes into the cache entry below.
        dataMap.put("candidate_name",userName);
        //投递次数
        int kindex = 0;
        // Counts the application-file rows whose stdrsm equals the candidate id under
        // Objects.equals; zero matches gives 0.
        for (DynamicObject std : stdAppFile) {
            if (Objects.equals(candidate.get("id"), std.get("stdrsm"))) {
                kindex ++;
            }
        }
        dataMap.put("position_num",kindex);
        //获取渠道
        final String channel = result.get(candidate.getLong("id"));
        // A candidate with no channel in the map is shown as "-".
        if (channel==null){
            dataMap.put("recruit_channel","-");
        }
        else {
            dataMap.put("recruit_channel",channel);
        }
        //性别
        String sexType = Optional.ofNullable(candidate.getDynamicObject("gender")).map(m -> m.getString("name")).orElse(null);
        // A missing gender object or a null gender name is shown as "-".
        final String sex = sexType == null ? "-" : sexType;
        dataMap.put("candidate_sex",sex);

        //工作年限
        final Integer workingMonth = (Integer)candidate.get("workingyears");
        final String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingMonth);
        if (workYearShow.isEmpty()){
            dataMap.put("candidate_workYear","-");
        }
        else {
            dataMap.put("candidate_workYear",workYearShow);
        }
        //操作
        String optName = ResManager.loadKDString("查看", "ShareCanditateImpl_3", "tsc-tsirm-business", new Object[0]);
        long taskId = candidate.getLong("id");
        // The candidate id loads the standard resume record, and its mid is the value that both
        // the link token and the cache entry identify.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(taskId);
        long mid = stdRsmDy.getLong("mid");
        //生成加密token
        String base64Str = SerializationUtils.serializeToBase64(mid);
        String token = EncryptionDecryptUtil.getEncryptStr(base64Str);
        JSONObject cacheObj = new JSONObject();
        cacheObj.put("initiatetime",HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()).getTime());
        cacheObj.put("id",mid);
        cacheObj.put("name",userName);
        // The entry holds the initiate time in milliseconds, mid and the displayed name; 604800
        // seconds is 7 × 24 × 3600, or seven days, and an entry is written on each call.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        cache.put("sharecanditate_"+token, cacheObj.toJSONString(),604800);///保存七天
        // The operation cell is the label and the URL joined by a comma.
        dataMap.put("candidate_operation",optName + "," + ContextUrlUtil.getContextUrl()+"/index.html?formId=tstpm_simplestdrsm_detail&id="+token);
        dataMap.put("id", token);
        return dataMap;
    }

    /**
     * 获取用户所在组织
     *
     * @param userId
     * @return
     */
    private String getUserMainOrgName(Long userId) {
        // 操作人组织
        long userMainOrgId = UserServiceHelper.getUserMainOrgId(userId);
        // An org that does not load gives an empty name.
        DynamicObject userMainOrg = BusinessDataServiceHelper.loadSingle(userMainOrgId, "bos_org", "name");
        return userMainOrg == null ? "" : userMainOrg.getString("name");
    }

    /**
     * Each sex carries a code, a resource tag and a default name, and getSexType looks a value up
     * by its code.
     */
    protected static enum SexType {
        MAN("0", "ResumeUtil_0", "男"),
        WOMEN("1", "ResumeUtil_1", "女"),
        OTHER("2", "ResumeUtil_2", "未知");

        private final String code;
        private final String tag;
        private final String sexName;

        private SexType(final String code, final String tag, final String name) {
            this.code = code;
            this.tag = tag;
            this.sexName = name;
        }

        public String getCode() {
            return this.code;
        }

        /**
         * Searches values() in order; a null or empty code, or a code other than "0", "1" or "2",
         * returns null.
         */
        public static SexType getSexType(final String code) {
            if (StringUtils.isEmpty(code)) {
                return null;
            }
            final SexType[] sexTypes = values();
            for (final SexType sexType : sexTypes) {
                if (sexType.code.equals(code)) {
                    return sexType;
                }
            }
            return null;
        }
    }
}
