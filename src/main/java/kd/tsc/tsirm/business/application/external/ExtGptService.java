/*
 * Wraps a remote prompt service for callers that need generated text, and checks whether the
 * current user holds the license group used for that feature. syncCall fills a default input when
 * the input is blank, invokes the remote syncCall and logs the elapsed milliseconds.
 * getSyncGPTResult builds on syncCall and reduces the returned map to one string. That string is
 * the llmValue of data on success, the deleted-configuration error code itself when the reply
 * carries it, or an empty string on the other failures it checks. The single shared instance holds
 * no mutable state.
 */
package kd.tsc.tsirm.business.application.external;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description GPT服务类
 */
public class ExtGptService {
    private static final Log LOG = LogFactory.getLog(ExtGptService.class);

    /**
     * Eager singleton handed out by getInstance; the private constructor keeps it the only
     * instance.
     */
    private static final ExtGptService EXT_GPT_SERVICE = new ExtGptService();

    private static final String GPT_DATA_KEY = "data";

    private static final String GPT_RESULT_KEY = "llmValue";

    private static final String ERROR_CODE = "errCode";

    // 错误码 配置已经被删除
    public static final String TIPS_DELETE_CODE = "ai.gai.10009";

    // GPT所有套餐包ID
    private static final Long GPT_GROUP_ID = 606L;
    
    private ExtGptService() {

    }

    public static ExtGptService getInstance() {
        return EXT_GPT_SERVICE;
    }

    /**
     * 同步GPT接口
     * @param gptId GPTID
     * @param input 输入内容
     * @param param 参数
     * @return map对象
     */
    public Map<String, Object> syncCall(long gptId,String input, Map<String, String> param){
        // 默认值
        if (HRStringUtils.isBlank(input)){
            // A blank input is replaced by a localized default prompt, so the remote call never
            // receives blank text.
            input = ResManager.loadKDString("生成", "ExtGptService_0", "tsc-tsrbd-business",new Object[0]);
        }

        long start = System.currentTimeMillis();
        // Arguments go positionally as gptId, input, param, and the reply is cast to a map without
        // checks.
        Map<String, Object> map = (Map<String, Object>) HRMServiceHelper.invokeBizService("ai", "gai", "GaiPromptService", "syncCall", new Object[] {gptId,input,param});
        LOG.info("ExtGptService invoke GPT cost  " + (System.currentTimeMillis() - start));
        return map;
    }

    /**
     * 获取GPT数据
     * @param gptId GPTID
     * @param input 输入内容
     * @param param 参数
     * @return 返回结果
     */

    public String getSyncGPTResult(long gptId, String input, Map<String, String> param) {
        LOG.info( String.format("ExtGptService getSyncGPTResult gpt  %d  input %s ,param %s,",
                gptId, input, JSONObject.toJSONString(param)));
        Map<String, Object> map = this.syncCall(gptId, input, param);
        // A null or empty reply gives an empty string, the same result as a failed status or
        // missing data.
        if (null == map || map.isEmpty()) {
            LOG.error(String.format("GPT result is empty by gpt ID %s and input %s", gptId, input));
            return "";
        }
        LOG.info(String.format("ExtGptService getSyncGPTResult gpt result %s", JSONObject.toJSONString(map)));

        Object errorCodeObj = map.get(ERROR_CODE);
        // Checked before status so that a deleted-configuration reply reaches the caller as the
        // code itself rather than as an empty string; callers can compare the result with
        // TIPS_DELETE_CODE.
        if (TIPS_DELETE_CODE.equals(errorCodeObj)) {
            return TIPS_DELETE_CODE;
        }

        Object statusObject = map.get("status");
        // Only a status of true passes; a missing or false status logs the whole reply and returns
        // an empty string.
        if (null == statusObject || !(Boolean) statusObject) {
            LOG.error(String.format("GPT result status is  empty by gpt ID %s and input %s and result is %s", gptId, input, SerializationUtils.toJsonString(map)));
            return "";
        }
        Object dataObject = map.get(GPT_DATA_KEY);
        if (null == dataObject) {
            LOG.error(String.format("GPT result data is error by gpt ID %s and input %s and result is %s", gptId, input, SerializationUtils.toJsonString(map)));
            return "";
        }
        // 重新序列化
        JSONObject dataJson = JSONObject.parseObject(JSONObject.toJSONString(dataObject));
        // The data value is written to JSON and parsed back into a JSONObject so llmValue can be
        // read whatever map type arrived; getString gives null if that key is absent.
        return dataJson.getString(GPT_RESULT_KEY);

    }

    /**
     * 判断当前用户是否获取GPT证书
     * @return true - 拥有证书  false - 没有证书
     */
    public Boolean isHaveGPTCert() {
        long userId = RequestContext.get().getCurrUserId();
        // The current request's user is checked against GPT_GROUP_ID as the license group, and a
        // null check result counts as no license.
        LicenseCheckResult licenseCheckResult =  LicenseServiceHelper.checkUserInGroup(userId, GPT_GROUP_ID);
        if (null == licenseCheckResult) {
            return false;
        }
        return licenseCheckResult.getHasLicense();
    }
}
