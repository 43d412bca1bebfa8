/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.Skills of tsrbs: one professional skill of a parsed resume. */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

public class Skills implements Serializable {

    private static final long serialVersionUID = 1L;

    private String skillName;
    private String useDuration;
    private String mastery;

    public String getSkillName() {
        return skillName;
    }

    public String getUseDuration() {
        return useDuration;
    }

    public String getMastery() {
        return mastery;
    }
}
