package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.stubs.host.Recorder;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExCommonHelper;
import kd.tsc.tsirm.business.domain.intreco.service.RewardRuleService;
import kd.tsc.tsirm.business.domain.position.service.PosPortraitHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHomeDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionLockService;
import kd.tsc.tsirm.business.domain.position.service.PositionResumeRuleHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionRuleServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.entity.PositionLockInfo;
import kd.tsc.tsirm.business.domain.position.service.enums.PosPortraitOperateEnum;

class AdvertPositionJobsTest extends JobTestSupport {

    // ---- the jobs, through the start ----

    @Test
    void advertPublishMakesOneAdvertPerChannelAndSendsTheAuditChannelToApproval() throws Exception {
        Map<String, Object> out = run("advert-publish", "60301", "60302");
        assertEquals("广告保存成功，待发布。", at(out, "result.60302.messages.0"));
        List<Map<String, Object>> added = at(out, "rows.added.tsirm_advertdetailex");
        assertEquals("A", added.stream().filter(a -> "产品经理（校园）".equals(a.get("fullname")))
                .findFirst().get().get("advertstatus"), "a later start waits");
        assertEquals("共3条单据，发布成功1条，提交审批1条，失败1条。", at(out, "result.60301.title"));
        assertEquals("ADVERTPUBLISH000003:\"停用渠道\"渠道被禁用，不允许操作", at(out, "result.60301.messages.2"));
        Map<String, Object> direct = row(out, "rows.added.tsirm_advertdetailex", "channel", 60001L);
        assertEquals("S", direct.get("advertstatus"));
        assertEquals("产品经理招聘（POS60103）", direct.get("fullname"));
        Map<String, Object> audit = row(out, "rows.added.tsirm_advertdetailex", "channel", 60002L);
        assertEquals("B", audit.get("approvestatus"));
        assertNull(row(out, "rows.added.tsirm_advertdetailex", "channel", 60003L));
        Map<String, Object> bill = at(out, "rows.added.tsirm_advertbill.0");
        assertEquals("B", bill.get("billstatus"));
        assertEquals(audit.get("approvalid"), bill.get("id"));
        assertEquals("Proc_tsirm_advertbill_audit", at(out, "recorded.workflow.0.variables.process"));
        assertEquals(1L, num(after(out, "tsirm_position", 60103L, "succadvcount")));
    }

    @Test
    void advertPublishJobPublishesTodaysAdvertsAndFailsTheDisabledChannel() throws Exception {
        Map<String, Object> out = run("advert-publish-job");
        assertEquals("S", after(out, "tsirm_advertdetailex", 60201L, "advertstatus"));
        assertEquals("E", after(out, "tsirm_advertdetailex", 60202L, "advertstatus"));
        assertEquals("渠道已被禁用", after(out, "tsirm_advertdetailex", 60202L, "failreason"));
        assertEquals(1L, num(after(out, "tsirm_position", 60101L, "erradvcount")));
        assertNull(row(out, "rows.changed.tsirm_advertdetailex", "id", 60203L), "a completed position's advert stays");
        List<Object> notices = messages(out, 60020L);
        assertEquals(1, notices.size());
        assertEquals("今日共发布1条广告，其中1条发布成功！", at(notices.get(0), "content"));
    }

    @Test
    void advertDisableJobStopsExpiredAdvertsAndClearsTheirFlags() throws Exception {
        Map<String, Object> out = run("advert-disable-job");
        assertEquals("D", after(out, "tsirm_advertdetailex", 60211L, "advertstatus"));
        assertEquals("D", after(out, "tsirm_advertdetailex", 60212L, "advertstatus"));
        assertEquals(Boolean.FALSE, after(out, "tsirm_advertdetailex", 60211L, "istop"));
        assertEquals(2L, num(after(out, "tsirm_position", 60102L, "stopadvcount")));
        assertEquals("D", after(out, "tsirm_advertdetailex", 60213L, "advertstatus"));
        assertEquals(0L, num(after(out, "tsirm_position", 60106L, "stopadvcount")), "only channel-1180 adverts: no count");
        assertTrue(contents(out).contains("今日共停用2条广告，其中2条停用成功！"));
    }

    @Test
    void advertTopUrgentJobClearsOnlyExpiredFlags() throws Exception {
        Map<String, Object> out = run("advert-top-urgent-job");
        assertEquals(Boolean.FALSE, after(out, "tsirm_advertdetailex", 60221L, "istop"));
        assertEquals(Boolean.FALSE, after(out, "tsirm_advertdetailex", 60221L, "isurgent"));
        assertEquals(Boolean.FALSE, after(out, "tsirm_advertdetailex", 60222L, "istop"));
        assertNull(after(out, "tsirm_advertdetailex", 60222L, "isurgent"));
        assertNull(row(out, "rows.changed.tsirm_advertdetailex", "id", 60211L));
        List<Object> notices = ((List<Object>) at(out, "recorded.messages")).stream()
                .filter(m -> Arrays.asList(60221L, 60222L).contains(num(at(m, "bizDataId")))).collect(Collectors.toList());
        assertEquals(3, notices.size());
        assertEquals("Adturgent_Auto_Cancel", at(notices.get(2), "templateNumber"));
        assertEquals(Collections.singletonList(60020L), at(notices.get(2), "userIds"));
    }

    @Test
    void advertApprovalSubmitsChangesAndWritesTheApprovalBack() throws Exception {
        Map<String, Object> out = run("advert-approval", "60231", "60242");
        assertEquals("共2个渠道，广告发布成功1条，提交审批1条。", at(out, "result.submit 60242"));
        Map<String, Object> newBill = at(out, "rows.added.tsirm_advertbill.0");
        assertEquals("C", newBill.get("billstatus"));
        assertEquals(5L, num(at(newBill, "entryentity.0.recruitnum")));
        assertEquals(newBill.get("id"), after(out, "tsirm_advertdetailex", 60231L, "approvalid"));
        assertEquals(5L, num(after(out, "tsirm_advertdetailex", 60231L, "recruitnum")), "the approved edit stands");
        assertEquals("Z", after(out, "tsirm_advertdetailex", 60241L, "approvestatus"));
        assertEquals("C", after(out, "tsirm_advertdetailex", 60242L, "approvestatus"));
        assertEquals("S", after(out, "tsirm_advertdetailex", 60242L, "advertstatus"));
        assertEquals(8L, num(after(out, "tsirm_advertdetailex", 60242L, "recruitnum")));
        assertEquals(1, ((List<?>) after(out, "tsirm_advertbill", 60251L, "entryentity")).size());
    }

    @Test
    void advertPagesLoadThePublishAndApprovalPagesAndPreview() throws Exception {
        Map<String, Object> out = run("advert-pages", "60103", "60251", "60221");
        assertEquals("产品经理", at(out, "result.publish.name"));
        assertEquals(8L, num(at(out, "result.approval.recruitnum")));
        List<Object> forms = at(out, "recorded.forms");
        List<String> targets = forms.stream().map(f -> (String) at(f, "targetKey")).collect(Collectors.toList());
        assertTrue(targets.containsAll(Arrays.asList("advertpubflex", "advertchannelflex_60001", "advertchannelflex_60002")));
        assertTrue(forms.stream().anyMatch(f -> "tsirm_advertpublish".equals(at(f, "from"))), "the publish page's channels");
        assertEquals("?formId=tsirp_intrecoadvdetail&pkId=60221&from=from_preview",
                at(forms.get(forms.size() - 1), "customParams.advweblink"));
    }

    @Test
    void positionBillAuditWritesThePositionAndItsAdvertsAndDiscardCloses() throws Exception {
        Map<String, Object> out = run("position-bill", "60121", "60122");
        Object snap = after(out, "tsirm_positionbill", 60121L, "positionsnap");
        assertTrue(snap instanceof Number, "one snapshot id, not a list");
        assertEquals("C", after(out, "tsirm_positionbill", 60121L, "billstatus"));
        assertEquals("A", after(out, "tsirm_position", 60111L, "positionstatus"));
        assertEquals(3L, num(after(out, "tsirm_position", 60111L, "recruitnum")));
        assertEquals(3L, num(after(out, "tsirm_advertdetailex", 60261L, "recruitnum")));
        assertEquals("算法工程师", after(out, "tsirm_advertdetailex", 60261L, "name"));
        assertEquals("F", after(out, "tsirm_position", 60112L, "status"));
        assertEquals("0", after(out, "tsirm_positionbill", 60122L, "datastatus"));
    }

    @Test
    void positionEffectSnapshotsBillsRulesAndCloses() throws Exception {
        Map<String, Object> out = run("position-effect", "60131", "60132");
        Object vid1 = after(out, "tsirm_position", 60131L, "vid");
        Object vid2 = after(out, "tsirm_position", 60132L, "vid");
        assertTrue(vid1 instanceof Number && vid2 instanceof Number && !vid1.equals(vid2));
        assertNotNull(row(out, "rows.added.tsirm_positionsnaptpl", "id", num(vid2)));
        assertEquals("B", row(out, "rows.added.tsirm_positionbill", "position", 60132L).get("billstatus"));
        List<Object> rules = at(out, "rows.added.tsirm_positionrule");
        assertEquals(4, rules.stream().filter(r -> Arrays.asList(60131L, 60132L).contains(num(at(r, "positionid")))).count());
        assertEquals("POS60131", row(out, "rows.added.tsirm_positionrule", "positionid", 60131L).get("keyword"));
        assertEquals("0", row(out, "rows.added.tsirm_positionrule", "positionid", 60131L).get("enable"));
        assertEquals("D", after(out, "tsirm_position", 60132L, "positionstatus"));
    }

    @Test
    void positionRuleAssignSendsMailedResumesToTheMatchingPosition() throws Exception {
        Map<String, Object> out = run("position-rule-assign", "60173", "60174");
        assertEquals(Collections.singletonList(60161L), at(out, "result.60173"));
        assertEquals(Collections.singletonList(60162L), at(out, "result.60174"), "not 20101 of another mailbox");
        assertTrue(contents(out).contains("赵六 -> [60162]"));
    }

    @Test
    void positionPortraitSendsThePositionAndRegeneratesOnCommitWithoutAPortrait() throws Exception {
        Map<String, Object> out = run("position-portrait", "60182", "60184");
        List<Object> calls = at(out, "recorded.dispatch");
        assertEquals(Arrays.asList("getJDTag", "saveJDPortrait", "getJDTag", "queryJDPortrait"),
                values(calls.subList(4, 8), "method"), "no portrait kept: the commit generates one, the tab asks for it");
        Object save = calls.get(5);
        assertEquals(60184L, num(at(save, "params.portrait_id")));
        assertEquals(Boolean.TRUE, at(save, "params.is_get_tag"));
        assertEquals("技术经理", at(save, "params.data.title"));
        assertEquals("20000", at(save, "params.data.salary.down"));
        assertEquals("8", at(save, "params.data.work_duration.up"));
    }

    @Test
    void positionHomeCountsOpenPositionsPerProcess() throws Exception {
        Map<String, Object> out = run("position-home");
        assertTrue(((List<?>) at(out, "result.recruitProcs")).contains(60185L));
        assertEquals(2L, num(at(out, "result.proc 60185.totalNum")));
        assertEquals(5L, num(at(out, "result.proc 60185.statusOpenNum")));
        assertEquals("positionnum", at(out, "recorded.view.0.key"));
    }

    @Test
    void positionCopyFillsTheNewPositionPages() throws Exception {
        Map<String, Object> out = run("position-copy", "60182", "60184");
        assertEquals("技术经理", at(out, "result.60184.base.name"));
        assertEquals("B", String.valueOf((Object) at(out, "result.60184.base.positionstatus")));
        assertEquals(8L, num(at(out, "result.60184.base.workexpup")));
        assertEquals(60185L, num(at(out, "result.60184.manage.recruproc")));
        assertEquals(60020L, num(at(out, "result.60184.manage.posprin.0.fbasedataid")));
        assertEquals(1001L, num(at(out, "result.60182.base.posprin.0.fbasedataid")));
    }

    @Test
    void positionPermFiltersAndReleasesLocks() throws Exception {
        Map<String, Object> out = run("position-perm", "60182", "60184");
        List<?> delivery = at(out, "result.deliveryPositions");
        assertTrue(delivery.contains(60182L));
        assertFalse(delivery.contains(60184L));
        assertEquals(Arrays.asList(true, false), at(out, "result.lockedThenReleased.60184"));
    }

    @Test
    void intrecoSavesRecordsWithTheRewardAndOpensTheDetail() throws Exception {
        Map<String, Object> out = run("intreco", "60271", "60272");
        assertEquals(60186L, num(at(out, "result.60271")));
        assertEquals(60186L, num(row(out, "rows.added.tsirp_intreco_record", "advertid", 60271L).get("rewardrule")));
        assertNull(row(out, "rows.added.tsirp_intreco_record", "advertid", 60272L).get("rewardrule"));
        assertEquals("技术经理内推（POS60184）", at(out, "recorded.forms.1.customParams.name"));
    }

    @Test
    void examSyncCopiesTheLatestExamAndFallsBackAfterDelete() throws Exception {
        Map<String, Object> out = run("exam-sync", "60402", "60403");
        assertEquals("80", after(out, "tsirm_appfilemdl", 60411L, "lastexamwscore"));
        assertEquals("Java笔试（初试）", after(out, "tsirm_appfilemdl", 60411L, "lastexamwname"));
        assertEquals("60", after(out, "tsirm_appfilemdl", 60412L, "lastexamwscore"));
        assertEquals(Boolean.TRUE, after(out, "tsirm_examwritten", 60402L, "isdeleted"));
    }

    // ---- rules, branches and error paths the jobs rest on ----

    @Test
    void publishDatesDecideDirectOrWaiting() throws Exception {
        load();
        DynamicObject advert = AdvertDetailExDataHelper.getInstance().generateEmptyAdvert();
        advert.set("startdate", HRDateTimeUtils.addDay(new Date(), 2L));
        assertFalse(AdvertBizService.getInstance().pubOrWaitByStart(advert));
        assertEquals("Z", advert.getString("approvestatus"));
        advert.set("advertstatus", "S");
        advert.set("startdate", HRDateTimeUtils.addDay(new Date(), 1L));
        AdvertBizService.getInstance().pubOrWaitByStart(advert);
        assertEquals("A", advert.getString("advertstatus"), "a published advert starting later waits again");
        advert.set("startdate", null);
        advert.set("enddate", HRDateTimeUtils.addDay(new Date(), -2L));
        assertFalse(AdvertBizService.getInstance().pubOrWaitByStart(advert));
        advert.set("enddate", null);
        assertTrue(AdvertBizService.getInstance().pubOrWaitByStart(advert));
        assertEquals("S", advert.getString("advertstatus"));
    }

    @Test
    void auditConfigurationAndWorkflowDefinitions() throws Exception {
        load();
        assertTrue(AdvertConfigHelper.needAuditByChannel(60002L));
        assertFalse(AdvertConfigHelper.needAuditByChannel(60001L));
        assertTrue(AdvertConfigHelper.isHasAdvertWorkFlow());
        DynamicObject procDef = BusinessDataServiceHelper.loadSingle(60031L, "wf_procdef");
        procDef.set("enable", "disable");
        SaveServiceHelper.save(new DynamicObject[] {procDef});
        assertFalse(AdvertConfigHelper.isHasAdvertWorkFlow());
        assertEquals("未匹配到工作流，请先完成相关流程配置。",
                AdvertTplExCommonHelper.matchWorkflowCheck(BusinessDataServiceHelper.newDynamicObject("tsirm_advertbill")));
    }

    @Test
    void approvalResultsFollowChannelAndPosition() throws Exception {
        load();
        DynamicObject channel = BusinessDataServiceHelper.loadSingle(60002L, "tsrbd_recruchnlnm");
        channel.set("enable", "0");
        SaveServiceHelper.save(new DynamicObject[] {channel});
        DynamicObject position = BusinessDataServiceHelper.loadSingle(60104L, "tsirm_position");
        AdvertDetailExDataHelper.getInstance().updateApproveStatusByApprovalIds(Collections.singletonList(60251L), "C", "S");
        DynamicObject advert = BusinessDataServiceHelper.loadSingle(60242L, "tsirm_advertdetailex");
        assertEquals("E", advert.getString("advertstatus"), "a disabled channel fails the approved advert");
        assertEquals("渠道已被禁用", advert.getString("failreason"));
        channel.set("enable", "1");
        position.set("positionstatus", "D");
        SaveServiceHelper.save(new DynamicObject[] {channel, position});
        AdvertDetailExDataHelper.getInstance().updateApproveStatusByApprovalIds(Collections.singletonList(60251L), "C", "S");
        assertEquals("D", BusinessDataServiceHelper.loadSingle(60242L, "tsirm_advertdetailex").getString("advertstatus"));
    }

    @Test
    void topUrgentTaskDoesNothingWhenDurationIsNotLimited() throws Exception {
        load();
        DynamicObject config = BusinessDataServiceHelper.loadSingle(60010L, "tsrbd_bizconfig");
        config.set("data", "{\"islimittopdate\":true,\"islimiturgentdate\":true}");
        SaveServiceHelper.save(new DynamicObject[] {config});
        AdvertJobs.topUrgentJob();
        assertTrue(BusinessDataServiceHelper.loadSingle(60221L, "tsirm_advertdetailex").getBoolean("istop"));
        assertTrue(Recorder.get("messages").isEmpty());
    }

    @Test
    void previewOfAnUnpublishedAdvertIsRefusedWithTheCodesMessage() throws Exception {
        load();
        KDBizException e = assertThrows(KDBizException.class,
                () -> AdvertBusinessHelper.previewAdvert(TsirmHost.view("tsirm_advertdetailex"), 60201L));
        assertEquals("请确认广告发布状态及发布方式是否正确", e.getMessage());
    }

    @Test
    void resumeRuleKeywordsMatchAllWordsAndDetectOverlap() {
        PositionRuleServiceHelper rules = PositionRuleServiceHelper.getInstance();
        assertTrue(rules.assignKeywords("应聘测试工程师", "测试、工程师"));
        assertFalse(rules.assignKeywords("应聘测试专员", "测试、工程师"));
        assertFalse(rules.assignKeywords("", "测试"));
        assertEquals(PositionResumeRuleHelper.KEYWORD_REPEAT_CODE, PositionResumeRuleHelper.checkKeywordInclude("a、b", "a、b").getCode());
        assertEquals(PositionResumeRuleHelper.KEYWORD_INCLUDE_CODE, PositionResumeRuleHelper.checkKeywordInclude("a", "a、b").getCode());
        assertEquals(PositionResumeRuleHelper.KEYWORD_INCLUDED_CODE, PositionResumeRuleHelper.checkKeywordInclude("a、b、c", "a、b").getCode());
        assertTrue(PositionResumeRuleHelper.checkKeywordInclude("c", "a、b").getSuccess());
    }

    @Test
    void portraitSaveAfterAnEditAsksToSaveFirst() throws Exception {
        load();
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache()
                .put(PosPortraitHelper.CACHE_KEY_PREFIX_PORTRAIT_STATUS + 60182L, "edit");
        assertEquals(PosPortraitHelper.CODE_SAVE_PORTRAIT_FIRST,
                new PosPortraitHelper().operate(60182L, "{}", PosPortraitOperateEnum.SAVE).getCode());
        assertEquals(PosPortraitHelper.CODE_NO_PORTRAIT, new PosPortraitHelper().getPortraitStatus(null).getCode());
    }

    @Test
    void homeCountsSkipUnlimitedHeadCountsAndOtherOwners() throws Exception {
        load();
        DynamicObject position = BusinessDataServiceHelper.loadSingle(60184L, "tsirm_position");
        position.set("isrecnumlimit", true);
        SaveServiceHelper.save(new DynamicObject[] {position});
        Map<String, Integer> all = PositionHomeDataHelper.queryPositionNum(false, Collections.singletonList(60190L));
        assertEquals(2, all.get("totalNum"));
        assertEquals(3, all.get("statusOpenNum"));
        assertEquals(1, PositionHomeDataHelper.queryPositionNum(true, Collections.singletonList(60190L)).get("totalNum"));
    }

    @Test
    void anExpiredLockIsGoneAndRemoved() throws Exception {
        load();
        PositionLockInfo lock = new PositionLockInfo();
        lock.setInvalidTime(new Date(System.currentTimeMillis() - 1000L));
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("tsc_region")
                .put("[tscposition11]60182", JSON.toJSONString(lock));
        assertFalse(PositionLockService.getInstance().positionTokenIsExist(60182L));
        assertNull(CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("tsc_region").get("[tscposition11]60182"));
    }

    @Test
    void rewardNeedsAManageInfo() throws Exception {
        load();
        assertNull(RewardRuleService.getInstance().getRewardResultByPos(BusinessDataServiceHelper.loadSingle(60103L, "tsirm_position")));
    }

    // ---- helpers ----

    private static List<Object> messages(Map<String, Object> out, Long user) {
        List<Object> all = at(out, "recorded.messages");
        return all.stream().filter(m -> ((List<?>) at(m, "receivers")).contains(user)).collect(Collectors.toList());
    }

    private static List<Object> contents(Map<String, Object> out) {
        List<Object> all = at(out, "recorded.messages");
        return all.stream().map(m -> {
            Object c = at(m, "content");
            return c != null ? c : at(m, "messageContent");
        }).collect(Collectors.toList());
    }
}
