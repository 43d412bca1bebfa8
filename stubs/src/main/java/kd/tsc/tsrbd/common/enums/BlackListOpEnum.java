/* Stand-in for kd.tsc.tsrbd.common.enums.BlackListOpEnum of tsrbd: the operation codes of a blacklist record ("opertype"). */
package kd.tsc.tsrbd.common.enums;

public enum BlackListOpEnum {

    ADD_BLACK_LIST("1"),
    REMOVE_BLACK_LIST("2");

    private final String operateType;

    BlackListOpEnum(String operateType) {
        this.operateType = operateType;
    }

    public String getOperateType() {
        return operateType;
    }
}
