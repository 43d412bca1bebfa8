package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.stubs.store.DataStore;
import kd.tsc.tsirm.business.demo.MessageCustomParamImpl;
import kd.tsc.tsirm.business.domain.genedatautil.DataGenerateTask;

class MaintenanceJobsTest extends JobTestSupport {

    @Test
    void upgradeTasksFillOldRowsAndDisableTheirSchedules() throws Exception {
        Map<String, Object> out = run("upgrade-jobs", "100");
        // UpgradeHistoryDataTask: the arranger of the interview, through raw SQL over t_tsirm_argintv
        assertEquals(1001L, (Long) after(out, "tsirm_appfiletask", 80701L, "interviewarranger"));
        assertEquals(80001L, (Long) after(out, "tsirm_appfiletask", 80702L, "interviewarranger"));
        assertTrue(((List<Map<String, Object>>) at(out, "rows.changed.tsirm_appfiletask")).stream()
                .noneMatch(r -> Long.valueOf(80703L).equals(r.get("id"))), "a task with an arranger keeps it");
        // UpgradeStdRsmTalentPoolTask: the job org of positions, the talent pools of reserved resumes
        assertEquals(100L, (Long) after(out, "tsirm_position", 80201L, "joborg"));
        List<Map<String, Object>> pools = after(out, "tsirm_stdrsm", 80044L, "talentpool");
        assertNotNull(pools);
        assertEquals(java.util.Arrays.asList(80811L, 80812L),
                pools.stream().map(p -> p.get("fbasedataid")).collect(Collectors.toList()));
        assertTrue(((List<Map<String, Object>>) at(out, "rows.changed.tsirm_stdrsm")).stream()
                .noneMatch(r -> Long.valueOf(80043L).equals(r.get("id")) && r.get("talentpool") != null),
                "a pool the resume is in already is not added again");
        // UpgradeStdRsmTask: status enabled, account bound again, licence refused
        assertEquals("A", after(out, "tsirm_stdrsm", 80044L, "status"));
        assertEquals("No licence available.", after(out, "tsirm_operationmanage", 80083L, "failreason"));
        List<Map<String, Object>> scheduler = at(out, "recorded.scheduler");
        for (String task : new String[] {"UpgradeHistoryDataTask", "UpgradeStdRsmTalentPoolTask"}) {
            assertTrue(scheduler.stream().anyMatch(r -> (task + "_schedule").equals(r.get("schedule"))), task);
            assertTrue(scheduler.stream().anyMatch(r -> (task + "_job").equals(r.get("job"))), task);
        }
    }

    @Test
    void generatorMakesPositionsAndCandidatesInItsDataCentre() throws Exception {
        Map<String, Object> out = run("generate-data-job", "2", "80201", "80202");
        List<Map<String, Object>> positions = at(out, "rows.added.tsirm_position");
        assertEquals(2, positions.size());
        assertTrue(String.valueOf(positions.get(0).get("name")).contains("工具生成"));
        for (Map<String, Object> position : positions) {
            assertNotNull(row(out, "rows.added.tsirm_positionmanage", "position", position.get("id")));
        }
        List<Map<String, Object>> cvs = at(out, "rows.added.tsirm_empcv");
        assertEquals(2, cvs.size());
        assertEquals("A", cvs.get(0).get("rsmpubscope"));
        assertEquals(2, ((List<?>) at(out, "rows.added.tsirm_appfilemdl")).size());
        List<Map<String, Object>> resumes = at(out, "rows.added.tsirm_rsm");
        assertEquals(2, resumes.size());
        for (Map<String, Object> resume : resumes) {
            assertNotNull(row(out, "rows.added.tsirm_stdrsm", "id", resume.get("stdrsm")));
        }
    }

    @Test
    void generatorDoesNothingInAnotherDataCentre() throws Exception {
        load();
        RequestContext.get().setAccountId("kd-demo");
        DataStore.get().markBaseline();
        new DataGenerateTask().execute(RequestContext.get(), MaintenanceJobs.generatorParams("tsirm_position", 2, "80201"));
        assertTrue(((Map<?, ?>) DataStore.get().changes().get("added")).isEmpty());
    }

    @Test
    void demoExtensionsFillGptAndMessageParameters() throws Exception {
        Map<String, Object> out = run("sdk-demo", "80201", "80202");
        assertEquals("测试", at(out, "result.gpt.80201.param.var009"));
        assertEquals("前端开发工程师", at(out, "result.gpt.80201.param.positionname"));
        assertEquals("工作职责1：\n", at(out, "result.jdTitles.jobduty"));
        assertTrue(String.valueOf((Object) at(out, "result.message.1.customfield")).contains("href"));
        assertEquals("https://www.baidu.com>", at(out, "result.preview.0.customfieldsms"));
        assertEquals(2L, (Long) at(out, "recorded.messages.0.rows"));
    }

    @Test
    void messageParametersAreLeftAloneForOtherSources() {
        List<Map<String, Object>> rows = new ArrayList<>(Collections.singletonList(new HashMap<>()));
        new MessageCustomParamImpl().setMessageCustomParam(new CustomMessageParamBo(1L, rows, "1"));
        assertNull(rows.get(0).get("customfield"));
    }
}
