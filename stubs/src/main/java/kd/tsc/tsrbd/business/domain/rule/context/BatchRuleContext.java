/* Stand-in for kd.tsc.tsrbd.business.domain.rule.context.BatchRuleContext of tsrbd: a rule engine call for a list of inputs; keeps what is set on it. */
package kd.tsc.tsrbd.business.domain.rule.context;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class BatchRuleContext extends RuleContext {

    private DynamicObject autoRulesConfig;
    private String buNumber;
    private List<Map<String, Object>> inputParamList;

    public DynamicObject getAutoRulesConfig() {
        return autoRulesConfig;
    }

    public void setAutoRulesConfig(DynamicObject autoRulesConfig) {
        this.autoRulesConfig = autoRulesConfig;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public List<Map<String, Object>> getInputParamList() {
        return inputParamList;
    }

    public void setInputParamList(List<Map<String, Object>> inputParamList) {
        this.inputParamList = inputParamList;
    }

    /** Takes the engine's answer (one map per scene result), then runs {@link #afterExecute()}. */
    public void execute(List<Map<String, Object>> sceneResults) {
        buildBizSceneResult(sceneResults);
        afterExecute();
    }

    protected abstract void buildBizSceneResult(List<Map<String, Object>> sceneResults);
}
