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

    public void addErrorInfo(OperateErrorInfo info) {
        errors.add(info);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errors;
    }
}
