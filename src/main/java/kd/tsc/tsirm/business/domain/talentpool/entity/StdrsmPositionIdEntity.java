package kd.tsc.tsirm.business.domain.talentpool.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description: 一个候选人及其推荐到的职位
 */
public class StdrsmPositionIdEntity {

    private Long candidateId;

    private DynamicObject candidateDy;

    private List<Long> positionIds = new ArrayList<>();

    private final List<DynamicObject> positionDys = new ArrayList<>();

    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public DynamicObject getCandidateDy() {
        return candidateDy;
    }

    public void setCandidateDy(DynamicObject candidateDy) {
        this.candidateDy = candidateDy;
    }

    public List<Long> getPositionIds() {
        return positionIds;
    }

    public void setPositionIds(List<Long> positionIds) {
        this.positionIds = positionIds;
    }

    public List<DynamicObject> getPositionDys() {
        return positionDys;
    }
}
