/* Stand-in for kd.sdk.tsc.common.vo.BizResult of SDK: the outcome of a business call (success, code, message, data). */
package kd.sdk.tsc.common.vo;

import java.io.Serializable;

public class BizResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success = Boolean.FALSE;
    private Integer code;
    private String message;
    private T data;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
