/*
 * Stand-in for kd.bos.entity.operate.result.OperationResult of Kingdee Cosmic platform: what an
 * operation did: success, the ids it succeeded on, the errors.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private boolean success = true;
    private boolean showMessage = true;
    private String message;
    private String operateKey;
    private String operateName;
    private int billCount;
    private List<Object> successPkIds = new ArrayList<>();
    private Map<Object, String> billNos = new HashMap<>();
    private final List<IOperateInfo> errors = new ArrayList<>();
    private ValidateResultCollection validateResult = new ValidateResultCollection();
    private Object interactionContext;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateName() {
        return operateName;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public void setBillNos(Map<Object, String> billNos) {
        this.billNos = billNos;
    }

    /** The errors added to the result and those of its validations. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> all = new ArrayList<>(errors);
        for (ValidateResult r : validateResult.getValidateErrors()) {
            all.addAll(r.getAllErrorInfo());
        }
        return all;
    }

    public void addErrorInfo(IOperateInfo info) {
        errors.add(info);
        success = false;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public void setInteractionContext(Object interactionContext) {
        this.interactionContext = interactionContext;
    }
}
