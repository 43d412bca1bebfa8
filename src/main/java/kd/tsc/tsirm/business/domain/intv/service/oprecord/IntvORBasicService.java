/*
 * Shared helpers for interview operation records: one builds a record model for a candidate, one
 * formats record text from a template enum, and one publishes a batch of models through the
 * operation record message queue. IntvOpRecordService uses all three in that order. It is a
 * singleton held in a private nested class.
 */
package kd.tsc.tsirm.business.domain.intv.service.oprecord;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsirm.common.constants.oprecord.ORStructText;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 面试操作记录基本服务类
 */
public class IntvORBasicService {

    private static final Log logger = LogFactory.getLog(IntvORBasicService.class);

    /**
     * 获取IntvORBasicService的实例。
     *
     * @return IntvORBasicService的实例
     */
    public static IntvORBasicService getInstance() {
        return IntvORBasicService.Instance.INTV_OR_BASIC_SERVICE;
    }

    private static class Instance {
        private static final IntvORBasicService INTV_OR_BASIC_SERVICE = new IntvORBasicService();
    }

    private IntvORBasicService() {
    }

    /**
     * 获取操作记录模型。
     *
     * @param operatorName 操作人姓名
     * @return 操作记录模型
     */
    public OprecordMessageModel getOpRecordModel(String operatorName, DynamicObject resume,
                                                 OpDefEnum opDefEnum, String opText) {

        OprecordMessageModel model = new OprecordMessageModel();
        // The operator id always comes from the request context, even when operatorName names
        // someone else, such as the candidate or a system label.
        model.setOperator(RequestContext.get().getCurrUserId());
        model.setOperatorname(operatorName);
        model.setBizobjname(resume.getString("name"));
        // Records are filed against the candidate entity; resume must carry both name and id.
        model.setBizentry("tsirm_appfile");
        model.setBizobj(resume.getLong("id"));
        model.setOpnumber(opDefEnum.getCode());
        model.setOptime(DateUtils.nowDateTime());
        model.setOprtext(opText);
        return model;
    }

    /**
     * 获取结构化文本。
     *
     * @param orStructText 结构化文本枚举值
     * @param values       结构化文本的值
     * @return 结构化文本的字符串形式
     */
    public String getORStructText(ORStructText orStructText, Object... values) {
        String text = orStructText.getText().getDescription();
        // values fill the template in order; too few for its placeholders makes String.format
        // throw, and extra ones are ignored.
        return String.format(text, values);
    }

    /**
     * 发送标准面试操作记录。
     *
     * @param modelList 操作记录模型列表
     */
    public void sendStdRsmOpRecord(List<OprecordMessageModel> modelList) {
        try {
            OprecordMQ.sendOpRecordChangeMessage(modelList);
        } catch (KDException exception) {
            // Only KDException is caught and logged, so a send failure of that type never reaches
            // the caller; other exceptions propagate.
            logger.error("sendStdRsm error:", exception);
        }
    }
}
