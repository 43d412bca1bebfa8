/* Stand-in for kd.hr.hbp.common.model.ruleengine.RuleResult of Kingdee HR platform: one matched rule and its results. */
package kd.hr.hbp.common.model.ruleengine;

import java.util.HashMap;
import java.util.Map;

public class RuleResult {

    private Map<String, Object> results = new HashMap<>();

    public Map<String, Object> getResults() {
        return results;
    }

    public void setResults(Map<String, Object> results) {
        this.results = results;
    }
}
