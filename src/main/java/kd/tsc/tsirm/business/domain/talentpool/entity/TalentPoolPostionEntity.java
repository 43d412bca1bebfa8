package kd.tsc.tsirm.business.domain.talentpool.entity;

/**
 * @Description: 推荐到职位的一组候选人与职位
 */
public class TalentPoolPostionEntity {

    private Long candidateId;

    private Long positionId;

    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }
}
