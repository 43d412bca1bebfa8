/*
 * Holds state for an interviewer's answer view: an answer state and a task state, both defaulting
 * to an empty string rather than null, and a boolean flag that starts false.
 */
package kd.tsc.tsirm.business.domain.intv.service.interveranswer;

public class InteRverAnswerStateEntity{

    private String inteRverAnswerState = "";
    private String taskState = "";
    private boolean isIntvevl;

    public String getInteRverAnswerState() {
        return inteRverAnswerState;
    }

    public void setInteRverAnswerState(String inteRverAnswerState) {
        this.inteRverAnswerState = inteRverAnswerState;
    }

    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public boolean isIntvevl() {
        return isIntvevl;
    }

    public void setIntvevl(boolean intvevl) {
        isIntvevl = intvevl;
    }
}
