/*
 * Stand-in for kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo of Kingdee HR platform: what
 * a history version change is about: the entity, the business object (bo) and the rows of the new version.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo {

    private String entityNumber;
    private String operateType;
    private Long mainBoId;
    private DynamicObject[] hisDyns;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** The change event; nothing here reads it. */
    public void setEventId(Long eventId) {
    }

    /** Whether the version takes effect at once; nothing here reads it. */
    public void setEffImmediately(boolean effImmediately) {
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
