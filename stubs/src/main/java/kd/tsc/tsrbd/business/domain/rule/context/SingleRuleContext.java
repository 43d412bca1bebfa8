/* Stand-in for kd.tsc.tsrbd.business.domain.rule.context.SingleRuleContext of tsrbd: a rule engine call for one input; keeps the engine's scene result. */
package kd.tsc.tsrbd.business.domain.rule.context;

import kd.hr.hbp.common.model.ruleengine.SceneResult;

public abstract class SingleRuleContext extends RuleContext {

    private SceneResult sceneResult;

    protected SceneResult getSceneResult() {
        return sceneResult;
    }
}
