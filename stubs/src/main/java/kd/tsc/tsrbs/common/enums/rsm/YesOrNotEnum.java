/* Stand-in for kd.tsc.tsrbs.common.enums.rsm.YesOrNotEnum of tsrbs: yes and no as a check box stores them ("1", "0"). */
package kd.tsc.tsrbs.common.enums.rsm;

public enum YesOrNotEnum {

    YES("1"),
    NOT("0");

    private final String code;

    YesOrNotEnum(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
