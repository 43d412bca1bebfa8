/*
 * Holds the result of a permission check over a set of ids. The input ids are split into those
 * with permission and those without, and a flag marks whether permission is already held. Both
 * lists stay null until set.
 */
package kd.tsc.tsirm.business.domain.talentpool.entity;

import java.util.List;

public class TalentPoolPermEntity {
    /**
     * 是否已经拥有权限
     */
    private boolean flag;
    /**
     * 拥有权限的ids
     */
    private List<Long> idsWithPerm;
    /**
     * 没有权限的ids
     */
    private List<Long> idsWithoutPerm;



    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public List<Long> getIdsWithPerm() {
        return idsWithPerm;
    }

    public void setIdsWithPerm(List<Long> idsWithPerm) {
        this.idsWithPerm = idsWithPerm;
    }

    public List<Long> getIdsWithoutPerm() {
        return idsWithoutPerm;
    }

    public void setIdsWithoutPerm(List<Long> idsWithoutPerm) {
        this.idsWithoutPerm = idsWithoutPerm;
    }
}
