/* Stand-in for kd.hr.hbp.common.model.ruleengine.SceneResult of Kingdee HR platform: a rule scene's answer, one result per policy. */
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;

public class SceneResult {

    private List<PolicyResult> policyResults = new ArrayList<>();

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }
}
