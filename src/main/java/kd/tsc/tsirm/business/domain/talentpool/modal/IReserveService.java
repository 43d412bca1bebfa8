/*
 * Reserves a standard resume into talent pools, either the pools passed in or those picked by the
 * rule engine. For rule-based reservation it expands the resume and its entry collections into
 * every combination, one parameter map per combination, runs the engine once per strategy number
 * in buNumberList, merges the pools found without repeats, and falls back to the pool numbered
 * DEFAULT_POOL_NUMBER when nothing matches. Every path ends in the parent's saveReserveRecord.
 */
package kd.tsc.tsirm.business.domain.talentpool.modal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tsc.tsirm.business.domain.stdrsm.rule.StdRsmBatchRuleContext;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.enums.AddResumeEntryEnum;
import kd.tsc.tsrbd.business.domain.rule.RuleModal;
import kd.tsc.tsrbd.business.domain.rule.modal.IRuleModal;

/**
 * 储备后台服务
 *
 */
public class IReserveService extends AbstractReserveService {
    /**
     * 默认的人才库编码
     */
    public static final String DEFAULT_POOL_NUMBER= "1010_S";

    /**
     * 创建单位
     */
    private static final String CREATE_ORG = "createorg.number";

    /**
     * 人才库集团
     */
    private static final String TALENT_POOL_ORG = "org.number";

    /**
     * 邮件渠道
     */
    private static final String EMAIL_SOURCE = "emailsource.number";

    @Override
    public void reserveTalentPool(Map<String, DynamicObjectCollection> resumes, final DynamicObject[] dbPoolDys) {
        // The map must hold a non-empty collection under "tsirm_stdrsm"; only its first element is
        // reserved.
        DynamicObject resume = resumes.get("tsirm_stdrsm").get(0);

        //若是静态预留则传入了人才库
        if(HRArrayUtils.isEmpty(dbPoolDys)) {
            //调用规则引擎
            StdRsmBatchRuleContext batchRuleContext = new StdRsmBatchRuleContext();
            //批量调用规则引擎获取人才库结果
            List<DynamicObject> talentPoolResult = Lists.newArrayListWithCapacity(16);
            // With an empty buNumberList the loop does nothing and the resume goes to the default
            // pool. One context is reused, so each pass overwrites the config, strategy number and
            // inputs before calling the engine.
            for (String buNumber: buNumberList) {
                //填充上下文依赖
                batchRuleContext.setAutoRulesConfig(ruleConfigDy);
                batchRuleContext.setBuNumber(buNumber);
                //填充规则引擎入参
                List<Map<String, Object>> engineParam = buildRuleEngineParam(resumes);
                batchRuleContext.setInputParamList(engineParam);
                //调用规则获得人才库结果
                RuleModal ruleModal = new IRuleModal();
                ruleModal.batchCallRuleEngine(batchRuleContext);
                //符合要求的人才库
                List<DynamicObject> addTalentPoolList = batchRuleContext.getTalentPoolResult();
                // Merges by pool id, so a pool matched by several strategies is saved once.
                this.addTalentPoolDy(talentPoolResult, addTalentPoolList);
            }

            //没有符合规则要求的数据则入默认库
            if (talentPoolResult.isEmpty()) {
                QFilter filter=new QFilter("number","in",DEFAULT_POOL_NUMBER);
                DynamicObject[] defaultTallentPool=TalentPoolMgtHelper.queryTalentPool(filter);
                this.saveReserveRecord(resume, defaultTallentPool);
            }else {
                //保存预留记录
                this.saveReserveRecord(resume, talentPoolResult.toArray(new DynamicObject[0]));
            }
        }else {
            // Static reservation: the given pools are saved as they are, without the rule engine
            // or the default fallback.
            this.saveReserveRecord(resume, dbPoolDys);
        }
    }

    /**
     * 构建规则引擎的入参
     * @param resumes
     * @return
     */
    public List<Map<String, Object>> buildRuleEngineParam(final Map<String, DynamicObjectCollection> resumes) {
        //简历对象不会为空
        DynamicObject resume = resumes.get("tsirm_stdrsm").get(0);
        //获取总的笛卡尔乘积
        int total = getTotalParam(resumes);
        //返回的参数
        List<Map<String, Object>> result = fillResume(resume, total);
        //填充其他的简历尾表信息
        fillResumeEntry(resumes, total, result);
        return result;
    }

    /**
     * 填充简历尾标的数据
     * @param resumes resumes集合
     * @param total   笛卡尔乘积
     * @param result  结果列表
     */
    private void fillResumeEntry(Map<String, DynamicObjectCollection> resumes, int total, List<Map<String, Object>> result) {
        // block is the number of consecutive rows sharing one value at the current level; it
        // starts at total and is divided by each collection's size. Example: total 6, entries A (2
        // rows) then B (3 rows): for A step is 3, rows 0-2 get A0 and 3-5 get A1; block becomes 3,
        // so for B step is 1 and rows 0,3 get B0, rows 1,4 get B1, rows 2,5 get B2, giving all six
        // pairs once.
        int block = total;
        for (Map.Entry<String, DynamicObjectCollection> entry : resumes.entrySet()) {
            //获取具体的实体Number
            String key = entry.getKey();
            //具体简历尾表的集合
            DynamicObjectCollection collection = entry.getValue();

            // The main resume is already in every map from fillResume, and null or empty entries
            // were left out of total, so skipping them keeps block consistent with total.
            if(key.equals("tsirm_stdrsm") || Objects.isNull(collection) || collection.isEmpty()) {
                continue;
            }

            //重复间隔
            int size = collection.size();
            int step = block / size;
            for (int i = 0; i < size; i++) {
                int low = i * step;
                int high = (i + 1) * step;
                for (int j = 0; j < total; j++) {
                    // j % block repeats the pattern every block rows, so each value of this entry
                    // is paired with every combination of the entries handled before it.
                    if(j % block >= low && j % block < high) {
                        String resumeValue = AddResumeEntryEnum.getValue(key);
                        // Keys with no mapped name in AddResumeEntryEnum still shrink block but
                        // write nothing into the maps.
                        if(!StringUtils.isEmpty(resumeValue)) {
                            result.get(j).put(AddResumeEntryEnum.getValue(key), collection.get(i));
                        }
                    }
                }
            }
            block = step;
        }
    }

    /**
     * 填充简历主表的大小，返回一个长度为total的列表
     * @param resume 简历对象
     * @param total  简历笛卡尔乘积
     * @return 返回一个长度为total的列表
     */
    private List<Map<String, Object>> fillResume(DynamicObject resume, int total) {
        // Each of the total maps starts with only the main resume; fillResumeEntry then adds one
        // entry object per mapped key.
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(total);
        for (int i = 0; i < total; i++) {
            Map<String, Object> rsmMap= Maps.newHashMapWithExpectedSize(16);
            rsmMap.put(AddResumeEntryEnum.KEY_STD_RSM.getValue(), resume);
            result.add(rsmMap);
        }
        return result;
    }

    /**
     * 获取笛卡尔的乘积
     * @param resumes
     * @return
     */
    private int getTotalParam(Map<String, DynamicObjectCollection> resumes) {
        // Null or empty collections are skipped so they do not zero the product; the main resume
        // collection is multiplied in as well.
        int total = 1;
        for (Map.Entry<String, DynamicObjectCollection> entry : resumes.entrySet()) {
            //具体简历尾表的集合
            DynamicObjectCollection collection = entry.getValue();
            if(Objects.nonNull(collection) && !collection.isEmpty()) {
                total *= collection.size();
            }
        }
        return total;
    }
}
