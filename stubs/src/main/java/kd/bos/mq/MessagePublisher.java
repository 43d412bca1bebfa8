/*
 * Stand-in for kd.bos.mq.MessagePublisher of Kingdee Cosmic platform: publishing records the message
 * with its region and queue (kind "mq").
 */
package kd.bos.mq;

import kd.stubs.host.Recorder;

public class MessagePublisher {

    private final String region;
    private final String queue;

    MessagePublisher(String region, String queue) {
        this.region = region;
        this.queue = queue;
    }

    public void publish(Object message) {
        Recorder.record("mq", "region", region, "queue", queue, "message", message);
    }

    public void close() {
    }
}
