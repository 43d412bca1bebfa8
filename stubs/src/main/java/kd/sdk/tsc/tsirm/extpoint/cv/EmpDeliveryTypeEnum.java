/*
 * Stand-in for kd.sdk.tsc.tsirm.extpoint.cv.EmpDeliveryTypeEnum of SDK: why an employee's resume is
 * delivered; the code is the "delivtype" of tsirm_empdelivery ("A" = to a position through an advert,
 * as AddCandidateHelper and EmpDeliveryHelper read it).
 */
package kd.sdk.tsc.tsirm.extpoint.cv;

public enum EmpDeliveryTypeEnum {

    /** Delivered to a position (through its advert). */
    DELIVTYPE_POSITION("A"),
    /** The resume was created (account bound). */
    RESUME_CREATE("B"),
    /** The resume was updated. */
    DELIVTYPE_UPDATE("C");

    private final String delivType;

    EmpDeliveryTypeEnum(String delivType) {
        this.delivType = delivType;
    }

    public String getDelivType() {
        return delivType;
    }

    /** The type with this code, or null. */
    public static EmpDeliveryTypeEnum getEmpDeliveryTypeEnum(String delivType) {
        for (EmpDeliveryTypeEnum type : values()) {
            if (type.delivType.equals(delivType)) {
                return type;
            }
        }
        return null;
    }
}
