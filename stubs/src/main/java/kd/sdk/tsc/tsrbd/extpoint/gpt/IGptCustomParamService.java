/* Stand-in for kd.sdk.tsc.tsrbd.extpoint.gpt.IGptCustomParamService of SDK: extension point customising the GPT prompt parameters. */
package kd.sdk.tsc.tsrbd.extpoint.gpt;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IGptCustomParamService {

    long setCustomGptId(DynamicObject dynamicObject);

    void addOrUpdateCustomParam(long gptId, Map<String, String> param, DynamicObject dynamicObject);

    void setCustomPositionJdTitle(Map<String, String> titleMap);
}
