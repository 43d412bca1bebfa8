package kd.tsc.tsirm.common.enums.stdrsm;

/**
 * 人才消息发送场景（页面参数 cfgMsgScene 为枚举名）
 */
public enum MsgSceneEnum {

    /**
     * 给人才发送通知
     */
    SEND_NOTIFICATION("A"),

    /**
     * 邀请人才更新简历
     */
    INVITE_UPDATE_RESUME("B"),

    /**
     * 人才分享
     */
    SHARE_CANDIDATE("C"),

    /**
     * 邀请人才投递简历
     */
    INVITE_DELIVERY_RESUME("D");

    private final String value;

    MsgSceneEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
