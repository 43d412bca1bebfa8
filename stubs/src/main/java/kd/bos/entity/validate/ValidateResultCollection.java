/*
 * Stand-in for kd.bos.entity.validate.ValidateResultCollection of Kingdee Cosmic platform: the
 * validation results of an operation.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {

    private final List<ValidateResult> results = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return results;
    }

    public int errorSize() {
        int n = 0;
        for (ValidateResult r : results) {
            n += r.getAllErrorInfo().size();
        }
        return n;
    }
}
