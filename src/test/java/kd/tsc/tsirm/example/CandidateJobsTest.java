package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.stubs.host.Recorder;
import kd.tsc.tsirm.business.domain.hr.BizHandleFactory;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.CalculateFactory;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.IDuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black.RemoveBlacklistImpl;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.util.ResumeUtil;

class CandidateJobsTest extends JobTestSupport {

    @Test
    void saveCreatesTheCandidateWithVersionCalculationsPoolAndRecordsThenUpdatesWhatChanged() throws IOException {
        Map<String, Object> out = run("stdrsm-save", "10101", "10102");
        Long candidateId = at(out, "result.candidate");
        Map<String, Object> candidate = row(out, "rows.added.tsirm_stdrsm", "id", candidateId);
        assertEquals("1", candidate.get("iscurrentversion"));
        assertEquals("1", candidate.get("datastatus"));
        assertEquals(candidateId, candidate.get("mid"));
        assertTrue(((String) candidate.get("number")).startsWith("STDRSM"));
        assertEquals("wangwu@newmail.com", candidate.get("email"));
        assertEquals(10001L, candidate.get("highesteducation"));
        assertEquals("技术经理", candidate.get("recentposition"));
        List<Map<String, Object>> versions = rows(out, "rows.added.tsirm_stdrsm").stream()
                .filter(r -> candidateId.equals(r.get("boid")) && "0".equals(r.get("iscurrentversion"))).collect(Collectors.toList());
        assertEquals(2, versions.size());
        assertEquals(versions.get(1).get("id"), candidate.get("sourcevid"));
        // the first version keeps the first resume's parts; its highest education is the master's degree
        List<Map<String, Object>> firstEdu = rows(out, "rows.added.tsirm_stdeduexp").stream()
                .filter(r -> versions.get(0).get("id").equals(r.get("stdrsm"))).collect(Collectors.toList());
        assertEquals(Arrays.asList(0L, 1L), firstEdu.stream().map(r -> ((Number) r.get("ishighestedu")).longValue()).collect(Collectors.toList()));
        Map<String, Object> reserve = rows(out, "rows.added.tsirm_reservere").get(0);
        assertEquals(candidateId, reserve.get("stdrsm"));
        assertEquals(1040L, reserve.get("talentpool"));
        assertEquals(Arrays.asList("foundStdRsm", "updateStdRsm"), values(rows(out, "recorded.mq"), "message.opnumber"));
        List<Map<String, Object>> changes = at(out, "recorded.mq.1.message.changeList");
        assertEquals(1, changes.size());
        assertEquals("email", changes.get(0).get("fieldkey"));
        assertEquals("wangwu@example.com", changes.get(0).get("originalvalue"));
    }

    @Test
    void editResumeCarriesOverThePartsItIsNotGiven() throws IOException {
        load();
        IResumeService service = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        service.setMainEntryNumber("tsirm_stdrsm");
        DynamicObject candidate = StdRsmServiceHelper.getStdRsmDy(11001L);
        candidate.set("email", "feng@example.com");
        Map<String, DynamicObjectCollection> parts = new HashMap<>();
        parts.put("tsirm_stdrsm", CandidateJobs.collection(candidate));
        service.editResume(parts, 11001L);
        long vid = StdRsmServiceHelper.getStdRsmDy(11001L).getLong("sourcevid");
        assertTrue(vid != 11002L);
        assertEquals("feng@example.com", StdRsmServiceHelper.getStdRsmDy(vid).getString("email"));
        assertEquals(2, StdRsmServiceHelper.getEntryDys("tsirm_stdeduexp", 11001L).length);
        assertEquals(2, StdRsmServiceHelper.getEntryDys("tsirm_stdworkexp", 11001L).length);
        assertEquals(2, new HRBaseServiceHelper("tsirm_stdeduexp").loadDynamicObjectArray(
                new QFilter[] {new QFilter("stdrsm", "=", 11002L)}).length);
    }

    @Test
    void headersShowTheCandidateAndTheResume() throws IOException {
        Map<String, Object> out = run("stdrsm-header", "10201", "10103");
        assertEquals("赵六", at(out, "result.candidate.fullname"));
        assertEquals("8年", at(out, "result.candidate.workexp"));
        assertEquals("本科", at(out, "result.candidate.highestedu"));
        assertEquals("公司官网", at(out, "result.candidate.dlychannel"));
        List<String> hidden = at(out, "result.candidate.hidden");
        assertFalse(hidden.contains("flexpanelap7"), "the candidate has suspected duplicates");
        assertEquals("RSM10103", at(out, "result.preview.number"));
        assertEquals("65%", at(out, "result.unallocated.integrity"));
        assertEquals("tsirm_suspected", at(out, "recorded.forms.0.formId"));
        assertEquals("tsirm_candidate_detail", at(out, "recorded.forms.1.formId"));
        assertEquals(10201L, ((Number) at(out, "recorded.forms.1.customParams.id")).longValue());
    }

    @Test
    void detailShowsTheCurrentVersionsParts() throws IOException {
        Map<String, Object> out = run("stdrsm-detail", "10201");
        assertEquals("8年", at(out, "result.showworkingyears"));
        assertEquals((Object) 10213L, at(out, "result.eduentry.0.eduexpid"));
        assertEquals("武汉大学", at(out, "result.eduentry.0.schoolname"));
        assertEquals("8年", at(out, "result.workentry.0.showlength"));
        Map<String, Boolean> permission = at(out, "result.permission");
        assertTrue(permission.values().stream().allMatch(Boolean::booleanValue));
        List<Map<String, Object>> forms = at(out, "recorded.forms");
        assertEquals(Arrays.asList("tsirm_head_template", "tsrbs_oprecord_list", "tsirm_stdeduexp"),
                forms.stream().map(f -> f.get("formId")).collect(Collectors.toList()));
    }

    @Test
    void duplicateCheckLogsThePreciseDuplicateAndRecordsOnlyNewSuspects() throws IOException {
        Map<String, Object> out = run("stdrsm-duplicate", "10201", "10301");
        assertEquals(Collections.singletonList(10701L), new ArrayList<>(at(out, "result.10201.duplicates")));
        assertTrue(((List<?>) at(out, "result.10301.duplicates")).isEmpty());
        List<Map<String, Object>> added = rows(out, "rows.added.tsirm_stdrsmsimilar");
        assertEquals(3, added.size());
        assertEquals("0", added.get(0).get("duplicatetype"));
        assertEquals(10701L, added.get(0).get("stdrsm"));
        assertEquals(1L, added.get(0).get("stdrsmhis"));
        // the pair 10201/10301 is already recorded: only 10201/10901 is new
        assertEquals(Arrays.asList(10201L, 10901L), Arrays.asList(added.get(1).get("stdrsm"), added.get(1).get("similarrsm")));
        assertEquals(Arrays.asList(10901L, 10201L), Arrays.asList(added.get(2).get("stdrsm"), added.get(2).get("similarrsm")));
    }

    @Test
    void mergeMovesTheCandidateAndItsSuspectsThenUnsuspects() throws IOException {
        Map<String, Object> out = run("stdrsm-merge", "10301", "10201", "10901");
        assertEquals(Collections.singletonList(10901L), at(out, "result.similarAfterMerge"));
        assertNull(at(out, "result.cancelRefused"));
        assertTrue(((List<?>) at(out, "result.similar")).isEmpty());
        assertEquals(Arrays.asList(10301L, 10302L), at(out, "result.merged"));
        assertEquals(4, rows(out, "rows.deleted.tsirm_stdrsmsimilar").size());
        assertEquals((Object) 10201L, after(out, "tsirm_stdrsm", 10301L, "mid"));
        assertEquals((Object) 10201L, after(out, "tsirm_attention", 10850L, "attresume"));
        assertEquals(Arrays.asList("mergeCandidates", "cancelSuspected", "cancelSuspected"),
                values(rows(out, "recorded.mq"), "message.opnumber"));
        out = run("stdrsm-merge", "10701", "10201", "10701");
        assertEquals(" 数据已发生变化，请刷新/关闭页面。", at(out, "result.mergeRefused"));
        assertEquals(" 数据已发生变化，请刷新/关闭页面。", at(out, "result.cancelRefused"));
        assertNull(at(out, "recorded.mq"));
        assertTrue(((Map<?, ?>) at(out, "rows.changed")).isEmpty());
        // only a merge that brings in a blacklisted candidate records the target's joining the blacklist
        load();
        HRBaseServiceHelper stdRsms = new HRBaseServiceHelper("tsirm_stdrsm");
        DynamicObject from = stdRsms.loadSingle(10301L);
        from.set("datastatus", "-4");
        stdRsms.saveOne(from);
        new IDuplicateService("tsirm_stdrsmsimilar").mergeStdRsm(StdRsmServiceHelper.getStdRsmDy(10301L), StdRsmServiceHelper.getStdRsmDy(10201L));
        assertEquals(Arrays.asList("mergeCandidates", "joinBlacklist"), values(Recorder.get("mq"), "message.opnumber"));
    }

    @Test
    void blacklistAddsAndRemovesAndRefusesADeletedCandidate() throws IOException {
        Map<String, Object> out = run("stdrsm-blacklist", "10201", "10401", "10501");
        assertEquals("加入黑名单操作成功。", at(out, "result.10201.message"));
        assertEquals("-4", after(out, "tsirm_stdrsm", 10201L, "datastatus"));
        assertEquals("面试爽约三次", after(out, "tsirm_stdrsm", 10201L, "blareason"));
        assertEquals("1", after(out, "tsirm_stdrsm", 10401L, "datastatus"));
        assertEquals(Arrays.asList("1", "2"), rows(out, "rows.added.tsirm_blacklist").stream()
                .map(r -> r.get("opertype")).collect(Collectors.toList()));
        assertEquals("您无法操作，标准简历已删除。", at(out, "result.10501.refused"));
        assertNull(row(out, "rows.changed.tsirm_stdrsm", "id", 10501L));
        assertEquals(Arrays.asList("joinBlacklist", "removeBlacklist"), values(rows(out, "recorded.mq"), "message.opnumber"));
    }

    @Test
    void removingACandidateNotOnTheBlacklistIsRefusedWithTheCodesMessage() throws IOException {
        load();
        RemoveBlacklistImpl remove = new RemoveBlacklistImpl(10201L);
        assertFalse(remove.checkDataPermission());
        assertEquals("您无法操作，人员已不在黑名单。", remove.getDataCheckDesc());
    }

    @Test
    void recycleDeletesRecoversAndKeepsCandidatesWithApplications() throws IOException {
        Map<String, Object> out = run("stdrsm-recycle", "10301", "10501", "10201");
        assertEquals(Collections.singletonList(10301L), at(out, "result.deleted"));
        assertEquals(Collections.singletonList(10501L), at(out, "result.recovered"));
        assertEquals(Collections.singletonList(10201L), at(out, "result.withApplications"));
        assertEquals("-3", after(out, "tsirm_stdrsm", 10301L, "datastatus"));
        assertEquals("1", after(out, "tsirm_stdrsm", 10501L, "datastatus"));
        assertEquals(4, rows(out, "rows.deleted.tsirm_stdrsmsimilar").size());
        assertEquals(Arrays.asList("deleteStdRsm", "recoveryStdRsm"), values(rows(out, "recorded.mq"), "message.opnumber"));
    }

    @Test
    void historySetsAnOldVersionAsTheDisplayedOne() throws IOException {
        Map<String, Object> out = run("stdrsm-history", "10201", "10202");
        assertEquals("V2", at(out, "result.versions.0.version"));
        assertEquals("当前显示版本", at(out, "result.versions.0.operate"));
        assertEquals("V3", at(out, "result.afterwards.0.version"));
        assertEquals("zhaoliu@old.com", at(out, "result.afterwards.0.email"));
        assertEquals("zhaoliu@old.com", after(out, "tsirm_stdrsm", 10201L, "email"));
        Long vid = after(out, "tsirm_stdrsm", 10201L, "sourcevid");
        assertEquals(vid, at(out, "rows.added.tsirm_stdeduexp.0.stdrsm"));
        assertEquals("管理员将候选人赵六的标准简历版本v1设为显示版本，当前显示版本为v3。", at(out, "recorded.mq.0.message.oprtext"));
        out = run("stdrsm-history", "10201", "10203");
        assertEquals("此版本为最新版本", at(out, "result.refused"));
        assertTrue(((Map<?, ?>) at(out, "rows.added")).isEmpty());
    }

    @Test
    void calculationTakesTheHighestEducationAndTheLatestJob() throws IOException {
        Map<String, Object> out = run("stdrsm-calculate", "11012", "11014");
        assertEquals("硕士", at(out, "result.highesteducation"));
        assertEquals("人工智能", at(out, "result.highestspecialty"));
        assertEquals("金蝶软件", at(out, "result.recentcompany"));
        Map<String, Object> candidate = row(out, "rows.changed.tsirm_stdrsm", "id", 11001L);
        assertEquals((Object) 10001L, at(candidate, "highesteducation.after"));
        assertEquals("开发工程师", at(candidate, "recentposition.after"));
        assertEquals(1L, ((Number) after(out, "tsirm_stdeduexp", 11012L, "ishighestedu")).longValue());
        assertEquals(0L, ((Number) after(out, "tsirm_stdeduexp", 11011L, "ishighestedu")).longValue());
        assertEquals(1L, ((Number) after(out, "tsirm_stdworkexp", 11013L, "isrecwork")).longValue());
        // a highest education with no school and no education form is taken all the same
        load();
        DynamicObject master = new HRBaseServiceHelper("tsirm_stdeduexp").loadSingle(11012L);
        master.set("schoolname", null);
        master.set("educationform", null);
        CalculateFactory.createCalculateExample("tsirm_stdeduexp").calculationSaveBiz(master);
        assertEquals(10001L, StdRsmServiceHelper.getStdRsmDy(11001L).getLong("highesteducation.id"));
        assertNull(StdRsmServiceHelper.getStdRsmDy(11001L).get("highesteduschool"));
    }

    @Test
    void highestEducationIsTheLowestIndexAndOnATieTheLatest() throws IOException {
        load();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdeduexp");
        DynamicObject bachelor = helper.loadSingle(11011L);
        DynamicObject master = helper.loadSingle(11012L);
        DynamicObject laterBachelor = helper.loadSingle(10213L);
        assertEquals(11012L, ResumeUtil.getHighestEduExp(new DynamicObject[] {bachelor, master}, "endingdate", "startdate", "createtime").getLong("id"));
        DynamicObject tie = ResumeUtil.getHighestEduExp(new DynamicObject[] {laterBachelor, bachelor}, "endingdate", "startdate", "createtime");
        assertEquals(11011L, tie.getLong("id"));
        assertEquals(1, tie.getInt("ishighestedu"));
    }

    @Test
    void integrityWeighsTheFilledParts() throws IOException {
        Map<String, Object> out = run("stdrsm-integrity", "10201", "10103");
        assertEquals(100, ((Number) at(out, "result.candidate")).intValue());
        // no self evaluation, no recent company and no work experience on the resume
        assertEquals(65, ((Number) at(out, "result.resume")).intValue());
    }

    @Test
    void messagesGoOutInEveryScene() throws IOException {
        Map<String, Object> out = run("stdrsm-message", "10201", "10901");
        for (String scene : new String[] {"SEND_NOTIFICATION", "INVITE_UPDATE_RESUME", "SHARE_CANDIDATE", "INVITE_DELIVERY_RESUME"}) {
            assertEquals(Boolean.TRUE, at(out, "result." + scene + ".sent"), scene);
        }
        assertEquals(2, ((List<?>) at(out, "result.INVITE_UPDATE_RESUME.receivers")).size());
        assertEquals("Java开发工程师", at(out, "result.INVITE_UPDATE_RESUME.receivers.0.positionname"));
        // 10201 already applies to the position: only 10901 is invited to deliver
        assertEquals((Object) 10901L, at(out, "result.INVITE_DELIVERY_RESUME.receivers.0.bizobj"));
        assertEquals(1, ((List<?>) at(out, "result.INVITE_DELIVERY_RESUME.receivers")).size());
        assertEquals("管理员给候选人赵六通过邮件、短信发通知。", at(out, "recorded.mq.0.message.oprtext"));
        assertEquals(2, rows(out, "rows.added.tsirm_sharerecord").size());
    }

    @Test
    void attentionIsAddedForTheCurrentUser() throws IOException {
        Map<String, Object> out = run("stdrsm-attention", "10201", "10901");
        assertEquals(Boolean.TRUE, at(out, "result.10201"));
        assertEquals(Boolean.TRUE, at(out, "result.10901"));
        assertEquals((Object) 1001L, at(out, "rows.added.tsirm_attention.0.creator"));
        assertEquals("0", at(out, "rows.added.tsirm_attention.0.attresumetype"));
    }

    @Test
    void applicationsListDeliveriesApplicationsAndTraces() throws IOException {
        Map<String, Object> out = run("stdrsm-applications", "10201", "10301");
        assertEquals("POS10145-Java开发工程师", at(out, "result.10201.deliveries.0.fromposition"));
        assertEquals((Object) 10150L, at(out, "result.10201.applications.0.appfileid"));
        assertEquals("A", at(out, "result.10201.applications.0.appfilestatus"));
        assertEquals(2, ((Number) at(out, "result.10201.traces")).intValue());
        assertTrue(((List<?>) at(out, "result.10301.deliveries")).isEmpty());
        assertEquals(2, rows(out, "rows.added.tsirm_tracerecord").size());
        out = run("stdrsm-applications", "30401");
        assertEquals((Object) 30001L, at(out, "result.30401.applications.0.appfileid"));
    }

    @Test
    void aResignationMarksTheCandidateAndReleasesItsLicence() throws IOException {
        Map<String, Object> out = run("stdrsm-laborrel", "10690");
        Map<String, Object> emprel = rows(out, "rows.added.tsirm_emprel").get(0);
        assertEquals(10601L, emprel.get("stdrsm"));
        assertEquals(1030L, emprel.get("labrelstatuscls"));
        assertEquals("D", emprel.get("changetype"));
        for (long id : new long[] {10601L, 10602L}) {
            assertEquals("C", after(out, "tsirm_stdrsm", id, "status"));
            assertEquals((Object) 1030L, after(out, "tsirm_stdrsm", id, "labrelstatuscls"));
        }
        assertEquals((Object) 1050L, at(out, "rows.added.tsirm_reservere.0.talentpool"));
        assertEquals("TSC_1020", at(out, "recorded.rules.0.request.sceneNumber"));
        // the data file holds no seat: behind the licence check, the person's seat is released
        load();
        HRBaseServiceHelper seats = grantSeat(10661L);
        DynamicObject message = new HRBaseServiceHelper("tsirm_hrmsglog").loadSingle(10690L);
        BizHandleFactory.getBizService(message.getString("servicenumber")).handle(message);
        assertFalse(seats.isExists(new QFilter[0]));
    }
}
