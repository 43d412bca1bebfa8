/*
 * Implements the GPT custom-parameter extension point with fixed values: a zero GPT id, one extra
 * template variable, and two job-description title labels.
 */
package kd.tsc.tsirm.business.demo;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.tsc.tsrbd.extpoint.gpt.IGptCustomParamService;

public class GptCustomParamServiceImpl implements IGptCustomParamService {

    @Override
    public long setCustomGptId(DynamicObject dynamicObject) {
        // Returns 0 for every input; the dynamic object argument is not read.
        return 0;
    }

    @Override
    public void addOrUpdateCustomParam(long gptId, Map<String, String> param, DynamicObject dynamicObject) {
        // Writes into the caller's map, so an existing var009 value is replaced.
        param.put("var009", "测试");
    }

    @Override
    public void setCustomPositionJdTitle(Map<String, String> titleMap) {
        // Each label is concatenated with a newline char, so the title text is followed by a line
        // break.
        titleMap.put("jobduty", "工作职责1：" + '\n');
        titleMap.put("jobrequire", "任职要求1:" + '\n');
    }
}
