/*
 * Scores the basic information part of a resume by running one handler per config row and summing
 * their weights. integrityResume puts the first resume row, and then each config in turn, into a
 * shared parameter map. It looks up a handler by the config's modular value, and each handler adds
 * its weight to the running total kept under sum_result in that map. Base info, contact info and
 * self evaluation use the inherited calculations. Job intention counts the filled fields and maps
 * that count to a fixed weight.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.integrity.weight;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.AbstractResumeWeight;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;

/**
 * 计算简历权重：基本信息模板简历的数据完整度 对外提供的实现类
 */
public class IResumeWeight extends AbstractResumeWeight {

    /**
     * Key: 求职意向已填写的字段数（最多3个）
     * Value: 权重
     */
    private static final Map<Integer, Integer> JOB_INTENTION = Maps.newHashMapWithExpectedSize(3);

    /**
     * Key: 配置字段 modular baseInfo、contactInfo、jobIntention、selfEvaluation
     * Value: 根据Key，调用简历解析相关数据完整度方法
     */
    private static final Map<String, Consumer<Map<String, Object>>> RESUME_METHOD = Maps.newHashMapWithExpectedSize(3);

    /**
     * Both maps are static, so each new instance puts the same job intention weights again and
     * rebinds the four handlers to itself.
     */
    public IResumeWeight() {
        JOB_INTENTION.put(0, 0);
        JOB_INTENTION.put(1, 5);
        JOB_INTENTION.put(2, 10);
        JOB_INTENTION.put(3, 15);

        RESUME_METHOD.put("baseInfo", this::calculateBaseInfoIntegrity);
        RESUME_METHOD.put("contactInfo", this::calculateContactInfoIntegrity);
        RESUME_METHOD.put("jobIntention", this::calculateJobIntentionIntegrity);
        RESUME_METHOD.put("selfEvaluation", this::calculateSelfEvaluationIntegrity);
    }

    private static final String FIELD_RESUME = "resume";
    private static final String FIELD_CONFIG = "config";
    private static final String SUM_RESULT = "sum_result";


    @Override
    public int integrityResume(DynamicObjectCollection collection, List<DynamicObject> configList) {
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(2);
        // The first row is read before the null check, so an empty collection fails even when
        // configList is null.
        param.put(FIELD_RESUME, collection.get(0));
        if (configList == null) {
            return 0;
        }
        for (DynamicObject config : configList) {
            String modular = config.getString(MODULAR);
            param.put(FIELD_CONFIG, config);
            // A modular value without a handler yields null here, and the call throws
            // NullPointerException.
            RESUME_METHOD.get(modular).accept(param);
        }
        // Stays 0 when configList is empty.
        return (int) param.getOrDefault(SUM_RESULT, 0);
    }
    private void calculateBaseInfoIntegrity(Map<String, Object> param) {
        DynamicObject resume = (DynamicObject) param.get(FIELD_RESUME);
        DynamicObject config = (DynamicObject) param.get(FIELD_CONFIG);
        int weight = calculateIntegrityAllRequired(resume, config);
        int oldWeight = (int) param.getOrDefault(SUM_RESULT, 0);
        param.put(SUM_RESULT, weight + oldWeight);
    }

    private void calculateContactInfoIntegrity(Map<String, Object> param) {
        DynamicObject resume = (DynamicObject) param.get(FIELD_RESUME);
        DynamicObject config = (DynamicObject) param.get(FIELD_CONFIG);
        int weight = calculateIntegrityAnyProperties(resume, config);
        int oldWeight = (int) param.getOrDefault(SUM_RESULT, 0);
        param.put(SUM_RESULT, weight + oldWeight);
    }

    private void calculateJobIntentionIntegrity(Map<String, Object> param) {
        DynamicObject resume = (DynamicObject) param.get(FIELD_RESUME);
        DynamicObject config = (DynamicObject) param.get(FIELD_CONFIG);
        String[] fields = getFields(config);
        List<String> notEmptyList = Lists.newArrayListWithCapacity(fields.length);
        for (String field : fields) {
            if (!ResumeDyUtil.isEmpty(resume.get(field))) {
                notEmptyList.add(field);
            }
            // Stopping at three keeps the count within the keys of JOB_INTENTION.
            if (notEmptyList.size() == 3){
                break;
            }
        }
        // For example, with fields a, b, c and d where only a and c are filled, the count is 2 and
        // the weight is 10.
        int weight = JOB_INTENTION.get(notEmptyList.size());
        int oldWeight = (int) param.getOrDefault(SUM_RESULT, 0);
        param.put(SUM_RESULT, weight + oldWeight);
    }

    private void calculateSelfEvaluationIntegrity(Map<String, Object> param) {
        DynamicObject resume = (DynamicObject) param.get(FIELD_RESUME);
        DynamicObject config = (DynamicObject) param.get(FIELD_CONFIG);
        int weight = calculateIntegrityAnyProperties(resume, config);
        int oldWeight = (int) param.getOrDefault(SUM_RESULT, 0);
        param.put(SUM_RESULT, weight + oldWeight);
    }




}
