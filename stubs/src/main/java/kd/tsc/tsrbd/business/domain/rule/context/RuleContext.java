/*
 * Stand-in base of kd.tsc.tsrbd.business.domain.rule.context.BatchRuleContext and SingleRuleContext of tsrbd:
 * what both contexts offer their subclasses for reading the engine's answer (matched rules, their result
 * values, the rows they name).
 */
package kd.tsc.tsrbd.business.domain.rule.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.stubs.store.DataStore;

public abstract class RuleContext {

    /** Called once the engine's answer is in the context. */
    protected abstract void afterExecute();

    /** The matched rules of all the policies. */
    protected List<RuleResult> getRuleResult(List<PolicyResult> policyResults) {
        List<RuleResult> rules = new ArrayList<>();
        for (PolicyResult policy : policyResults) {
            rules.addAll(policy.getRuleResults());
        }
        return rules;
    }

    /** The result values of the matched rules that have any. */
    protected List<Map<String, Object>> getMatchResults(List<RuleResult> ruleResults) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (RuleResult rule : ruleResults) {
            if (rule.getResults() != null && !rule.getResults().isEmpty()) {
                results.add(rule.getResults());
            }
        }
        return results;
    }

    /** The rows named under {@code key} in the results: rows, ids, or collections of either. */
    protected List<DynamicObject> analysisMatchResults(List<Map<String, Object>> results, String key) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> result : results) {
            if (result != null) {
                addRows(rows, result.get(key));
            }
        }
        return rows;
    }

    private static void addRows(List<DynamicObject> rows, Object value) {
        if (value instanceof DynamicObject) {
            rows.add((DynamicObject) value);
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                addRows(rows, item);
            }
        } else if (value != null) {
            DynamicObject row = DataStore.get().findById(DynamicObject.toLong(value));
            if (row != null) {
                rows.add(row);
            }
        }
    }
}
