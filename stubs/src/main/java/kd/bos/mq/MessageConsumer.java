/*
 * Stand-in for kd.bos.mq.MessageConsumer of Kingdee Cosmic platform: what the queue hands a message to.
 */
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object body, String messageId, boolean resend, MessageAcker acker);
}
