/* Stand-in for kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum of tsrbd: the data status codes of a versioned resume ("datastatus"). */
package kd.tsc.tsrbd.common.enums;

public enum ResumeHisDataStatusEnum {

    EFFECTING("1"),
    DELETED("-3"),
    BLACK_LIST("-4");

    private final String status;

    ResumeHisDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
