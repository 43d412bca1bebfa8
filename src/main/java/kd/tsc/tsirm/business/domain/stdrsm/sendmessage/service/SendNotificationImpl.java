/*
 * A sender for talent message notifications. Its constructor presets the scene type and the
 * candidate receiver type in the inherited paramMap. setParam copies one recipient's phone, email
 * and name into the map passed in, not into paramMap.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import java.util.Map;

import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

/**
 * 人才消息通知 消息内容参数
 *
 */
public class SendNotificationImpl extends MessagePushScene {

  private static final long serialVersionUID = -6069562269155384026L;

  public SendNotificationImpl() {
    paramMap.put("msgSceneType", CfgMsgScenes.TALENT_NOTIFY.getBaseDataId()); // 人才消息通知
    paramMap.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());
  }

  /**
   * 设定人才消息通知的接收人参数
   *
   * @param recipient
   * @param paramMap
   */
  @Override
  public void setParam(Recipient recipient, Map<String, Object> paramMap) {
    // These keys are written on each call, so reusing one map for several recipients leaves only
    // the last recipient's contact data.
    paramMap.put("phone", recipient.getPhone()); // 接收人电话
    paramMap.put("email", recipient.getEmail()); // 接收人邮箱
    paramMap.put("candidatename",recipient.getName()); // 接收人姓名
  }
}
