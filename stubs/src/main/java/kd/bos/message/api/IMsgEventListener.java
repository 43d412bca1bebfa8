/*
 * Stand-in for kd.bos.message.api.IMsgEventListener of Kingdee Cosmic platform: the message centre's
 * callback when a message was delivered or failed.
 */
package kd.bos.message.api;

import java.util.Map;

public interface IMsgEventListener {

    void subSuccessMsgInfo(Long msgId, Map<String, Object> data);

    void subFailMsgInfo(Long msgId, Map<String, Object> data);
}
