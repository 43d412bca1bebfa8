/*
 * Stand-in for kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum of tsrbs: where a resume came from (rsmsource):
 * EMAIL a mailed resume, TP from a talent pool, RP recommended to a position.
 */
package kd.tsc.tsrbs.common.enums.rsm;

public enum RsmSourceEnum {

    EMAIL("EMAIL"),
    TP("TP"),
    RP("RP");

    private final String code;

    RsmSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
