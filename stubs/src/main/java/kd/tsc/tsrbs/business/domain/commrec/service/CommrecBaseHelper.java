/*
 * Stand-in for kd.tsc.tsrbs.business.domain.commrec.service.CommrecBaseHelper of tsrbs: sends a notice to
 * users through the message centre (recorded as kind "messages").
 */
package kd.tsc.tsrbs.business.domain.commrec.service;

import java.util.ArrayList;
import java.util.List;

import kd.stubs.host.Recorder;

public final class CommrecBaseHelper {

    private CommrecBaseHelper() {
    }

    public static void sendMessage(String title, String content, List<Long> userIds, Long senderId, String senderName,
                                   String url, String tag) {
        Recorder.record("messages", "title", title, "content", content, "receivers", new ArrayList<>(userIds),
                "senderId", senderId, "senderName", senderName, "url", url, "tag", tag);
    }
}
