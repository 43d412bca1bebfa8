/*
 * Stand-in for kd.tsc.tsrbd.common.enums.CfmMsgChannel of tsrbd: the message channels; a message template
 * form lists the chosen ones by id in "msgchannellist" (ids as InviteUpdateService compares them).
 */
package kd.tsc.tsrbd.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum CfmMsgChannel {

    EMAIL(475773782250774528L, "邮件", "CfmMsgChannel_0"),
    SMS(475773159430184960L, "短信", "CfmMsgChannel_1"),
    YUNZHIJIA(475774236250610688L, "云之家", "CfmMsgChannel_2");

    private final long channelId;
    private final String name;
    private final String resId;

    CfmMsgChannel(long channelId, String name, String resId) {
        this.channelId = channelId;
        this.name = name;
        this.resId = resId;
    }

    public long getChannelId() {
        return channelId;
    }

    /** The channel's name; an unknown id gives "". */
    public static String getNameByChannelId(Long channelId) {
        for (CfmMsgChannel channel : values()) {
            if (channelId != null && channel.channelId == channelId) {
                return ResManager.loadKDString(channel.name, channel.resId, "tsc-tsrbd-common");
            }
        }
        return "";
    }
}
