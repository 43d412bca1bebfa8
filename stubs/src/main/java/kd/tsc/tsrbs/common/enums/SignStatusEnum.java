/*
 * Stand-in for kd.tsc.tsrbs.common.enums.SignStatusEnum of tsrbs: the sign-in status of a candidate at an
 * interview (signinstatus): A not signed in, B signed in, C not ready.
 */
package kd.tsc.tsrbs.common.enums;

public enum SignStatusEnum implements CommonEnum {

    UN_SIGN("A", "未签到"),
    SIGN_COMPLETE("B", "已签到"),
    UN_READY("C", "未准备");

    private final String code;
    private final String value;

    SignStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getCode() {
        return code;
    }

    /** The display text of a code; the code itself when it is none of these (null for null). */
    public static String valuesOf(String code) {
        return CommonEnum.valueOf(values(), code);
    }
}
