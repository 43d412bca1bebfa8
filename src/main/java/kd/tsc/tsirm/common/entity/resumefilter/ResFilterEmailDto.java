package kd.tsc.tsirm.common.entity.resumefilter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 简历筛选通知邮件的发送参数
 */
public class ResFilterEmailDto {

    /**
     * 发送人
     */
    private Long sendUserId;

    private String sendUserName;

    /**
     * 筛选推荐（tsirm_filterrecommend）id
     */
    private Long resscrId;

    /**
     * 发送人部门
     */
    private String department;

    /**
     * 接收人id 与其筛选任务
     */
    private Map<Long, List<DynamicObject>> receiverUserMap;

    public Long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(Long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public Long getResscrId() {
        return resscrId;
    }

    public void setResscrId(Long resscrId) {
        this.resscrId = resscrId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public Map<Long, List<DynamicObject>> getReceiverUserMap() {
        return receiverUserMap;
    }

    public void setReceiverUserMap(Map<Long, List<DynamicObject>> receiverUserMap) {
        this.receiverUserMap = receiverUserMap;
    }
}
