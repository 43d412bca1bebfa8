/*
 * Serializable holder for the outcome of an interview cancellation: a Boolean result plus a
 * payload of either one record or a list of records. Each setResultEntity overload sets the result
 * and at most one payload, then returns this, so a caller can build and return the holder in one
 * expression.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class CancelIntvResultEntity implements Serializable {

    private static final long serialVersionUID = 4512229157379264661L;

    private Boolean result;
    private String checkMessage;
    private DynamicObject dynamicObject;
    private List<DynamicObject> dynamicObjectList;


    public CancelIntvResultEntity(){

    }

    /**
     * Sets only the result; any earlier dynamicObject or dynamicObjectList on this instance is
     * kept as it was.
     */
    public CancelIntvResultEntity setResultEntity(Boolean result){
        this.setResult(result);
        return this;
    }

    public CancelIntvResultEntity setResultEntity(Boolean result,DynamicObject dynamicObject){
        this.setResult(result);
        this.setDynamicObject(dynamicObject);
        return this;
    }

    /**
     * Sets only the list payload; a single record set earlier stays in dynamicObject.
     */
    public CancelIntvResultEntity setResultEntity(Boolean result,List<DynamicObject> dynamicObjectList){
        this.setResult(result);
        this.setDynamicObjectList(dynamicObjectList);
        return this;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }

    public void setDynamicObjectList(List<DynamicObject> dynamicObjectList) {
        this.dynamicObjectList = dynamicObjectList;
    }
}
