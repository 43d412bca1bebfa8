/* Stand-in for kd.tsc.tsrbd.business.domain.common.entity.BizResults of tsrbd: builds success and failure BizResults (code 200 for success, 500 for a failure without code). */
package kd.tsc.tsrbd.business.domain.common.entity;

import kd.sdk.tsc.common.vo.BizResult;

public class BizResults {

    private static final Integer SUCCESS_CODE = 200;

    private static final Integer FAILED_CODE = 500;

    private BizResults() {
    }

    public static <T> BizResult<T> success() {
        return of(true, SUCCESS_CODE, null, null);
    }

    public static <T> BizResult<T> success(T data) {
        return of(true, SUCCESS_CODE, null, data);
    }

    public static <T> BizResult<T> success(Integer code, String message) {
        return of(true, code, message, null);
    }

    public static <T> BizResult<T> failed() {
        return of(false, FAILED_CODE, null, null);
    }

    public static <T> BizResult<T> failed(String message) {
        return of(false, FAILED_CODE, message, null);
    }

    public static <T> BizResult<T> failed(Integer code) {
        return of(false, code, null, null);
    }

    public static <T> BizResult<T> failed(Integer code, String message) {
        return of(false, code, message, null);
    }

    public static <T> BizResult<T> failed(Integer code, String message, T data) {
        return of(false, code, message, data);
    }

    private static <T> BizResult<T> of(boolean success, Integer code, String message, T data) {
        BizResult<T> result = new BizResult<>();
        result.setSuccess(success);
        result.setCode(code);
        result.setMessage(message);
        result.setData(data);
        return result;
    }
}
