/*
 * Stand-in for kd.tsc.tsrbs.common.enums.ApplicationAnswerEnum of tsrbs: the candidate's answer to an
 * interview invitation (applicationanswer): A not answered, B accepted, C refused.
 */
package kd.tsc.tsrbs.common.enums;

public enum ApplicationAnswerEnum implements CommonEnum {

    NOT_ANSWER("A", "未答复"),
    ACCEPT("B", "接受"),
    REFUSE("C", "拒绝");

    private final String code;
    private final String value;

    ApplicationAnswerEnum(String code, String value) {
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
