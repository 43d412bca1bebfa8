/*
 * Stand-in for kd.tsc.tsrbd.business.domain.rule.service.AutoRuleFactory of tsrbd: the automatic rule service.
 * The rule engine is a host: each call is recorded (kind "rules") and no rule matches, so nothing is handled.
 */
package kd.tsc.tsrbd.business.domain.rule.service;

import java.util.List;
import java.util.Map;

import kd.stubs.host.Recorder;

public class AutoRuleFactory {

    private static final AutoRuleService DEFAULT = new AutoRuleService();

    private AutoRuleFactory() {
    }

    public static AutoRuleService getDefaultAutoRuleService() {
        return DEFAULT;
    }

    /** Runs the rules of a scene ("bizApp", "sceneNumber", "buNumber") over the inputs. */
    public static class AutoRuleService {

        /** True when a rule matched and its action was done; never here. */
        public boolean executeBatch(Map<String, Object> request, List<Map<String, Object>> inputs) {
            Recorder.record("rules", "request", request, "inputs", inputs == null ? 0 : inputs.size(), "matched", false);
            return false;
        }
    }
}
