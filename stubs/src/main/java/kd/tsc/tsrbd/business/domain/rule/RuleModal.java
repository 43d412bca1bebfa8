/* Stand-in for kd.tsc.tsrbd.business.domain.rule.RuleModal of tsrbd: calls the rule engine for a rule context. */
package kd.tsc.tsrbd.business.domain.rule;

import kd.tsc.tsrbd.business.domain.rule.context.BatchRuleContext;

public interface RuleModal {

    void batchCallRuleEngine(BatchRuleContext context);
}
