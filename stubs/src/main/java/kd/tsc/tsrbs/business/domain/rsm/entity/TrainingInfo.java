/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.TrainingInfo of tsrbs: one training experience of a parsed resume. */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

public class TrainingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String startDate;
    private String endingDate;
    private String trainingInst;
    private String trainingCourse;
    private String trainingPlace;
    private String trainingDesc;
    private String certificateTitle;

    public String getStartDate() {
        return startDate;
    }

    public String getEndingDate() {
        return endingDate;
    }

    public String getTrainingInst() {
        return trainingInst;
    }

    public String getTrainingCourse() {
        return trainingCourse;
    }

    public String getTrainingPlace() {
        return trainingPlace;
    }

    public String getTrainingDesc() {
        return trainingDesc;
    }

    public String getCertificateTitle() {
        return certificateTitle;
    }
}
