/*
 * Stand-in for kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils of Kingdee HR platform: reads the
 * rule engine's answer for one scene (a map: "policyResults", each with "ruleResults" (with "results") and
 * "defaultResults") into a SceneResult. The rule engine stand-in matches no rule, so its answers carry
 * no rule results.
 */
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleEngineResponseUtils {

    private RuleEngineResponseUtils() {
    }

    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        SceneResult scene = new SceneResult();
        for (Map<String, Object> policyMap : listOfMaps(response == null ? null : response.get("policyResults"))) {
            PolicyResult policy = new PolicyResult();
            for (Map<String, Object> ruleMap : listOfMaps(policyMap.get("ruleResults"))) {
                RuleResult rule = new RuleResult();
                rule.setResults(mapOf(ruleMap.get("results")));
                policy.getRuleResults().add(rule);
            }
            policy.setDefaultResults(mapOf(policyMap.get("defaultResults")));
            scene.getPolicyResults().add(policy);
        }
        return scene;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> listOfMaps(Object value) {
        if (!(value instanceof List)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<Object>) value) {
            if (o instanceof Map) {
                out.add((Map<String, Object>) o);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mapOf(Object value) {
        return value instanceof Map ? new HashMap<>((Map<String, Object>) value) : new HashMap<>();
    }
}
