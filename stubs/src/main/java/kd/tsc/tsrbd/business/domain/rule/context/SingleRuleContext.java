/*
 * Stand-in for kd.tsc.tsrbd.business.domain.rule.context.SingleRuleContext of tsrbd: a rule engine call for one
 * input. No engine runs here, so there is no scene result (null).
 */
package kd.tsc.tsrbd.business.domain.rule.context;

import kd.hr.hbp.common.model.ruleengine.SceneResult;

public abstract class SingleRuleContext extends RuleContext {

    protected SceneResult getSceneResult() {
        return null;
    }
}
