package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import java.io.Serializable;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * description: 主要封装了消息中心场景业务操作 接口
 */
public interface ISendMessage extends Serializable{
    /**
     * phone
     */
    String KEY_BOSUSER_PHONE = "phone";
    /**
     * email
     */
    String  KEY_BOSUSER_EMAIL = "email";

    /**
     * 发送消息
     * @param sendMessageView
     * @return
     */
    boolean send(IFormView sendMessageView);

    /**
     * 设置变量的值
     * @param sendMessageView
     * @return
     */
    Map<String, Object> setParam(IFormView sendMessageView);

    /**
     * 根据接收人更新变量值
     * @param recipientsView
     */
    void updateVariable(IFormView recipientsView);
}
