/*
 * Stand-in for kd.hr.hbp.common.model.ruleengine.PolicyResult of Kingdee HR platform: one policy's answer:
 * the rules that matched and the policy's default results (what applies when none matched).
 */
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyResult {

    private List<RuleResult> ruleResults = new ArrayList<>();
    private Map<String, Object> defaultResults = new HashMap<>();

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }

    public void setDefaultResults(Map<String, Object> defaultResults) {
        this.defaultResults = defaultResults;
    }
}
