/* Stand-in for kd.tsc.tsrbd.common.constants.ChannelConstants of tsrbd: ids of preset recruitment channels (tsrbd_recruchnlnm). */
package kd.tsc.tsrbd.common.constants;

public class ChannelConstants {

    /** The internal recommendation channel. */
    public static final long INTRECO_CHANNEL_ID = 1010L;

    private ChannelConstants() {
    }
}
