/*
 * Stand-in for kd.tsc.tsrbs.common.enums.SignStatusEnum of tsrbs: the sign-in status of a candidate at an
 * interview (signinstatus): A not signed in, B signed in, C not ready.
 */
package kd.tsc.tsrbs.common.enums;

public enum SignStatusEnum {

    UN_SIGN("A", "未签到"),
    SIGN_COMPLETE("B", "已签到"),
    UN_READY("C", "未准备");

    private final String code;
    private final String value;

    SignStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The display text of a code; the code itself when it is none of these (null for null). */
    public static String valuesOf(String code) {
        for (SignStatusEnum e : values()) {
            if (e.code.equals(code)) {
                return e.value;
            }
        }
        return code;
    }
}
