/*
 * Collects the talent pools chosen by rule-engine scenes for a batch of resumes.
 * buildBizSceneResult turns each raw response map into a SceneResult and stores it. afterExecute
 * then reads every stored scene and takes the matched rule results or, when none matched, each
 * policy's default results. It merges the pools found under the pool key into one list without
 * repeating ids.
 */
package kd.tsc.tsirm.business.domain.stdrsm.rule;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.tsc.tsrbd.business.domain.rule.context.BatchRuleContext;

public class StdRsmBatchRuleContext extends BatchRuleContext {
    private static final String DEFAULT_POOL_KEY = "pool";
    private final List<SceneResult> sceneResults = Lists.newArrayListWithCapacity(16);
    private final List<DynamicObject> talentPoolResult = Lists.newArrayListWithCapacity(16);

    @Override
    protected void afterExecute() {
        for (SceneResult sceneResult : sceneResults) {
            List<PolicyResult> results = sceneResult.getPolicyResults();
            List<RuleResult> ruleResult = getRuleResult(results);
            // With no matched rule, each policy's default result map stands in; when there are no
            // policies the list is empty and nothing is added.
            if (ruleResult.isEmpty()) {
                List<Map<String, Object>> list = results.stream().map(PolicyResult::getDefaultResults).collect(Collectors.toList());
                if (!list.isEmpty()) {
                    addRuleMatchTalentPoolNumber(list);
                }
                continue;
            }
            List<Map<String, Object>> matchResults = getMatchResults(ruleResult);
            if (!matchResults.isEmpty()) {
                addRuleMatchTalentPoolNumber(matchResults);
            }
        }
    }


    @Override
    protected void buildBizSceneResult(List<Map<String, Object>> map) {
        for (Map<String, Object> ruleMap : map) {
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(ruleMap);
            sceneResults.add(sceneResult);
        }
    }

    /**
     * Each incoming pool is compared by id only with pools already stored, so the first non-empty
     * batch is added as it comes, repeats included, and later batches add only unseen ids.
     */
    private void addRuleMatchTalentPoolNumber(List<Map<String, Object>> matchResults) {
        List<DynamicObject> talentPoolDyList = (List) analysisMatchResults(matchResults, DEFAULT_POOL_KEY);
        //有些时候返回的数据可能有相同参数，需要去重
        if (talentPoolResult.isEmpty()) {
            talentPoolResult.addAll(talentPoolDyList);
        } else {
            for (DynamicObject matchDy : talentPoolDyList) {
                Optional<DynamicObject> optional = talentPoolResult.stream().filter(dy -> dy.getLong("id") == matchDy.getLong("id")).findFirst();
                if (optional.isPresent()) {
                    continue;
                }
                talentPoolResult.add(matchDy);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the accumulated pools.
     */
    public List<DynamicObject> getTalentPoolResult() {
        return talentPoolResult;
    }
}
