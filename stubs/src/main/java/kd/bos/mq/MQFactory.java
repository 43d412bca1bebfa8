/*
 * Stand-in for kd.bos.mq.MQFactory of Kingdee Cosmic platform: creates publishers that record what is
 * published instead of sending it to a message queue.
 */
package kd.bos.mq;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(region, queue);
    }
}
