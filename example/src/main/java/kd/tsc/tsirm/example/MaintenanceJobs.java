package kd.tsc.tsirm.example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.sdk.tsc.tsrbd.extpoint.gpt.IGptCustomParamService;
import kd.sdk.tsc.tsrbd.extpoint.message.IMessageCustomParamService;
import kd.tsc.tsirm.business.domain.genedatautil.DataGenerateTask;
import kd.tsc.tsirm.business.domain.genedatautil.UpgradeHistoryDataTask;
import kd.tsc.tsirm.business.domain.genedatautil.UpgradeStdRsmTalentPoolTask;
import kd.tsc.tsirm.business.domain.genedatautil.UpgradeStdRsmTask;
import kd.tsc.tsrbd.business.domain.message.MessageParamService;

/** The start's jobs of section "Maintenance and extension points" (domain/genedatautil, demo). */
final class MaintenanceJobs {

    /** The data centre the data generator is meant for (DataGenerateTask runs in no other). */
    static final String GENERATOR_ACCOUNT = "1743651961875466240";

    private MaintenanceJobs() {
    }

    /**
     * upgrade-jobs: the scheduler runs the three upgrade tasks, one after the other (the standard
     * resume task on at most {@code number} resumes).
     */
    static Object upgradeJobs(int number) {
        Map<String, Object> params = new HashMap<>();
        params.put("number", number);
        new UpgradeHistoryDataTask().execute(RequestContext.get(), new HashMap<>());
        new UpgradeStdRsmTalentPoolTask().execute(RequestContext.get(), new HashMap<>());
        new UpgradeStdRsmTask().execute(RequestContext.get(), params);
        return "UpgradeHistoryDataTask, UpgradeStdRsmTalentPoolTask, UpgradeStdRsmTask";
    }

    /**
     * generate-data-job: the scheduler runs the data generator in its data centre, first for positions
     * ({@code number} of them, in two jobs), then for candidates of the given positions.
     */
    static Object generateDataJob(int number, List<Long> positionIds) {
        RequestContext.get().setAccountId(GENERATOR_ACCOUNT);
        String positions = positionIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        new DataGenerateTask().execute(RequestContext.get(), generatorParams("tsirm_position", number, positions));
        new DataGenerateTask().execute(RequestContext.get(), generatorParams("tsirm_appfile_viewm", number, positions));
        return "DataGenerateTask: tsirm_position, tsirm_appfile_viewm";
    }

    static Map<String, Object> generatorParams(String entityKey, int number, String positions) {
        Map<String, Object> params = new HashMap<>();
        params.put("number", number);
        params.put("jobCount", 2);
        params.put("entityKey", entityKey);
        params.put("positionStr", positions);
        return params;
    }

    /**
     * sdk-demo: the recruitment base app asks its extension points as it does when it writes a
     * position's JD with GPT (for each position) and when it fills a message's parameters (a
     * message from an interview and its preview); the demo implementations answer.
     */
    static Object sdkDemo(List<Long> positionIds) {
        HRPluginProxy<IGptCustomParamService> gpt = HRPlugInProxyFactory.create(null, IGptCustomParamService.class,
                "kd.sdk.tsc.tsrbd.extpoint.gpt.IGptCustomParamService", null);
        Map<String, Object> result = new LinkedHashMap<>();
        Map<Long, Object> prompts = new LinkedHashMap<>();
        for (Long positionId : positionIds) {
            DynamicObject position = new HRBaseServiceHelper("tsirm_position").loadSingle(positionId);
            long gptId = gpt.callReplaceIfPresent(service -> service.setCustomGptId(position)).get(0);
            Map<String, String> param = new LinkedHashMap<>();
            param.put("positionname", position.getString("name"));
            gpt.callReplaceIfPresent(service -> {
                service.addOrUpdateCustomParam(gptId, param, position);
                return null;
            });
            Map<String, Object> prompt = new LinkedHashMap<>();
            prompt.put("gptId", gptId);
            prompt.put("param", param);
            prompts.put(positionId, prompt);
        }
        result.put("gpt", prompts);
        Map<String, String> titles = new LinkedHashMap<>();
        gpt.callReplaceIfPresent(service -> {
            service.setCustomPositionJdTitle(titles);
            return null;
        });
        result.put("jdTitles", titles);

        HRPluginProxy<IMessageCustomParamService> message = HRPlugInProxyFactory.create(null,
                IMessageCustomParamService.class, "kd.sdk.tsc.tsrbd.extpoint.message.IMessageCustomParamService", null);
        CustomMessageParamBo sent = messageParams(positionIds);
        message.callReplaceIfPresent(service -> {
            service.setMessageCustomParam(sent);
            return null;
        });
        MessageParamService.getInstance().setCustomParam(sent);
        CustomMessageParamBo preview = messageParams(positionIds);
        message.callReplaceIfPresent(service -> {
            service.setMessageCustomParamForPreview(preview);
            return null;
        });
        result.put("message", sent.getParam());
        result.put("preview", preview.getParam());
        return result;
    }

    /** A message's parameter rows, one per business object, from an interview ("2"). */
    private static CustomMessageParamBo messageParams(List<Long> businessIds) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Long businessId : businessIds) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("businessId", businessId);
            rows.add(row);
        }
        return new CustomMessageParamBo(0L, rows, "2");
    }
}
