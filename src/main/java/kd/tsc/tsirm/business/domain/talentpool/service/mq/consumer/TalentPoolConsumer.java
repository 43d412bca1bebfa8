/*
 * Consumes queue messages whose body string is a flag. "1" runs
 * TalentPoolMgtHelper.dealTalentPoolSeclevel(); "0" and any other value are acknowledged without
 * work. A RuntimeException discards the message and logs it; any other exception denies it without
 * logging, so it can be sent again.
 */
package kd.tsc.tsirm.business.domain.talentpool.service.mq.consumer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;

public class TalentPoolConsumer implements MessageConsumer {

    private static final Log logger = LogFactory.getLog(TalentPoolConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
        try {
            // A null body fails here with a NullPointerException and ends in a discard.
            String flag = body.toString();
            if(HRStringUtils.equals(flag,"1")){
                TalentPoolMgtHelper.dealTalentPoolSeclevel();
            }else if(HRStringUtils.equals(flag,"0")){

            }
            //处理消息，只能在方法的中间或者结尾处确认消息，通过消息ID确认
            acker.ack(messageId);
        } catch (RuntimeException e) {
            // 通知客户端，消息被丢弃了，并不再重发这条消息
            acker.discard(messageId);
            // 可以记录一下错误日志等等
            logger.error("TalentPoolConsumer.onMessage", e);
        } catch (Exception e) {
            // 通知客户端，消费失败了，但可以稍后重发
            acker.deny(messageId);
        }
    }

}
