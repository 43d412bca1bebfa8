/*
 * Turns a candidate-share form into operation-log entries and sends them. buildOpModel reads the
 * form's custom parameters and builds one log model for each shared resume, taking its message
 * text from getOpText. sendShareOpRecord then passes the finished list to OprecordMQ. The helper
 * keeps no state of its own.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class ShareOpRecordHelper {

    private static final Log logger = LogFactory.getLog(ShareOpRecordHelper.class);

    /**
     * Returns the single instance, which the nested holder class creates once, on first use,
     * through class initialization.
     */
    public static ShareOpRecordHelper getInstance() {
        return Instance.SHARE_OP_RECORD_HELPER;
    }

    private static class Instance {
        private static final ShareOpRecordHelper SHARE_OP_RECORD_HELPER = new ShareOpRecordHelper();
    }

    private ShareOpRecordHelper() {
    }

    /**
     * 构建【分享】操作记录模型对象
     *
     * @param parameter 拥有分享内容的表单参数对象
     * @return 操作记录模型
     */
    public List<OprecordMessageModel> buildOpModel(final FormShowParameter parameter) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        // The form must carry "candidate" as a DynamicObject array, plus non-null "operatorname"
        // and "sharerID" values, because these are cast or converted with toString. "sharerID"
        // must be numeric text for Long.valueOf to accept it.
        DynamicObject[] stdRsms = (DynamicObject[]) parameter.getCustomParam("candidate");
        // 分享人名
        String sharerName = parameter.getCustomParam("operatorname").toString();
        // 分享人id
        Long sharerId = Long.valueOf(parameter.getCustomParam("sharerID").toString());
        // 操作时间
        Date opTime = DateUtils.nowDateTime();
        // 接收人信息
        List<DynamicObject> receiverList = (List<DynamicObject>) parameter.getCustomParam("receiver");
        // 接收人名字的集合
        List<String> receiverNameList = receiverList.stream().map(dynamicObject -> dynamicObject.getString("name")).collect(Collectors.toList());
        // Names are joined with "、" and closed with "。", so receivers X and Y give "X、Y。", and an
        // empty receiver list gives just "。".
        String receiversName = String.join("、", receiverNameList) + "。";
        // One model is built per resume, and every model shares the same sharer, time and receiver
        // text, so they differ only in the resume's id and full name.
        for (DynamicObject stdRsm : stdRsms) {
            OprecordMessageModel oprecordMessageModel = new OprecordMessageModel();
            // 操作人id
            oprecordMessageModel.setOperator(sharerId);
            // 操作人名称
            oprecordMessageModel.setOperatorname(sharerName);
            // 业务对象名称
            oprecordMessageModel.setBizobjname(stdRsm.get("fullname").toString());
            // 业务实体
            oprecordMessageModel.setBizentry("tstpm_stdrsm");
            // 业务id
            oprecordMessageModel.setBizobj(stdRsm.getLong("id"));
            // 操作记录标识
            oprecordMessageModel.setOpnumber(OpDefEnum.SHARE_CANDIDATES.getCode());
            // 操作时间
            oprecordMessageModel.setOptime(opTime);
            // 操作文本
            String opText = this.getOpText(sharerName, stdRsm.get("fullname").toString(), receiversName);
            oprecordMessageModel.setOprtext(opText);
            modelList.add(oprecordMessageModel);
        }
        return modelList;
    }

    /**
     * 获取【分享候选人】过程的操作记录文本
     */
    public String getOpText(String sharer, String stdRsmName, String receivers) {
        // For example, sharer S, resume R and receivers "X、Y。" yield "S分享候选人R的标准简历给X、Y。", because
        // the receivers string already carries its closing period.
        return String.format("%s分享候选人%s的标准简历给%s", sharer, stdRsmName, receivers);
    }

    /**
     * 发送操作记录
     */
    public void sendShareOpRecord(List<OprecordMessageModel> modelList) {
        // Only KDException is caught and logged, so that failure never reaches the caller, while
        // other runtime exceptions still propagate.
        try {
            // 消息保存与发送
            OprecordMQ.sendOpRecordChangeMessage(modelList);
        } catch (KDException ex) {
            logger.error("OprecordMQ.sendOpRecordChangeMessage.error:", ex);
        }
    }
}
