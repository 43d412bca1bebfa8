/*
 * Bundles what a call to a CoreHR service needs: the service and method names, the person model
 * the result belongs to, the call argument and a key pair object. Only the argument and the method
 * name have setters; service name, model enum and key pair are fixed at construction.
 */
package kd.tsc.tsirm.business.domain.pc.dto;

import kd.tsc.tsirm.common.enums.pc.PersonModelEnum;

/**
 * 获取人才中心信息的COREHR服务参数
 */
public class PersonInfoServiceVO {

    private String serviceName;
    private String methodName;
    private PersonModelEnum modelEnum;
    /**
     * Typed as Object, so the caller must supply whatever shape the target service method expects.
     */
    private Object param;
    private PersonInfoKeyPairVO keyPairVO;


    public PersonInfoServiceVO(String serviceName, String methodName, PersonModelEnum modelEnum, Object param, PersonInfoKeyPairVO keyPairVO) {
        this.serviceName = serviceName;
        this.methodName = methodName;
        this.modelEnum = modelEnum;
        this.param = param;
        this.keyPairVO = keyPairVO;
    }

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public PersonModelEnum getModelEnum() {
        return modelEnum;
    }


    public PersonInfoKeyPairVO getKeyPairVO() {
        return keyPairVO;
    }
}
