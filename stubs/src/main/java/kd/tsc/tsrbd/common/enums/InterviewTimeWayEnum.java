/*
 * Stand-in for kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum of tsrbd: how the "set interview time" page
 * is entered; the page status is the entrance code the page compares ("A" home page, "B" after screening).
 */
package kd.tsc.tsrbd.common.enums;

public enum InterviewTimeWayEnum {

    ENTRANCE_HOMPAGE("A"),
    ENTRANCE_SELECTED("B");

    private final String pageStatus;

    InterviewTimeWayEnum(String pageStatus) {
        this.pageStatus = pageStatus;
    }

    public String getPageStatus() {
        return pageStatus;
    }
}
