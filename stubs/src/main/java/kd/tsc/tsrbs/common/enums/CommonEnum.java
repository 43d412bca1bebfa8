/*
 * Stand-in for kd.tsc.tsrbs.common.enums.CommonEnum of tsrbs: an enum with a code and a value (text);
 * valueOf looks a value up by code.
 */
package kd.tsc.tsrbs.common.enums;

public interface CommonEnum {

    String getCode();

    String getValue();

    /** The value of the constant with this code; the code itself when none has it. */
    static <E extends CommonEnum> String valueOf(E[] values, String code) {
        for (E e : values) {
            if (e.getCode().equals(code)) {
                return e.getValue();
            }
        }
        return code;
    }
}
