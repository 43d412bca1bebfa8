package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;

class AppFileOperateJobsTest extends JobTestSupport {

    /** The messages of the notifications shown, in order. */
    private static List<Object> messages(Map<String, Object> out) {
        return values(rows(out, "recorded.notifications"), "message");
    }

    @Test
    void eliminateRecordsTheReasonAndReleasesTheLock() throws Exception {
        Map<String, Object> out = run("appfile-eliminate", "30001", "30002");
        assertEquals("B", at(out, "result.appFiles.30001.filestatus"));
        assertEquals("B", at(out, "result.appFiles.30002.filestatus"));
        Map<String, Object> record = rows(out, "rows.added.tsirm_appfilestatusrectpl", "appFile", 30002).get(0);
        assertEquals(30291L, record.get("reason"));
        assertEquals("1", record.get("operatetype"));
        assertEquals(false, at(out, "rows.changed.tsirm_appfileflowlock.0.islocked.after"));
        assertEquals(30602L, (Long) at(out, "rows.changed.tsirm_appfileflowlock.0.id"));
    }

    @Test
    void recoverPutsTheFilesBackAndRestoresTheirLock() throws Exception {
        Map<String, Object> out = run("appfile-recover", "30003", "30004");
        assertEquals("A", at(out, "result.appFiles.30003.filestatus"));
        assertEquals("A", at(out, "result.appFiles.30004.filestatus"));
        assertEquals("4", rows(out, "rows.added.tsirm_appfilestatusrectpl", "appFile", 30004).get(0).get("operatetype"));
        assertEquals(true, at(out, "rows.changed.tsirm_appfileflowlock.0.islocked.after"));
    }

    @Test
    void transferEliminatesTheOldFilesAndAppliesToTheNewPosition() throws Exception {
        Map<String, Object> out = run("appfile-transfer", "30001", "30002");
        assertEquals("B", at(out, "result.appFiles.30001.filestatus"));
        assertEquals("2", rows(out, "rows.added.tsirm_appfilestatusrectpl", "appFile", 30001).get(0).get("operatetype"));
        for (long stdRsm : new long[] {30401L, 30402L}) {
            Map<String, Object> created = rows(out, "rows.added.tsirm_appfilemdl", "stdrsm", stdRsm).get(0);
            assertEquals(30102L, created.get("position"));
            assertEquals("A", created.get("filestatus"));
            assertEquals(30301L, created.get("recrustg"));
        }
        assertTrue(values(rows(out, "recorded.mq"), "message.oprtext").contains("招聘专员 管理员 将应聘 财务分析师 的候选人 张一 转移到审计专员。"));
    }

    @Test
    void stageMovesTheFilesToTheNextStage() throws Exception {
        Map<String, Object> out = run("appfile-stage", "30001", "30002");
        assertEquals(30302L, (Long) at(out, "result.appFiles.30002.recrustg"));
        assertEquals(30312L, (Long) at(out, "result.appFiles.30002.recrustat"));
        assertEquals(30301L, rows(out, "rows.added.tsirm_appfiletrace", "appfile", 30001).get(0).get("outrecrustg"));
    }

    @Test
    void stageRefusesFilesOfDifferentProcesses() throws Exception {
        Map<String, Object> out = run("appfile-stage", "30001", "30007");
        assertEquals(Collections.singletonList("只能对相同流程下的候选人进行转移环节状态"), messages(out));
        assertNull(at(out, "rows.changed.tsirm_appfilemdl"));
    }

    @Test
    void lockLocksAfterConfirmationAndUnlocks() throws Exception {
        Map<String, Object> out = run("appfile-lock", "30001", "30002");
        assertEquals("1", at(out, "result.locked.30001"));
        assertEquals("0", at(out, "result.unlocked.30002"));
        assertEquals(Arrays.asList("确定将张一、李二进行锁定？", "确定将张一、李二进行解锁？"), messages(out));
        assertEquals(30401L, rows(out, "rows.added.tsirm_appfileflowlock", "appfile", 30001).get(0).get("stdrsmid"));
    }

    @Test
    void archiveInvalidatesFilesWaitingForTheirChange() throws Exception {
        Map<String, Object> out = run("appfile-archive", "30005", "30006");
        assertEquals("C", at(out, "result.appFiles.30006.filestatus"));
        assertEquals("11", rows(out, "rows.added.tsirm_appfilestatusrectpl", "appFile", 30005).get(0).get("operatetype"));
        assertTrue(messages(out).contains("变动成功"));
    }

    @Test
    void theFocusedFileGuardsRecoverLockAndArchive() throws Exception {
        Map<String, Object> recover = run("appfile-recover", "30001", "30003");
        assertEquals(Collections.singletonList("只能对已淘汰的候选人进行恢复。"), messages(recover));
        assertNull(at(recover, "rows.changed.tsirm_appfilemdl"));
        Map<String, Object> lock = run("appfile-lock", "30003", "30001");
        assertTrue(String.valueOf(messages(lock).get(0)).startsWith("候选人王三处于"));
        assertNull(at(lock, "rows.added.tsirm_appfileflowlock"));
        Map<String, Object> archive = run("appfile-archive", "30001", "30005");
        assertEquals(Collections.singletonList("候选人已处于变动进程，无法执行确认变动。"), messages(archive));
        assertNull(at(archive, "rows.changed.tsirm_appfilemdl"));
    }

    @Test
    void anOperationHiddenAtTheFilesStageIsRefusedAsStale() throws Exception {
        Map<String, Object> out = run("appfile-eliminate", "30007", "30001");
        assertEquals(Collections.singletonList("数据已发生变化，请刷新后重试。"), messages(out));
        assertNull(at(out, "recorded.operations"));
    }

    @Test
    void arrangeInterviewOpensTheArrangementForTheFiles() throws Exception {
        Map<String, Object> out = run("appfile-arrange-intv", "30001", "30002");
        assertEquals(Arrays.asList(30001L, 30002L), at(out, "recorded.forms.0.customParams.appFileId"));
        assertEquals(30301L, (Long) at(out, "recorded.forms.0.customParams.recrustg"));
        assertEquals(1L, ((Number) at(out, "result.refreshed")).longValue());
    }

    @Test
    void recommendFilterStopsAtTheLicenceRefusalOnItsPage() throws Exception {
        Map<String, Object> out = run("appfile-recommend-filter", "30001", "30002");
        assertEquals("[30001,30002]", at(out, "recorded.forms.0.customParams.appfileids"));
        assertEquals("tsirm_filterrecommend", at(out, "recorded.notifications.0.formId"));
        assertTrue(String.valueOf(messages(out).get(0)).endsWith("许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。"));
        assertNull(at(out, "rows.added.tsirm_resscrtask"));
        assertEquals(1L, ((Number) at(out, "result.refreshed")).longValue());
    }

    @Test
    void sendMessageOpensTheMessagePush() throws Exception {
        Map<String, Object> out = run("appfile-send-msg", "30001", "30002");
        assertEquals("tsirm_messagepush", at(out, "recorded.forms.0.formId"));
        assertEquals(Arrays.asList(30001L, 30002L), at(out, "recorded.forms.0.customParams.appFileIdList"));
    }

    @Test
    void examTakesOneFileAtATimeAndCopiesTheResults() throws Exception {
        Map<String, Object> out = run("appfile-exam", "30001", "30002");
        assertEquals(false, at(out, "result.all"));
        // the toolbar's 体检 button is one of the list's operations: clicked, it opens the examination form
        assertEquals(Collections.singletonList("只能选择1条数据执行"), messages(out));
        assertEquals(Arrays.asList("tsirm_examwritten", "tsirm_examination", "tsirm_bakgroundsurvey"), forms(out).subList(0, 3));
        Map<String, Object> file = rows(out, "rows.changed.tsirm_appfilemdl", "id", 30002).get(0);
        assertEquals("86", at(file, "lastexamwscore.after"));
        assertEquals("入职体检", at(file, "lastexamatitle.after"));
    }

    @Test
    void labelPutsTheChosenLabelOnTheFiles() throws Exception {
        Map<String, Object> out = run("appfile-label", "30001", "30002");
        assertEquals(30801L, rows(out, "rows.added.tsirm_appfilelabel", "tagobjid", 30002).get(0).get("labelid"));
        assertEquals(1, rows(out, "rows.added.tsirm_appfilelabel", "tagobjid", 30001).size());
    }

    @Test
    void offerCreatesAnOfferPerFileInTheOfferCentre() throws Exception {
        Map<String, Object> out = run("appfile-offer", "30001", "30002");
        List<Map<String, Object>> calls = at(out, "recorded.dispatch");
        assertEquals(2, calls.stream().filter(c -> "createOfferBatch".equals(c.get("method"))).count());
        assertEquals(Arrays.asList("tso_offerbase_info", "tso_offerbase_info"), forms(out));
        assertEquals("offer-李二", at(out, "recorded.forms.1.caption"));
        out = run("appfile-offer", "30001", "30001");
        assertEquals(Collections.singletonList("候选人张一的offer状态不是已废弃或没有offer数据"), messages(out));
    }

    @Test
    void saveTalentReservesTheCandidatesInThePoolChosen() throws Exception {
        Map<String, Object> out = run("appfile-save-talent", "30001", "30002");
        assertEquals(30811L, rows(out, "rows.added.tsirm_reservere", "stdrsm", 30402).get(0).get("talentpool"));
        assertEquals(Collections.singletonList("候选人储备成功。"), messages(out));
        assertEquals("招聘专员 管理员 将 候选人 李二 储备到 人才库 财务人才库", at(out, "recorded.mq.1.message.oprtext"));
    }

    @Test
    void printRecordsThePrintOfEachFile() throws Exception {
        Map<String, Object> out = run("appfile-print", "30001", "30002");
        List<Map<String, Object>> mq = at(out, "recorded.mq");
        assertEquals(Arrays.asList(30001L, 30002L), mq.stream().map(m -> at(m, "message.bizobj")).collect(Collectors.toList()));
        assertEquals("tsirmPrintAppfile", at(out, "recorded.mq.0.message.opnumber"));
    }

    @Test
    void addOpensTheAddCandidateForms() throws Exception {
        Map<String, Object> out = run("appfile-add", "30001", "30002");
        assertEquals(Arrays.asList("tsirm_srrsm", "tsirm_addcandidate", "tsrbs_importstart", "tsirm_srrsminviteupdate"), forms(out));
        assertEquals(30501L, (Long) at(out, "recorded.forms.3.customParams.objId"));
    }

    @Test
    void hireOpensTheApprovalOnlyForFilesThatMayStartOne() throws Exception {
        Map<String, Object> out = run("appfile-hire", "30001", "30002", "30003", "30008");
        assertEquals(false, at(out, "result.all"));
        assertEquals("只能选择1条数据执行", messages(out).get(0));
        assertEquals(30001L, (Long) at(out, "recorded.forms.0.customParams.appFileId"));
        assertEquals("B", rows(out, "rows.added.tsirm_hireapprovalsg", "appfile", 30001).get(0).get("billstatus"));
        // a refused file leaves the success list: no "continue" result page, the refusal is shown as the result
        assertEquals(Collections.singletonList("tsirm_hireapprovalsg"), forms(out));
        assertEquals(Arrays.asList("AF30002：当前候选人已存在有效录用申请单，不能重复申请",
                "AF30003：只有档案状态为“流程中” ，才能执行录用审批", "AF30008：已加入黑名单，无法执行录用审批"),
                values(rows(out, "recorded.notifications", "level", "operation:error"), "message"));
    }

    @Test
    void hireValidationNamesUnknownEventsAndIgnoresDiscardedBills() throws Exception {
        load();
        ValidateResult unknown = HireApprovalService.filterAppFileByEvent("hireSalary", Arrays.asList(30001L, 30002L));
        assertEquals(Arrays.asList(30001L, 30002L), unknown.getAllErrorInfo().stream()
                .map(OperateErrorInfo::getPkValue).collect(Collectors.toList()));
        assertEquals("当前OP没有被加入校验枚举类,校验失败", unknown.getAllErrorInfo().get(0).getMessage());
        HRBaseServiceHelper bills = new HRBaseServiceHelper("tsirm_hireapprovalsg");
        DynamicObject bill = bills.loadSingle(30701L);
        bill.set("billstatus", "F");
        bills.update(new DynamicObject[] {bill});
        assertTrue(HireApprovalService.filterAppFileByEvent("hireApproval", Collections.singletonList(30002L))
                .getAllErrorInfo().isEmpty());
    }
}
