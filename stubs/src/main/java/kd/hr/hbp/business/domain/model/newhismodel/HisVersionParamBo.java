/*
 * Stand-in for kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo of Kingdee HR platform: what
 * a history version change is about: the entity, the business object (bo) and the rows of the new version.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo {

    private String entityNumber;
    private Long eventId;
    private boolean effImmediately;
    private String operateType;
    private Long mainBoId;
    private DynamicObject[] hisDyns;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public boolean isEffImmediately() {
        return effImmediately;
    }

    public void setEffImmediately(boolean effImmediately) {
        this.effImmediately = effImmediately;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public Long getMainBoId() {
        return mainBoId;
    }

    public void setMainBoId(Long mainBoId) {
        this.mainBoId = mainBoId;
    }

    public DynamicObject[] getHisDyns() {
        return hisDyns;
    }

    public void setHisDyns(DynamicObject[] hisDyns) {
        this.hisDyns = hisDyns;
    }
}
