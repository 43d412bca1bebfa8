/*
 * Reports whether an AI feature switch is on. It loads the business config record "aiconfigflex",
 * parses its "data" string as JSON into a map of feature keys to booleans, and looks up the given
 * key, for which the public constants serve. A missing record, blank data, an absent key or any
 * parse or type error all give false, so features default to off.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigUtils;

public class AiConfigHelper {
    private static final Log LOG = LogFactory.getLog(AiConfigHelper.class);

    /**
     * 邮件内容助理
     */
    public static final String INTERVIEWER_AI_MAIL = "intervieweraiemail";

    /**
     * 问题生成助理
     */
    public static final String INTERVIEWER_AI_QUESTION = "intervieweraiquestion";

    /**
     * 简历智能评估
     */
    public static final String INTERVIEWER_AI_RESUME = "interviewerairesume";

    /**
     * AI配置业务标识
     */
    private static final String AI_CONFIG_FLEX = "aiconfigflex";

    /**
     * 岗位开关
     */
    public static final String POSITION_JD = "positionjd";

    /**
     * Eagerly created singleton; the class keeps no other state.
     */
    private static final AiConfigHelper AI_CONFIG_HELPER = new AiConfigHelper();

    private AiConfigHelper() {
    }

    public static AiConfigHelper getInstance(){
        return AI_CONFIG_HELPER;
    }

    public boolean getIfOpen(String key) {
        // A fresh BizConfigUtils and query on every call, so the result is not cached and follows
        // the current config.
        BizConfigUtils bizConfigUtils = new BizConfigUtils();
        DynamicObject dynamicObject = bizConfigUtils.queryBusinessData(AI_CONFIG_FLEX);
        if (null == dynamicObject) {
            return false;
        }
        String dataStr = dynamicObject.getString("data");
        if (HRStringUtils.isBlank(dataStr)) {
            return false;
        }
        try {
            Map<String, Boolean> map = SerializationUtils.fromJsonString(dataStr, HashMap.class);
            // The null check prevents unboxing a missing key: with data {"positionjd":true}, key
            // "positionjd" gives true and "intervieweraiemail" gives false.
            return map.get(key) != null && map.get(key);
        } catch (Exception e) {
            LOG.error("ai config error ", e);
            return false;
        }
    }
}
