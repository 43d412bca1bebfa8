/*
 * Holds the message-sending flow shared by the standard talent pool scenes, with subclasses
 * supplying per-recipient variables through the protected setParam hook. send reads the recipient
 * list cached as JSON in the recipients view and records one operation entry per recipient. It
 * then builds one variable map per recipient from that recipient's own values plus the message
 * form's custom parameters, and invokes the sendmessage operation on the message integration view.
 * setParam and updateVariable fill variables for the first cached recipient only, into the
 * instance paramMap or into the message form's parameters.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 标准人才库消息中心通用功能类
 */
public class MessagePushScene implements ISendMessage {

    private static final long serialVersionUID = -1802001553080202650L;

    /**
     * Shared scene variables, created in the constructor and then extended by subclass
     * constructors and setParam(IFormView), so values accumulate across calls on the same
     * instance.
     */
    protected Map<String , Object> paramMap;

    public MessagePushScene(){
        paramMap = Maps.newHashMapWithExpectedSize(16);
        SendMsgServiceHelper.getInstance().setOperatorParam(paramMap);
    }

    @Override
    public boolean send(IFormView sendMessageView) {
        boolean sendSuccess = false;
        IFormView recipientView = sendMessageView.getView(sendMessageView.getPageCache().get("tsirm_recipients"));
        IFormView msgIntegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
        List<Recipient> recipientList = JSON.parseArray(recipientView.getPageCache().get("recipients"), Recipient.class);

        // With no recipients, nothing is sent and no operation records are made, yet the call
        // still reports success.
        if (null == recipientList || recipientList.size() < 1) {
            return true;
        }

        //场景类型
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String)sendMessageView.getFormShowParameter().getCustomParams().get("cfgMsgScene"));
        Map<String, Object> customParams = msgIntegrateView.getFormShowParameter().getCustomParams();
        //处理岗位url和业务实体id，用于生成简历链接使用
        Object positionurl = customParams.get("positionurl");
        customParams.put("bizentity", "tsirm_stdrsm");
        //待发送的候选人数量
        sendMessageView.getPageCache().put("totalNum", String.valueOf(recipientList.size()));
        //生成操作记录
        Map<Long,Long> recipientOpRecordMap = createOpRecord(recipientList, msgSceneEnum,msgIntegrateView);
        //每条消息对应的变量
        List<Map<String, Object>> recipientMapList = Lists.newArrayListWithCapacity(recipientList.size());
        // Records are created before the maps so each map can carry its recipient's oprecordid.
        // setParam runs before copyParam, and because copyParam never overwrites, subclass values
        // and bizobj take precedence over same-named custom parameters. For scene value D the
        // shared positionurl is put in first as well, which lets a subclass setParam read it and
        // replace it.
        for (Recipient recipient : recipientList) {
            Map<String, Object> recipientMap = Maps.newHashMapWithExpectedSize(16);
            if (StringUtils.equals("D",msgSceneEnum.getValue())) {
                recipientMap.put("positionurl", positionurl);
            }

            recipientMap.put("bizobj", recipient.getId());
            recipientMap.put("oprecordid", recipientOpRecordMap.get(recipient.getId()));
            setParam(recipient,recipientMap);
            copyParam(customParams,recipientMap);
            recipientMapList.add(recipientMap);
        }
        customParams.put("receiver_list", recipientMapList);
        //调用发送消息
        OperationResult operationResult = msgIntegrateView.invokeOperation("sendmessage");
        // Success reflects only the result of the sendmessage operation; the operation records
        // have already been queued whatever it returns.
        if (operationResult.isSuccess()) {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    @Override
    public Map<String, Object> setParam(IFormView sendMessageView) {
        List<Recipient> recipientList = JSON.parseArray(sendMessageView.getPageCache().get("recipients"), Recipient.class);
        Recipient recipient = recipientList.get(0);
        setParam(recipient,paramMap);
        return paramMap;
    }

    @Override
    public void updateVariable(IFormView recipientsView) {
        // Writes the first recipient's values straight into the message form's custom parameters,
        // then caches the form show parameter so the updated parameters are stored.
        IFormView sendMessageView = recipientsView.getParentView();
        IFormView msgintegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
        List<Recipient> recipientList = JSON.parseArray(recipientsView.getPageCache().get("recipients"), Recipient.class);
        Recipient recipient = recipientList.get(0);
        Map<String, Object> customParams = msgintegrateView.getFormShowParameter().getCustomParams();
        setParam(recipient,customParams);
        msgintegrateView.cacheFormShowParameter();
    }

    /**
     * 设置变量的值
     * @param recipient 接收人
     * @param paramMap 最终使用的参数map
     */
    protected void setParam(Recipient recipient, Map<String, Object> paramMap) {

    }

    /**
     * 生成操作记录
     *
     * @param recipientList 接收人
     * @param msgSceneEnum 场景类型
     * @param msgIntegrateView 消息集成视图
     * @return map(bizobj, oprecordid)
     */
    private Map<Long,Long> createOpRecord(List<Recipient> recipientList, MsgSceneEnum msgSceneEnum,IFormView msgIntegrateView) {
        // opNumber and oprText stay empty for scenes the switch does not list; since the scene is
        // the same for every recipient, each pass picks the same code and template.
        String opNumber = "";
        String oprText = "";
        List<OprecordMessageModel> opRecordMessageModelList = Lists.newArrayListWithCapacity(recipientList.size());
        Map<Long,Long> recipientOpRecordMap = Maps.newHashMapWithExpectedSize(recipientList.size());
        for (Recipient recipient : recipientList) {
            OprecordMessageModel oprecordMessageModel = new OprecordMessageModel();
            // A new id per recipient serves as the record's model id and is what send later
            // attaches to that recipient's message as oprecordid; with duplicate recipient ids,
            // only the last id is kept in the map.
            long modelId = ID.genLongId();
            oprecordMessageModel.setModelId(modelId);
            oprecordMessageModel.setOperator(RequestContext.get().getCurrUserId());
            oprecordMessageModel.setOperatorname(RequestContext.get().getUserName());
            //候选人名称
            oprecordMessageModel.setBizobjname(recipient.getName());
            //操作对象
            oprecordMessageModel.setBizentry("tsirm_stdrsm");
            //候选人id
            oprecordMessageModel.setBizobj(recipient.getId());

            //操作记录类型、事件描述
            //场景1：给候选人发通知（%s给候选人%s通过%s发通知。）
            //场景2：邀请候选人简历更新（%s通过%s邀请候选人%s更新简历。）
            //场景3：邀请候选人投递简历（%s通过%s邀请候选人%s投递简历。）
            switch (msgSceneEnum) {
                case SEND_NOTIFICATION:
                    opNumber = OpDefEnum.SEND_NOTICE.getCode();
                    oprText = ResManager.loadKDString("%s给候选人%s通过%s发通知。",
                            "MessagePushScene_0", "tsc-tsirm-business",new Object[0]);
                    break;
                case INVITE_UPDATE_RESUME:
                    opNumber = OpDefEnum.INVITE_UPDATE_RESUME.getCode();
                    oprText = ResManager.loadKDString("%s通过%s邀请候选人%s更新简历。",
                            "MessagePushScene_1", "tsc-tsirm-business",new Object[0]);
                    break;
                case INVITE_DELIVERY_RESUME:
                    opNumber = OpDefEnum.INVITE_SEND_RESUME.getCode();
                    oprText = ResManager.loadKDString("%s通过%s邀请候选人%s投递简历。",
                            "MessagePushScene_2", "tsc-tsirm-business",new Object[0]);
                    break;
                default:
                    break;
            }
            oprecordMessageModel.setOpnumber(opNumber);
            oprecordMessageModel.setOptime(new Date());
            oprecordMessageModel.setOprtext(generateOprText(oprText,recipient.getName(),msgSceneEnum,msgIntegrateView));

            opRecordMessageModelList.add(oprecordMessageModel);

            recipientOpRecordMap.put(recipient.getId(), modelId);
        }

        // All records go out in one batch after the loop.
        OprecordMQ.sendOpRecordChangeMessage(opRecordMessageModelList);
        return recipientOpRecordMap;
    }

    /**
     * Turns the comma-separated channel ids in msgchannellist into channel names joined by 、,
     * skipping blank pieces, and fills the template; for example, ids 1,2 give name1、name2. The
     * notification template takes operator, candidate and channels in that order, while the other
     * two take operator, channels and candidate.
     */
    private String generateOprText(String oprText, String bizObjName, MsgSceneEnum msgSceneEnum, IFormView msgIntegrateView) {
        String operatorJName = RequestContext.get().getUserName();
        String result = "";
        String msgChannelStr = msgIntegrateView.getModel().getDataEntity().getString("msgchannellist");
        String[] msgChannels = msgChannelStr.split(",");
        StringBuilder channelNameSB = new StringBuilder();
        if (msgChannels != null) {
            for (String msgChannel : msgChannels) {
                if (msgChannel.trim().length() > 0) {
                    // Each non-blank piece must be a plain number, because Long.parseLong accepts
                    // no surrounding spaces.
                    Long channelId = Long.parseLong(msgChannel);
                    String channelName = CfmMsgChannel.getNameByChannelId(channelId);
                    if (channelNameSB.length() < 1) {
                        channelNameSB.append(channelName);
                    } else {
                        channelNameSB.append("、");
                        channelNameSB.append(channelName);
                    }
                }
            }
        }

        if (msgSceneEnum == MsgSceneEnum.SEND_NOTIFICATION) {
            result = String.format(oprText, operatorJName, bizObjName, channelNameSB.toString());
        } else {
            result = String.format(oprText, operatorJName, channelNameSB.toString(), bizObjName);
        }
        return result;
    }

    /**
     * customParam 的值拷贝到recipientMap, key值相同时，直接跳过
     * @param customParam 原始参数
     * @param recipientMap 最终使用的参数
     */
    private void copyParam(Map<String, Object> customParam, Map<String, Object> recipientMap) {
        // Example: a recipientMap holding positionurl as a link keeps that link even though
        // customParams holds the Long advertisement id under the same key.
        Set<String> recipientMapKeys = recipientMap.keySet();
        String key = "";
        for (Map.Entry<String,Object> entry : customParam.entrySet()) {
            key = entry.getKey();
            //已存在的key不覆盖
            if (!recipientMapKeys.contains(key)) {
                recipientMap.put(key,entry.getValue());
            }
        }
    }

}
