/* Stand-in for kd.tsc.tsrbs.common.exception.TSCBizException of tsrbs: a business error of the recruitment apps wrapping its cause. */
package kd.tsc.tsrbs.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class TSCBizException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public TSCBizException(Throwable cause) {
        super(cause, new ErrorCode("tsc.biz", cause == null ? null : String.valueOf(cause.getMessage())));
    }
}
