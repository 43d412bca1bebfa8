/*
 * Stand-in for kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum of tsrbd: the kinds of object a label is put
 * on ("tagobjtypeid" of the label relation rows, "tagobjtype" of tsrbd_label).
 */
package kd.tsc.tsrbd.common.enums;

public enum LabelTagObjTypeEnum {

    IN_APPFILE(1010L),
    IN_RESUME(1020L),
    IN_STDRSM(1030L);

    private final Long id;

    LabelTagObjTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
