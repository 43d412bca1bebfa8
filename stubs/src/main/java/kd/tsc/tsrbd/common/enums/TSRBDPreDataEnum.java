/* Stand-in for kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum of tsrbd: ids of preset base data (recruitment stage groups). */
package kd.tsc.tsrbd.common.enums;

public enum TSRBDPreDataEnum {

    RECSTGTYPE_OFFER(1040L);

    private final Long id;

    TSRBDPreDataEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
