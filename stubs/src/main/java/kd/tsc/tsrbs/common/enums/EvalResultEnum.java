/*
 * Stand-in for kd.tsc.tsrbs.common.enums.EvalResultEnum of tsrbs: the result of an interview evaluation
 * (intvevlrslt): A passed, B not passed, C pending; getValue is the text the evaluation card shows.
 */
package kd.tsc.tsrbs.common.enums;

public enum EvalResultEnum implements CommonEnum {

    Y_EVAL("A", "通过"),
    N_EVAL("B", "不通过"),
    GENEREVAL("C", "待定");

    private final String code;
    private final String value;

    EvalResultEnum(String code, String value) {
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
