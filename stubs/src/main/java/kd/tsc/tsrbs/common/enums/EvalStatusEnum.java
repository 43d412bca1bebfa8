/*
 * Stand-in for kd.tsc.tsrbs.common.enums.EvalStatusEnum of tsrbs: the status of one interviewer's
 * evaluation (interviewstatus of tsirm_intvevl): A not evaluated, B evaluated, C evaluated by proxy;
 * getValue is the text the evaluation card shows.
 */
package kd.tsc.tsrbs.common.enums;

public enum EvalStatusEnum implements CommonEnum {

    N_EVAL("A", "未评价"),
    Y_EVAL("B", "已评价"),
    GENEREVAL("C", "代评价");

    private final String code;
    private final String value;

    EvalStatusEnum(String code, String value) {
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
