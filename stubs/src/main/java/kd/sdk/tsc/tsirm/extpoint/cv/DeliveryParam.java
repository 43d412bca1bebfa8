/* Stand-in for kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam of SDK: what an employee's resume delivery is about. */
package kd.sdk.tsc.tsirm.extpoint.cv;

import java.io.Serializable;
import java.util.Date;

public class DeliveryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private Long positionId;
    private Long advertId;
    private Long cvId;
    private EmpDeliveryTypeEnum deliveryType;
    private Long deliveryBillId;
    private Long deliveryCVId;
    private Long deliveryPerId;
    private Date applytime;

    public DeliveryParam() {
    }

    public DeliveryParam(EmpDeliveryTypeEnum deliveryType, Long userId) {
        this.deliveryType = deliveryType;
        this.userId = userId;
    }

    public DeliveryParam(Long userId, Long positionId, Long advertId, Long cvId, EmpDeliveryTypeEnum deliveryType) {
        this.userId = userId;
        this.positionId = positionId;
        this.advertId = advertId;
        this.cvId = cvId;
        this.deliveryType = deliveryType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getAdvertId() {
        return advertId;
    }

    public void setAdvertId(Long advertId) {
        this.advertId = advertId;
    }

    public Long getCVId() {
        return cvId;
    }

    public void setCvId(Long cvId) {
        this.cvId = cvId;
    }

    public EmpDeliveryTypeEnum getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(EmpDeliveryTypeEnum deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setDeliveryBillId(Long deliveryBillId) {
        this.deliveryBillId = deliveryBillId;
    }

    public Long getDeliveryCVId() {
        return deliveryCVId;
    }

    public void setDeliveryCVId(Long deliveryCVId) {
        this.deliveryCVId = deliveryCVId;
    }

    public Long getDeliveryPerId() {
        return deliveryPerId;
    }

    public void setDeliveryPerId(Long deliveryPerId) {
        this.deliveryPerId = deliveryPerId;
    }

    public Date getApplytime() {
        return applytime;
    }

    public void setApplytime(Date applytime) {
        this.applytime = applytime;
    }
}
