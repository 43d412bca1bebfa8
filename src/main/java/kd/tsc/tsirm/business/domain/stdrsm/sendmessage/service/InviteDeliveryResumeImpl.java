/*
 * Implements the invite-to-deliver-resume message scene on top of the shared message push flow.
 * Before sending, it resolves the chosen position, asks a remote tspr service for an advertisement
 * id, and places the position name and that id into the message form's custom parameters. It then
 * drops recipients whose delivery status is not true, lets the parent send to the rest, and writes
 * counts and the list of excluded candidates into the page cache. For each recipient, setParam
 * turns the advertisement id into a delivery link and adds a valid time seven days ahead.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.InviteUpdateService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

/**
 * description: 场景触发操作 邀请投递简历 场景引用类
 */
public class InviteDeliveryResumeImpl extends MessagePushScene {

    /** 标准人才库->简历库->邀请投递简历投递(pc页面) **/
    public static final String PAGE_TSIRP_INTRECOADVDETAI_EXT = "tsirp_intrecoadvdetai_ext";

    private static final long serialVersionUID = 3063024643146736301L;

    /**
     * Runs after the parent constructor has created paramMap, so the operator name, phone and
     * email put here replace any values the parent stored under the same keys. The user info is
     * the first entry UserServiceHelper returns for the single current user id asked for.
     */
    public InviteDeliveryResumeImpl() {
        this.paramMap.put("msgSceneType", CfgMsgScenes.TALENT_DELIVER_RESUME.getBaseDataId());
        this.paramMap.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());

        Map<String, Object> userInfoMap = UserServiceHelper.get(ImmutableList.of(RequestContext.get().getCurrUserId())).get(0);
        Object operatorName = RequestContext.get().getUserName();
        Object operatorPhone = userInfoMap.get(ISendMessage.KEY_BOSUSER_PHONE);
        Object operatorEmail = userInfoMap.get(ISendMessage.KEY_BOSUSER_EMAIL);

        this.paramMap.put("operatorname",operatorName);
        this.paramMap.put("operatorphone",operatorPhone);
        this.paramMap.put("operatoremail",operatorEmail);
    }

    @Override
    public boolean send(IFormView sendMessageView) {
        IFormView msgIntegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
        IFormView recipientView = sendMessageView.getView(sendMessageView.getPageCache().get("tsirm_recipients"));

        Map<String,Object> customParams = msgIntegrateView.getFormShowParameter().getCustomParams();
        Long positionId = recipientView.getModel().getDataEntity().getLong("positionid");
        DynamicObject position = SendMsgServiceHelper.getInstance().queryPositionById(positionId);
        String name = position.getString("name");
        String number= position.getString("number");
        // Example: name Java Developer and number P001 give Java Developer(P001), the same text
        // used for both positionname and positionurlname.
        String positionName = name + '('+number+')';

        Long advertisingId = (Long)DispatchServiceHelper.invokeBizService("tsc","tspr",
                "AddAdvertisementServiceApi","newAdvertisementByPositionId",new Object[]{position.getPkValue()});
        // Stored as a Long because setParam only builds the advertisement link when it finds a
        // Long under this key.
        customParams.put("positionurl", advertisingId);
        customParams.put("positionname", positionName);
        customParams.put("positionurlname", positionName);

        //对接收人列表过滤
        Map<Long,Boolean> candidateDeliveryStatusMap = handleRecipients(sendMessageView,position.getLong("id"));
        //调用发送消息
        boolean result = super.send(sendMessageView);
        // handleRecipients must run before super.send so the parent reads the filtered list from
        // the recipients cache, and this call must follow it: the parent writes totalNum from the
        // filtered list, and setResultInfo overwrites it with the size of the unfiltered status
        // map, so totalNum counts every selected candidate.
        setResultInfo(sendMessageView,candidateDeliveryStatusMap);
        return result;
    }

    @Override
    public void setParam(Recipient recipient, Map<String,Object> paramMap) {
        paramMap.put(KEY_BOSUSER_PHONE,recipient.getPhone());
        paramMap.put(KEY_BOSUSER_EMAIL,recipient.getEmail());
        paramMap.put("candidatename",recipient.getName());

        // The valid time is now plus seven days, formatted by HRDateTimeUtils; a send at noon
        // shows noon seven days later.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        Date validTime = HRDateTimeUtils.addDay(nowTime,7L);

        String validTimeStr = HRDateTimeUtils.format(validTime);
        paramMap.put("resumeurlvalidtime",validTimeStr);

        long stdRsmId = recipient.getId();

        Object positionUrl = paramMap.get("positionurl");
        // The parent copies the Long advertisement id into each recipient map before calling this
        // method, so here it becomes a per-resume link to the delivery page carrying
        // advertisingId. When no Long is present, as when the key is absent or already holds a
        // string link, placeholder texts from the resource bundle fill both positionurl and
        // positionname.
        if (positionUrl instanceof Long) {
            Map<String,Object> params = Maps.newHashMapWithExpectedSize(1);
            params.put("advertisingId",positionUrl);
            String advertisingLink = InviteUpdateService.getRsmUpdateLink(stdRsmId, "stdrsmdeliver",PAGE_TSIRP_INTRECOADVDETAI_EXT,params);
            paramMap.put("positionurl",advertisingLink);
        } else {
            paramMap.put("positionurl",
                    ResManager.loadKDString("{职位链接}", "InviteDeliveryResumeImpl_0", "tsc-tsirm-business",new Object[0]));
            paramMap.put("positionname",
                    ResManager.loadKDString("{职位名称}", "InviteDeliveryResumeImpl_1", "tsc-tsirm-business",new Object[0]));
        }

    }

    /**
     * Counts candidates whose status is TRUE as sendable and collects the rest. Only when at least
     * one was excluded does it store a summary title, a detail line and the excluded count in the
     * page cache. Example: 5 candidates with 3 TRUE give 共发送5个候选人，3个发送成功，2个无法发送。
     */
    private void setResultInfo(IFormView sendMessageView,Map<Long,Boolean> candidateDeliveryStatusMap) {
        sendMessageView.getPageCache().put("totalNum", String.valueOf(candidateDeliveryStatusMap.size()));
        Set<Long> stdRsmIdSet = candidateDeliveryStatusMap.keySet();
        int notInProcessIdSize = 0;
        List<Long> inProcessIdList = Lists.newArrayListWithExpectedSize(candidateDeliveryStatusMap.size());
        //遍历map,是否在流程中
        for (Map.Entry<Long, Boolean> entry : candidateDeliveryStatusMap.entrySet()) {
            Long key = entry.getKey();
            Boolean value = entry.getValue();
            if (Boolean.TRUE == value) {
                notInProcessIdSize++;
            } else {
                inProcessIdList.add(key);
            }
        }

        Map<Long, DynamicObject> stdRsmMap = StandardResumeDataHelper.batchQueryStdRsmToMap(stdRsmIdSet.stream().collect(Collectors.toList()));

        StringBuilder msgDetail = new StringBuilder();
        // Builds fullname(number) for each excluded candidate, joined by 、 and closed by 。, for
        // example A(1)、B(2)。; the order follows the map's iteration order.
        for (int i = 0; i < inProcessIdList.size(); i++) {
            DynamicObject stdRsm = stdRsmMap.get(inProcessIdList.get(i));
            String name = stdRsm.getString("fullname");
            String number = stdRsm.getString("number");
            msgDetail.append(name).append('(').append(number).append(')');

            if (i == inProcessIdList.size()-1) {
                msgDetail.append('。');
            } else {
                msgDetail.append("、");
            }

        }

        //结果数据
        if (inProcessIdList.size() != 0) {
            String title = ResManager.loadKDString("共发送%s个候选人，%s个发送成功，%s个无法发送。",
                    "InviteDeliveryResumeImpl_2", "tsc-tsirm-business",new Object[0]);
            sendMessageView.getPageCache().put("inProcessMsgDetail", msgDetail.toString());
            sendMessageView.getPageCache().put("inProcessMsgTitle", String.format(title, stdRsmIdSet.size(), notInProcessIdSize, inProcessIdList.size()));
            sendMessageView.getPageCache().put("inProcessNum", String.valueOf(inProcessIdList.size()));
        }
    }

    /**
     * Reads the recipients cached as JSON by the recipients view and queries each resume id's
     * delivery status for the position. It removes every recipient whose status is false and
     * writes the shorter list and its size back to the same cache. The status map is returned
     * unfiltered so the caller can report on the excluded candidates.
     */
    private Map<Long,Boolean> handleRecipients(IFormView sendMessageView,long positionId) {
        IFormView recipientView = sendMessageView.getView(sendMessageView.getPageCache().get("tsirm_recipients"));
        List<Recipient> recipientList =JSON.parseArray(recipientView.getPageCache().get("recipients"), Recipient.class);
        //去除无效候选人，并把过滤后的接收人存入PageCache
        List<Long> stdRsmIdList = recipientList.stream().map(recipient -> recipient.getId()).collect(Collectors.toList());
        Map<Long,Boolean> candidateDeliveryStatusMap = StdRsmBusiAppHelper.batchQueryCandidateDeliveryStatus(stdRsmIdList, positionId);

        Iterator<Recipient> iterator = recipientList.iterator();
        while (iterator.hasNext()) {
            Recipient recipient = iterator.next();
            if (!candidateDeliveryStatusMap.get(recipient.getId())) {
                iterator.remove();
            }
        }
        recipientView.getPageCache().put("recipients", JSON.toJSONString(recipientList));
        recipientView.getPageCache().put("recipientsSize", String.valueOf(recipientList.size()));
        return candidateDeliveryStatusMap;
    }

}
