/*
 * Carries one standard resume's id and number, plus two pairs of position and city text read from
 * its delivery record. One pair comes from the title fields and one from the attachment fields, so
 * the assign-rule code can build a keyword from either pair. The bean is serializable and prints
 * itself as JSON.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.entity;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;

public class PositionAndAddressDto implements Serializable {

    private static final long serialVersionUID = -1285532320733698669L;
    /**
     * AssignPositionHelper.assignPosition does not fill this; it stays null unless a caller sets
     * it.
     */
    private Long positionId;
    private Long rsmID;
    private String rsmNumber;
    private String titlePosition;
    private String titleCity;
    private String attachPosition;
    private String attachCity;

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getRsmID() {
        return rsmID;
    }

    public void setRsmID(Long rsmID) {
        this.rsmID = rsmID;
    }

    public String getRsmNumber() {
        return rsmNumber;
    }

    public void setRsmNumber(String rsmNumber) {
        this.rsmNumber = rsmNumber;
    }

    public String getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(String titlePosition) {
        this.titlePosition = titlePosition;
    }

    public String getTitleCity() {
        return titleCity;
    }

    public void setTitleCity(String titleCity) {
        this.titleCity = titleCity;
    }

    public String getAttachPosition() {
        return attachPosition;
    }

    public void setAttachPosition(String attachPosition) {
        this.attachPosition = attachPosition;
    }

    public String getAttachCity() {
        return attachCity;
    }

    public void setAttachCity(String attachCity) {
        this.attachCity = attachCity;
    }

    @Override
    public String toString() {
        // Renders the bean as JSON through the platform serializer instead of listing each field
        // by hand.
        return SerializationUtils.toJsonString(this);
    }
}
