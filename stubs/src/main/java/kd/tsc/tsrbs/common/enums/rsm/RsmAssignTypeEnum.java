/*
 * Stand-in for kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum of tsrbs: how a resume rule assigns a
 * mailed resume to a position (distrimode): A by the position number in the mail, B by the mail title,
 * C by the attachment name.
 */
package kd.tsc.tsrbs.common.enums.rsm;

public enum RsmAssignTypeEnum {

    NUMBER("A"),
    EMAIL("B"),
    Attachment("C");

    private final String code;

    RsmAssignTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
