/*
 * Calls remote position-portrait services through TscDispatchServiceHelper.invokeBizServiceByMap:
 * it generates tags from recruitment requirements, reads a stored portrait, saves a portrait and
 * queries the tag library. Each method builds a map body, names one service ("getJDTag",
 * "queryJDPortrait", "saveJDPortrait" or "queryTag") and reads one field from the JSON reply. One
 * instance is kept in a static field and handed out by getInstance. It holds no other state.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbd.business.domain.common.service.TscDispatchServiceHelper;

/**
 * @Description 标签服务静态工具类
 */
public class PositionLabelServiceHelper {

    private PositionLabelServiceHelper() {
    }

    /**
     * Created once, when the class loads. Every getInstance call returns this same object.
     */
    private static PositionLabelServiceHelper positionRuleServiceHelper = new PositionLabelServiceHelper();

    public static PositionLabelServiceHelper getInstance() {
        return positionRuleServiceHelper;
    }

    private static final Log logger = LogFactory.getLog(PositionLabelServiceHelper.class);

    /**
     * 根据招聘要求生成岗位画像标签
     *
     * @param inputParam
     * @return
     */
    public JSONObject getLabelByPositionInfo(String inputParam) {
        Map<String, Object> body = new HashMap<>(1);
        // The input string is parsed into a JSON object and sent under "data". A string that is
        // not a JSON object fails while parsing.
        body.put("data", JSONObject.parseObject(inputParam));
        JSONObject resultJson = TscDispatchServiceHelper.invokeBizServiceByMap("getJDTag", body);
        if (null == resultJson) {
            return null;
        }
        JSONObject json = resultJson.getJSONObject("result");
        // Returns null when the reply has no result, an empty result, or no complete_tag entry.
        if (json == null || json.isEmpty() || json.get("complete_tag") == null) {
            return null;
        }
        JSONObject tag = resultJson.getJSONObject("result").getJSONObject("complete_tag");
        return tag;
    }

    /**
     * 根据岗位id查询岗位画像
     *
     * @param positionId
     * @return
     */
    public JSONObject getLabelByPositionId(Long positionId) {
        Map<String, Object> body = new HashMap<>(1);
        body.put("portrait_id", positionId);
        JSONObject resultJson = TscDispatchServiceHelper.invokeBizServiceByMap("queryJDPortrait", body);
        // Only a statusCode of "1000" returns the portrait data. Any other code, or no reply at
        // all, gives an empty JSONObject rather than null.
        if (resultJson != null && "1000".equals(resultJson.getString("statusCode"))) {
            return resultJson.getJSONObject("data");
        }
        return new JSONObject();
    }

    /**
     * 根据招聘信息生成岗位画像并且保存至AI系统
     *
     * @param positionId
     * @param inputParam
     * @param isGetTag
     * @return
     */
    public String savePositionLabelToAi(Long positionId, String inputParam, Boolean isGetTag) {
        Map<String, Object> body = new HashMap<>(3);
        body.put("portrait_id", positionId);
        // The flag is passed through unchanged as is_get_tag.
        body.put("is_get_tag", isGetTag);
        body.put("data", JSONObject.parseObject(inputParam));
        try {
            JSONObject resultJson = TscDispatchServiceHelper.invokeBizServiceByMap("saveJDPortrait", body);
            // The status code is returned as a string. Any exception raised by the call or while
            // reading statusCode is logged, and "-10000" is returned in its place.
            String statusCode = resultJson.get("statusCode").toString();
            return statusCode;
        } catch (Exception ex) {
            logger.error("PositionLabelAPI.savePositionLabelToAi exception", ex);
            return "-10000";
        }
    }

    /**
     * 获取画像标签库枚举
     *
     * @return
     */
    public JSONArray getLabelByPCode(String typeCode, String keyWord, String queryField, String title, Integer count, String jobThirdClass) {
        Map<String, Object> body = new HashMap<>(3);
        body.put("tag_type", typeCode);
        body.put("key_word", keyWord);
        Map<String, Object> params = new HashMap<>(4);
        params.put("query_field", queryField);
        params.put("title", title);
        params.put("count", count);
        params.put("job_third_class", jobThirdClass);
        // The query filters are nested under "params", while tag_type and key_word sit at the top
        // level of the body.
        body.put("params", params);
        JSON.toJSONString(body);
        JSONObject resultJson = TscDispatchServiceHelper.invokeBizServiceByMap("queryTag", body);
        // Returns the "data" array of the reply as it is.
        JSONArray data_tag = resultJson.getJSONArray("data");
        return data_tag;
    }
}
