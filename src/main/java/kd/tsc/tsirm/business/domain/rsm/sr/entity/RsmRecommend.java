/*
 * Holds the input and the outcome of recommending standard resumes to positions: the chosen
 * position ids and resume ids, a delivery record, and a list of positions for which some resumes
 * failed. Each FailPosition groups one position record with its failed resume records and a map
 * from a Long key to an error-type string. The outer lists have no initializer and stay null until
 * set, while a new FailPosition starts with empty collections.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.entity;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class RsmRecommend implements Serializable {

    private static final long serialVersionUID = 8056116603902296212L;
    private List<Long> positionIds;
    private List<Long> stdRsmIds;
    private DynamicObject deliveryDy;         //快速投递数据实体
    private List<FailPosition> failPositions;

    /**
     * One position's failures: addFailStdRsm appends to stdRsmDys, and candidateErrorTypeMap keeps
     * one error-type string per Long key, so a repeated key keeps only the last value put.
     */
    public static class FailPosition implements Serializable {

        private static final long serialVersionUID = 8265785515505378785L;
        private DynamicObject positionDy;
        private List<DynamicObject> stdRsmDys = new ArrayList<>(0);
        private Map<Long, String> candidateErrorTypeMap = new HashMap<>(0);

        public Map<Long, String> getCandidateErrorTypeMap() {
            return candidateErrorTypeMap;
        }

        public void setCandidateErrorTypeMap(Map<Long, String> candidateErrorTypeMap) {
            this.candidateErrorTypeMap = candidateErrorTypeMap;
        }


        public void addFailStdRsm(DynamicObject stdRsmDy) {
            stdRsmDys.add(stdRsmDy);
        }

        public DynamicObject getPositionDy() {
            return positionDy;
        }

        public void setPositionDy(DynamicObject positionDy) {
            this.positionDy = positionDy;
        }

        public List<DynamicObject> getStdRsmDys() {
            // The field starts as an empty list, but setStdRsmDys may store null; in that case a
            // fresh list is put in place, so this getter never returns null.
            if (stdRsmDys == null) {
                setStdRsmDys(Lists.newArrayListWithExpectedSize(1));
            }
            return stdRsmDys;
        }

        public void setStdRsmDys(List<DynamicObject> stdRsmDys) {
            this.stdRsmDys = stdRsmDys;
        }
    }

    public List<Long> getPositionIds() {
        return positionIds;
    }

    public void setPositionIds(List<Long> positionIds) {
        this.positionIds = positionIds;
    }

    public List<Long> getStdRsmIds() {
        return stdRsmIds;
    }

    public void setStdRsmIds(List<Long> stdRsmIds) {
        this.stdRsmIds = stdRsmIds;
    }

    public List<FailPosition> getFailPositions() {
        return failPositions;
    }

    public void setFailPositions(List<FailPosition> failPositions) {
        this.failPositions = failPositions;
    }


}
