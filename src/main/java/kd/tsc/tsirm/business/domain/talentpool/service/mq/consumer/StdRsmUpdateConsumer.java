/*
 * Consumes queue messages whose "data" field holds a JSON object that maps resume ids, as strings,
 * to maps of field values, and passes each pair to StandardResumeDataHelper.updateStdRsmTalent.
 * The message is acknowledged only after every entry has been applied. A RuntimeException discards
 * the message and logs it; any other exception denies it, so it can be sent again.
 */
package kd.tsc.tsirm.business.domain.talentpool.service.mq.consumer;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;

public class StdRsmUpdateConsumer implements MessageConsumer {

    private static final Log logger = LogFactory.getLog(StdRsmUpdateConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
        try {
            Map<String, Object> returnData = (Map)body;
            // A missing "data" key or a non-numeric key raises a RuntimeException and leads to a
            // discard; entries updated before that failure stay applied.
            Map<String, Map<String, Object>> data = (Map<String, Map<String, Object>>)SerializationUtils.fromJsonString(returnData.get("data").toString(),Map.class);
            for(Map.Entry<String, Map<String, Object>> entry : data.entrySet()){
                StandardResumeDataHelper.updateStdRsmTalent(Long.parseLong(entry.getKey()),entry.getValue());
            }
            //处理消息，只能在方法的中间或者结尾处确认消息，通过消息ID确认
            acker.ack(messageId);
        } catch (RuntimeException e) {
            // 通知客户端，消息被丢弃了，并不再重发这条消息
            acker.discard(messageId);
            // 可以记录一下错误日志等等
            logger.error("StdRsmUpdateConsumer.onMessage", e);
        } catch (Exception e) {
            // 通知客户端，消费失败了，但可以稍后重发
            acker.deny(messageId);
        }
    }
}
