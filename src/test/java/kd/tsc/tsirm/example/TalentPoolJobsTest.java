package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.stubs.host.Recorder;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolMessageEntity;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.mq.consumer.StdRsmUpdateConsumer;

class TalentPoolJobsTest extends JobTestSupport {

    @Test
    void poolSaveReservesTheCandidatesInThePickedPool() throws Exception {
        Map<String, Object> out = run("pool-save", "70003", "70301", "70302");
        assertEquals(Arrays.asList(70201L, 70202L), values(rows(out, "rows.added.tsirm_reservere", "talentpool", 70003L), "stdrsm"));
        assertEquals("tsirm_talenttreelistf7", at(out, "recorded.forms.0.formId"));
        assertEquals("候选人储备成功。", at(out, "recorded.notifications.0.message"));
        assertEquals(2, ((Number) after(out, "tsirm_stdrsm", 70202L, "talentpoolnum")).intValue());
    }

    @Test
    void poolSaveGoesOnWithTheCandidatesInReachOrStopsOnADeletedOne() throws Exception {
        Map<String, Object> out = run("pool-save", "70003", "70301", "70303");
        assertEquals("tsirm_appfileopresult", at(out, "recorded.forms.0.formId"));
        assertEquals("共2位候选人发起储备到人才库的申请，1位有操作权限，1位无操作权限，是否继续执行有权限数据的操作？",
                at(out, "recorded.forms.0.customParams.title"));
        assertTrue(((String) at(out, "recorded.forms.0.customParams.errorMsg")).contains("周新人(RSM70303)"));
        assertEquals(Collections.singletonList(70201L), values(rows(out, "rows.added.tsirm_reservere", "talentpool", 70003L), "stdrsm"));

        out = run("pool-save", "70003", "70301", "70304");
        assertEquals("error", at(out, "recorded.notifications.0.level"));
        assertNull(at(out, "recorded.forms"));
        assertTrue(rows(out, "rows.added.tsirm_reservere", "talentpool", 70003L).isEmpty());
    }

    @Test
    void oneCandidateOutOfReachIsToldWhichRightsAreMissing() throws Exception {
        load();
        TalentPoolMessageEntity message = new TalentPoolMessageEntity();
        message.setCommonId(70204L);
        message.setCommonName("周新人");
        TalentPoolFallMessage result = CheckPermissionHelper.getInstance().checkPermission(
                new ArrayList<>(Collections.singletonList(70204L)), "储备到人才库", "savetalent",
                Collections.singletonList(message), null);
        assertFalse(result.getFlag());
        assertEquals("您没有\"查看候选人\"和\"储备到人才库\"的权限。", result.getTitleMsg());
    }

    @Test
    void restoreJobReservesTheCandidatesAndReportsToTheScheduler() throws Exception {
        Map<String, Object> out = run("pool-restore-job", "70003", "70201", "70202");
        assertEquals(Arrays.asList(70201L, 70202L), values(rows(out, "rows.added.tsirm_reservere", "talentpool", 70003L), "stdrsm"));
        assertEquals("[70003]", at(out, "recorded.scheduler.2.data.talentPoolIdList"));
        assertEquals("tsirm_stdrsm", at(out, "recorded.operations.0.variables.formId"));
    }

    @Test
    void removeJobDropsTheRecordsAndKeepsTheLeaverInTheLeaversPool() throws Exception {
        Map<String, Object> out = run("pool-remove-job", "70002", "70201", "70202");
        assertEquals(Arrays.asList(70101L, 70102L), values(rows(out, "rows.deleted.tsirm_reservere", "talentpool", 70002L), "id"));
        assertEquals(Collections.singletonList(70202L), values(rows(out, "rows.added.tsirm_reservere", "talentpool", 1050L), "stdrsm"));
        assertEquals("2", at(out, "recorded.scheduler.2.data.removeSize"));
        assertEquals("true", at(out, "recorded.scheduler.2.data.removetalent"));
    }

    @Test
    void transferMovesTheCandidatesAndRefusesAMoveFromTheWrongPool() throws Exception {
        Map<String, Object> out = run("pool-transfer", "70002", "70003", "70201", "70202");
        assertEquals(Arrays.asList(70101L, 70102L), values(rows(out, "rows.deleted.tsirm_reservere", "talentpool", 70002L), "id"));
        assertEquals(Arrays.asList(70201L, 70202L), values(rows(out, "rows.added.tsirm_reservere", "talentpool", 70003L), "stdrsm"));
        assertEquals("转库成功。", at(out, "recorded.notifications.0.message"));
        assertEquals("管理员将候选人陈人才从公共人才库-Java人才库转移到公共人才库-前端人才库。", at(out, "recorded.mq.0.message.oprtext"));

        out = run("pool-transfer", "70003", "70002", "70201", "70202");
        assertEquals("转库失败，数据已不存在或已删除。", at(out, "recorded.notifications.0.message"));
        assertTrue(rows(out, "rows.added.tsirm_reservere", "talentpool", 70002L).isEmpty());
    }

    @Test
    void poolMgtShowsThePoolsAndMovesAPoolWithItsSubPools() throws Exception {
        Map<String, Object> out = run("pool-mgt", "70001", "70003");
        List<Map<String, Object>> nodes = at(out, "result.tree.children.0.children");
        assertTrue(nodes.stream().anyMatch(n -> "70002".equals(n.get("id")) && "70001".equals(n.get("parentid"))));
        List<Object> f7 = at(out, "result.f7Pools");
        assertTrue(f7.contains(70001L) && f7.contains(70004L));
        assertFalse(f7.contains(70003L));
        assertEquals("“研发人才库”的下级所有人才库都将迁移到“前端人才库”。", at(out, "recorded.notifications.0.message"));
        assertEquals(70003L, (Long) after(out, "tsirm_talentpoolmgt", 70001L, "parent"));
        assertEquals(3L, ((Number) after(out, "tsirm_talentpoolmgt", 70002L, "level")).longValue());
        assertEquals("edit", at(out, "result.parentOperation"));
    }

    @Test
    void poolMgtSavesNothingWhenTheEditRefuses() throws Exception {
        Map<String, Object> out = run("pool-mgt", "70001", "70002");
        assertEquals("“上级人才库”不能是当前人才库的下级，请修改。", at(out, "result.refused"));
        assertTrue(rows(out, "rows.changed.tsirm_talentpoolmgt").isEmpty(), "no cycle under its own sub-pool");
    }

    @Test
    void poolEditAndAddChecksRefuseAWrongParentOrAName() throws Exception {
        load();
        DynamicObject self = TalentPoolMgtHelper.queryTalentPoolByFID(70001L);
        FormView edit = poolView(TalentPoolMgtHelper.talentPoolMgtServiceHelper.loadSingle(70001L));
        edit.getModel().setValue("parent", self);
        assertFalse(TalentPoolMgtHelper.getInstance().edit(edit, edit.getModel(), null));
        edit.getModel().setValue("parent", TalentPoolMgtHelper.queryTalentPoolByFID(70002L));
        assertFalse(TalentPoolMgtHelper.getInstance().edit(edit, edit.getModel(), null));
        FormView add = poolView(null);
        add.getModel().setValue("name", "Java人才库");
        add.getModel().setValue("parent", self);
        assertFalse(TalentPoolMgtHelper.getInstance().add(add, add.getModel()));
        assertEquals(Arrays.asList("“上级人才库”不能是当前人才库本身，请修改。", "“上级人才库”不能是当前人才库的下级，请修改。",
                "同一父级下的人才库名称不允许重复。"), values(Recorder.get("notifications"), "message"));
    }

    @Test
    void poolShareAddsAndRemovesSharers() throws Exception {
        Map<String, Object> out = run("pool-share", "70004", "70502", "70503");
        assertEquals("id not in [70501, 1001]", at(out, "result.userF7Filter"));
        assertEquals(Arrays.asList(70502L, 70503L), values(rows(out, "rows.added.tsirm_sharer", "talentpool", 70004L), "user"));
        assertEquals(Collections.singletonList(70401L), values(rows(out, "rows.deleted.tsirm_sharer", "talentpool", 70004L), "id"));
        assertEquals("孙共享;周共享;", at(out, "result.sharerColumn"));
    }

    @Test
    void poolOpRecordRecordsSecurityLevelsOfNewEditedAndDeletedPools() throws Exception {
        Map<String, Object> out = run("pool-oprecord", "70001", "70002", "70003");
        List<Object> records = ((List<Object>) at(out, "recorded.mq")).stream()
                .filter(m -> "tsirm_talentpoolmgt".equals(at(m, "message.bizentry"))).collect(Collectors.toList());
        assertEquals(Arrays.asList("tstpm_new", "tstpm_edit", "tstpm_del", "tstpm_del"), values(records, "message.opnumber"));
        assertEquals("“管理员”把人才库“研发人才库”的保密等级从“内部”调整为“秘密”", at(records.get(1), "message.oprtext"));
        assertEquals(70002L, (Long) at(records.get(3), "message.bizobj"));
        assertEquals(70012L, (Long) after(out, "tsirm_talentpoolmgt", 70001L, "seclevel"));
        assertEquals(2, ((List<?>) at(out, "rows.deleted.tsirm_talentpoolmgt")).size());
    }

    @Test
    void poolOverviewCountsFollowUpIntentionAndDeliveries() throws Exception {
        Map<String, Object> out = run("pool-overview");
        List<Object> followed = at(out, "result.followed");
        List<Object> intention = at(out, "result.jobIntention");
        List<Object> delivered = at(out, "result.delivered");
        assertTrue(followed.containsAll(Arrays.asList(70201L, 70202L)));
        assertTrue(intention.containsAll(Arrays.asList(70201L, 70202L)));
        assertTrue(delivered.contains(70201L) && !delivered.contains(70202L));
        assertTrue(Integer.parseInt(at(out, "result.resumetotalcount")) >= 2);
    }

    @Test
    void stdRsmUpdateMessageSetsTheJobStatusOrIsDiscarded() throws Exception {
        Map<String, Object> out = run("mq-stdrsm-update", "70201", "70202");
        assertEquals(70022L, (Long) after(out, "tsirm_stdrsm", 70201L, "jobstatus"));
        assertEquals(70022L, (Long) after(out, "tsirm_stdrsm", 70202L, "jobstatus"));
        assertEquals("ack", at(out, "recorded.mq.0.action"));

        new StdRsmUpdateConsumer().onMessage(new HashMap<>(), "m1", false, TalentPoolJobs.ACKER);
        List<String> settled = rows(Recorder.all(), "mq", "messageId", "m1").stream()
                .map(m -> m.get("action") + " " + m.get("messageId")).collect(Collectors.toList());
        assertEquals(Collections.singletonList("discard m1"), settled);
    }

    @Test
    void talentPoolMessageGivesPublicPoolsWithoutLevelTheDefault() throws Exception {
        Map<String, Object> out = run("mq-talentpool", "1");
        assertEquals("1070", after(out, "tsirm_talentpoolmgt", 70003L, "seclevel"));
        assertNull(row(out, "rows.changed.tsirm_talentpoolmgt", "id", 70001L));
        assertNull(row(out, "rows.changed.tsirm_talentpoolmgt", "id", 70004L));
        assertEquals("ack", at(out, "recorded.mq.0.action"));

        out = run("mq-talentpool", "0");
        assertNull(at(out, "rows.changed.tsirm_talentpoolmgt"));
        assertEquals("ack", at(out, "recorded.mq.0.action"));
    }

    private static FormView poolView(DynamicObject pool) {
        return new FormView(TsirmHost.parameter("tsirm_talentpoolmgt"), pool);
    }
}
