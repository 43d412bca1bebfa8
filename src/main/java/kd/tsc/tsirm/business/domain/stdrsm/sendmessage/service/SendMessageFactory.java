/*
 * Creates a new sender for a message scene from the enum's value: "A" gives SendNotificationImpl,
 * "B" InviteUpdateResumeImpl, "C" ShareCanditateImpl and "D" InviteDeliveryResumeImpl.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;

/**
 * 消息发送工厂
 */
public class SendMessageFactory {
  public static ISendMessage createMsgScene(MsgSceneEnum msgSceneEnum) {
    ISendMessage sendMessage = null;
    String value = msgSceneEnum.getValue();
    switch (value) {
      // 消息通知（给人才发送消息）
      case "A":
        sendMessage = new SendNotificationImpl();
        break;
      // 邀请人才完善简历
      case "B":
        sendMessage = new InviteUpdateResumeImpl();
        break;
      // 人才分享
      case "C":
        sendMessage = new ShareCanditateImpl();
        break;
      case "D":
        sendMessage = new InviteDeliveryResumeImpl();
        break;
      // Any other value leaves sendMessage null, so callers get null back and must check for it
      // before using the sender.
      default:
        break;
    }
    return sendMessage;
  }
}
