/*
 * Stand-in for kd.tsc.tsrbs.common.enums.IntvevlStatusEnum of tsrbs: the overall evaluation result of an
 * application file's interview task (intvevlstatus): A all passed, B none passed, C mixed.
 */
package kd.tsc.tsrbs.common.enums;

public enum IntvevlStatusEnum implements CommonEnum {

    PASS("A", "通过"),
    NOT_PASS("B", "不通过"),
    PENDING("C", "待定");

    private final String code;
    private final String value;

    IntvevlStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getValue() {
        return value;
    }

    /** The display text of a code; the code itself when it is none of these (null for null). */
    public static String valuesOf(String code) {
        return CommonEnum.valueOf(values(), code);
    }
}
