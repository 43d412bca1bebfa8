/* Stand-in for kd.bos.entity.validate.AbstractValidator of Kingdee Cosmic platform: a validator of an operation, which knows the operation's name. */
package kd.bos.entity.validate;

public abstract class AbstractValidator {

    private String operationName;

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }
}
