/*
 * Stand-in for kd.tsc.tsrbs.common.enums.InterviewStatusEnum of tsrbs: the status of an interview
 * arrangement (interviewstatus of tsirm_argintv): A in progress, B finished, C cancelled.
 */
package kd.tsc.tsrbs.common.enums;

public enum InterviewStatusEnum implements CommonEnum {

    PROCESSING("A", "进行中"),
    FINISHED("B", "已结束"),
    CANCELED("C", "已取消");

    private final String code;
    private final String value;

    InterviewStatusEnum(String code, String value) {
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
