/*
 * Stand-in for kd.bos.mq.MessageAcker of Kingdee Cosmic platform: how a consumer settles a message
 * (the start implements it to record the answer).
 */
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);

    void discard(String messageId);
}
