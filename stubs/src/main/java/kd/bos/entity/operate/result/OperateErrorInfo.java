/*
 * Stand-in for kd.bos.entity.operate.result.OperateErrorInfo of Kingdee Cosmic platform: an error
 * about one row of an operation.
 */
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {

    private Object pkValue;
    private String message;

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return pkValue + ": " + message;
    }
}
