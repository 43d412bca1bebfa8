/*
 * Stand-in for kd.tsc.tsrbs.common.enums.AppfileTaskStatusEnum of tsrbs: the status of an application
 * file's interview task (taskstatus): A in progress, B cancelled, C completed.
 */
package kd.tsc.tsrbs.common.enums;

public enum AppfileTaskStatusEnum implements CommonEnum {

    IN_PROCESS("A", "进行中"),
    ALREADY_CANCEL("B", "已取消"),
    ALREADY_COMPLETE("C", "已完成");

    private final String code;
    private final String value;

    AppfileTaskStatusEnum(String code, String value) {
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
