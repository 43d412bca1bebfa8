/*
 * Carries one candidate's interview information: the candidate id, an update date held as text and
 * an IntInfoVO with the interview details, through plain getters and setters with no checks.
 */
package kd.tsc.tsirm.business.domain.appfile.list.entity;

public class AppFileIntInfoVO {

    private String candidateId;

    private String updateDate;

    private IntInfoVO info;

    public String getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public IntInfoVO getInfo() {
        return info;
    }

    public void setInfo(IntInfoVO info) {
        this.info = info;
    }
}
