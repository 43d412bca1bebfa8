/*
 * Stand-in for kd.bos.exception.KDException of Kingdee Cosmic platform: an error with a code; its
 * message is the code's message formatted with the arguments.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String msg = errorCode == null ? null : errorCode.getMessage();
        if (msg != null && args != null && args.length > 0) {
            try {
                return String.format(msg, args);
            } catch (java.util.IllegalFormatException e) {
                return msg;
            }
        }
        return msg;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
