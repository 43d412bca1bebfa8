/*
 * Stand-in for kd.bos.entity.validate.ValidateResult of Kingdee Cosmic platform: the errors one
 * validation found.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private final List<OperateErrorInfo> errors = new ArrayList<>();
    private List<Object> successPkIds = new ArrayList<>();
    private java.util.Map<Object, String> billNos = new java.util.HashMap<>();
    private int billCount;

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public void setBillNos(java.util.Map<Object, String> billNos) {
        this.billNos = billNos;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public void addErrorInfo(OperateErrorInfo info) {
        errors.add(info);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errors;
    }
}
