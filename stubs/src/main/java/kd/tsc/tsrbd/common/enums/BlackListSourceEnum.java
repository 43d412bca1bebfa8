/* Stand-in for kd.tsc.tsrbd.common.enums.BlackListSourceEnum of tsrbd: where a blacklist record comes from ("addsource"). */
package kd.tsc.tsrbd.common.enums;

public enum BlackListSourceEnum {

    TSC("1");

    private final String source;

    BlackListSourceEnum(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
