/*
 * Stand-in for kd.tsc.tsrbd.business.domain.rule.modal.IRuleModal of tsrbd: the rule engine is a host; the call
 * is recorded (kind "rules") and the engine matches no rule, so it answers no scene result.
 */
package kd.tsc.tsrbd.business.domain.rule.modal;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.stubs.host.Recorder;
import kd.tsc.tsrbd.business.domain.rule.RuleModal;
import kd.tsc.tsrbd.business.domain.rule.context.BatchRuleContext;

public class IRuleModal implements RuleModal {

    @Override
    public void batchCallRuleEngine(BatchRuleContext context) {
        DynamicObject config = context.getAutoRulesConfig();
        Recorder.record("rules", "buNumber", context.getBuNumber(),
                "config", config == null ? null : config.getString("number"),
                "inputs", context.getInputParamList() == null ? 0 : context.getInputParamList().size());
        context.execute(new ArrayList<>());
    }
}
