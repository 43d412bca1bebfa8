package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.stubs.host.Recorder;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalDomainService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalViewService;

class AppFileJobsTest extends JobTestSupport {

    @Test
    void appfilePermSetsTheStageAndRefusesFilesOutOfTheDeliverersRange() throws Exception {
        Map<String, Object> out = run("appfile-perm", "40101", "40102", "40103");
        assertEquals(Arrays.asList("bartransferpos", "bareliminate"), at(out, "result.shownOperations"));
        assertTrue(((List<?>) at(out, "result.hiddenOperations")).contains("barhireapproval"));
        assertEquals(11L, num(at(out, "result.columns.workingyears")));
        assertEquals(10L, num(at(out, "result.columns.intvprogress")));
        assertEquals(Arrays.asList(40101L, 40102L), at(out, "result.filters.inProcess"));
        assertEquals(Arrays.asList(40101L, 40102L, 40103L), at(out, "result.filters.notInvalid"));
        assertEquals(Arrays.asList(40101L, 40102L), at(out, "result.filters.flowLock"));
        assertEquals(Collections.singletonList(40101L), at(out, "result.filters.workingYears1to3"));
        assertEquals(Collections.singletonList(40101L), at(out, "result.filters.label"));
        assertEquals(Boolean.TRUE, at(out, "result.hireApprovalClickCancelled"));
        assertEquals(Boolean.TRUE, at(out, "result.inMyHand.40101"));
        assertEquals(Boolean.FALSE, at(out, "result.inMyHand.40102"));
        assertEquals("数据已发生变化，请刷新后重试。", at(out, "recorded.notifications.0.message"));
        assertEquals("交付人权限发生变化，无法执行淘汰。", at(out, "recorded.notifications.1.message"));
    }

    @Test
    void appfileHeaderFillsTheHeaderAndOpensTheTabsTheFileHasDataFor() throws Exception {
        Map<String, Object> out = run("appfile-header", "40101", "40108");
        assertEquals("流程中", at(out, "result.40101.filestatus"));
        assertEquals("简历筛选-待筛选", at(out, "result.40101.textfield3"));
        assertEquals("内部推荐", at(out, "result.40101.dlychannel"));
        assertEquals("疑似 ", at(out, "result.40101.similar"));
        assertEquals(Arrays.asList(true, true, false, true), tabs(out, 40101L));
        assertEquals(Arrays.asList(false, false, true, true), tabs(out, 40108L));
        assertEquals("其他应聘（1）", at(out, "result.40108.otherTabText"));
        assertEquals(Arrays.asList("tsirm_rdeliverylist", "tsirm_srrsm_layout", "tsirm_assessment"),
                forms(out).subList(0, 3));
        assertTrue(forms(out).contains("tsirm_hireapprovalsgcard") || forms(out).contains("tsirm_otherappfilelist"));
        // no flow lock on 40101: the lock item says the data changed
        assertEquals("数据已发生变化，请刷新后重试。", at(out, "recorded.notifications.0.message"));
    }

    @Test
    void appfileCreateMakesAFileOnlyWhereTheCandidateHasNoneInForce() throws Exception {
        Map<String, Object> out = run("appfile-create", "40051", "40093", "40094");
        assertEquals(40101L, (Long) at(out, "result.40093.appFileId"));
        assertEquals(Boolean.FALSE, at(out, "result.40093.new"));
        assertEquals(Boolean.TRUE, at(out, "result.40094.new"));
        assertEquals("申请提交失败，同一个候选人不可重复申请。", at(out, "result.40093.message"));
        // the new resume is linked to its application file
        assertEquals((Object) at(out, "result.40094.appFileId"), after(out, "tsirm_rsm", 40094L, "appfile"));
        Map<String, Object> created = at(out, "rows.added.tsirm_appfilemdl.0");
        assertEquals(at(out, "result.40094.appFileId"), created.get("id"));
        assertEquals("A", created.get("filestatus"));
        assertEquals(40033L, created.get("recrustg"));
        assertEquals(40036L, created.get("recrustat"));
        assertEquals(40085L, created.get("validrecruchnlnm"));
        assertEquals("刘洋", created.get("name"));
        assertEquals("tsirmCreate", at(out, "recorded.mq.0.message.opnumber"));
        assertEquals(6L, num(after(out, "tsirm_position", 40051L, "candidatornum")));
    }

    @Test
    void appfileStatusFollowsTheOfferCentreTheHrSystemAndTheCandidate() throws Exception {
        Map<String, Object> out = run("appfile-status", "40101", "40102");
        assertEquals("D", at(out, "result.offerAccepted.40102"));
        assertEquals("E", at(out, "result.inducted.40101"));
        assertEquals("F", at(out, "result.inducted.40102"));
        assertEquals("F", at(out, "result.employmentEnded.40101"));
        // the E→F record the HR system's report makes has its operation type (employment ended)
        assertEquals(Collections.singletonList("9"), values(rows(out, "rows.added.tsirm_appfilestatusrectpl", "appFile", 40101L)
                .stream().filter(r -> "E".equals(r.get("oldfilestatus"))).collect(Collectors.toList()), "operatetype"));
        assertEquals("G", at(out, "result.expired.40101"));
        assertEquals("C", at(out, "result.invalidated.40102"));
        Map<String, Object> file = row(out, "rows.changed.tsirm_appfilemdl", "id", 40101L);
        assertEquals(Long.valueOf(40025L), at(file, "laborrelstatus.after"));
        assertTrue(row(out, "rows.changed.tsirm_appfilemdl", "id", 40102L).containsKey("endemptime"));
        // the candidate's other active file expires too
        assertEquals("G", after(out, "tsirm_appfilemdl", 40106L, "filestatus"));
        // 40101's candidate was locked on acceptance and unlocked on board; 40102's lock went on board too
        assertEquals("2", at(out, "rows.added.tsirm_appfileflowlock.0.unlocktype"));
        assertEquals(Boolean.FALSE, after(out, "tsirm_appfileflowlock", 40111L, "islocked"));
    }

    @Test
    void offerStatusLeavesFilesOutOfProcessAloneAndRevertsADiscardedOffer() throws Exception {
        load();
        Map<String, Object> accepted = new HashMap<>();
        accepted.put("appFileId", 40103L);
        accepted.put("inductionStatus", "1");
        Map<String, Object> discarded = new HashMap<>();
        discarded.put("appFileId", 40106L);
        discarded.put("offerStatus", "E");
        discarded.put("appfileInProcess", "true");
        AppFileDataHelper.updateOfferStatus(Arrays.asList(accepted, discarded));
        assertEquals("B", AppFileHelper.queryOne(40103L).getString("filestatus"));
        assertEquals("A", AppFileHelper.queryOne(40106L).getString("filestatus"));
        assertEquals("E", AppFileHelper.queryOne(40106L).getString("offerstatus"));
        DynamicObject record = BusinessDataServiceHelper.loadSingle("tsirm_appfilestatusrectpl", "id",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("appFile", "=", 40106L)});
        assertEquals("10", record.getString("operatetype"));
    }

    @Test
    void appfileFilterFeedbackAddsUpTheOpenTasksAndNumbersTheStatusesByKind() throws Exception {
        Map<String, Object> out = run("appfile-filter-feedback", "40101", "40102");
        assertEquals(2L, num(at(out, "result.40101.nofkfilterfknum")));
        assertEquals(1L, num(at(out, "result.40101.suitfilterfknum")));
        assertEquals(",1,2,", at(out, "result.40101.filterstatus"));
        assertEquals(1L, num(at(out, "result.40102.nosuitfilterfknum")));
        assertEquals(",3,", at(out, "result.40102.filterstatus"));
    }

    @Test
    void appfileMsgEventMarksTheTrackAndTheFileOfADeliveredMessageAndTheReasonOfAFailedOne() throws Exception {
        Map<String, Object> out = run("appfile-msg-event", "40165", "40166");
        assertEquals("1", after(out, "tsrbd_msgtrack", 40161L, "sendstatus"));
        assertEquals("2", after(out, "tsrbd_msgtrack", 40162L, "sendstatus"));
        assertEquals("其他原因", after(out, "tsrbd_msgtrack", 40162L, "faireason"));
        assertEquals(Long.valueOf(40163L), after(out, "tsirm_appfilemdl", 40101L, "recentcfgmsgscene"));
        assertNull(row(out, "rows.changed.tsirm_appfilemdl", "id", 40102L));
    }

    @Test
    void appfileHomeCountsTheFilesOfEachStageAndStatus() throws Exception {
        Map<String, Object> out = run("appfile-home", "40051", "40052");
        assertEquals(1L, num(at(out, "result.filter.begin")));
        assertEquals(1L, num(at(out, "result.filter.end")));
        assertEquals(1L, num(at(out, "result.interview.begin")));
        assertEquals(1L, num(at(out, "result.interview.in")));
        assertEquals(2L, num(at(out, "result.hire.begin")));
        assertEquals(1L, num(at(out, "result.hire.in")));
        assertEquals(Collections.singletonList(40108L), sorted(at(out, "result.files.hireAuditing")));
        assertEquals(Collections.singletonList(40106L), sorted(at(out, "result.files.waitChange")));
        assertEquals(Collections.singletonList(40107L), sorted(at(out, "result.files.changing")));
        assertEquals(Collections.singletonList(40105L), sorted(at(out, "result.files.toBeArranged")));
    }

    @Test
    void hireApprovalRunsFromTheFormThroughApprovalTransferSyncAndDiscard() throws Exception {
        Map<String, Object> out = run("hire-approval", "40241", "40242");
        assertEquals(Boolean.TRUE, at(out, "result.forms.40241.verified"));
        assertEquals("高级工程师", at(out, "result.forms.40241.lblposition"));
        assertEquals("工程师", at(out, "result.forms.40241.lbljob"));
        assertEquals("计算机科学", at(out, "result.forms.40241.appfilemajor"));
        // the resume's age is read as a number: the form opens and shows it; no age, no age shown
        assertEquals(30L, num(at(out, "result.forms.40241.appfileage")));
        assertEquals(Boolean.TRUE, at(out, "result.forms.40241.ageShown"));
        assertEquals(Boolean.FALSE, at(out, "result.forms.40242.ageShown"));
        assertEquals(Boolean.FALSE, at(out, "result.forms.40241.jobEnabled"));
        assertEquals(Arrays.asList("P5", "中级", "张三", "李四"), Arrays.asList(at(out, "result.forms.40241.lblcurjoblevel"),
                at(out, "result.forms.40241.lblcurjobgrade"), at(out, "result.forms.40241.lblcurleader"),
                at(out, "result.forms.40241.lblcursuperior")));
        // the two new bills and 40109, all submitted by the current user (other data may add more)
        assertTrue(Integer.parseInt(at(out, "result.submittedByMe")) >= 3);
        assertEquals("C", at(out, "result.approved.40242.approval"));
        assertEquals("C", at(out, "result.synced.40241.filestatus"));
        assertEquals("D", at(out, "result.synced.40242.filestatus"));
        // the sync runs over the list's bills and passes over 40109, whose person is no employee (no depemp)
        assertNull(row(out, "rows.changed.tsirm_hireapprovalsg", "id", 40109L));
        assertEquals("A", at(out, "result.discarded.40242.filestatus"));
        assertEquals("F", at(out, "result.discarded.40242.approval"));
        assertTrue(((String) at(out, "result.reapplyRefused.40241")).contains("只有档案状态为“流程中”"));
        assertNull(at(out, "result.reapplyRefused.40242"));
        List<Map<String, Object>> bills = at(out, "rows.added.tsirm_hireapprovalsg");
        assertEquals("TR40221", bills.get(0).get("txtchgbillno"));
        assertEquals(40217L, bills.get(0).get("depemp"));
        assertEquals(Long.valueOf(40203L), at(out, "rows.added.tsirm_emprel.0.empid"));
        assertEquals(Boolean.TRUE, at(out, "rows.added.tsirm_appfileflowlock.1.islocked"));
    }

    @Test
    void aPostBoundToAJobAndADepartmentRefusesOthers() throws Exception {
        load();
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("tsirm_hireapprovalsg");
        bill.set("appfile", AppFileHelper.queryOne(40241L));
        bill.set("position", BusinessDataServiceHelper.loadSingle(40211L, "hbpm_positionhr"));
        bill.set("job", BusinessDataServiceHelper.loadSingle(40214L, "hbjm_jobhr"));
        bill.set("org", BusinessDataServiceHelper.loadSingle(100L, "bos_org"));
        FormView view = new FormView(TsirmHost.parameter("tsirm_hireapprovalsg"), bill);
        assertFalse(HireApprovalViewService.verifyPositionAndJob(view, view.getModel()));
        assertEquals("已选岗位绑定了职位信息,不可自定义选择职位,已选岗位绑定了行政组织,不可自定义选择拟入职部门",
                ((Map<?, ?>) Recorder.get("notifications").get(0)).get("message"));
        bill.set("job", BusinessDataServiceHelper.loadSingle(40213L, "hbjm_jobhr"));
        bill.set("org", BusinessDataServiceHelper.loadSingle(40002L, "bos_org"));
        assertTrue(HireApprovalService.verifyPositionAndJob(Collections.singletonList(bill)).getFailReason().isEmpty());
    }

    @Test
    void onlyAFileInProcessOfACandidateNotBlacklistedWithoutABillInForceMayStartAHireApproval() throws Exception {
        load();
        DynamicObject candidate = BusinessDataServiceHelper.loadSingle(40206L, "tsirm_stdrsm");
        candidate.set("datastatus", "-4");
        SaveServiceHelper.update(candidate);
        Map<Long, String> refused = refused("hireApproval", 40108L, 40103L, 40242L, 40241L);
        assertEquals("AF40108：当前候选人已存在有效录用申请单，不能重复申请", refused.get(40108L));
        assertEquals("AF40103：只有档案状态为“流程中” ，才能执行录用审批", refused.get(40103L));
        assertEquals("AF40242：已加入黑名单，无法执行录用审批", refused.get(40242L));
        assertNull(refused.get(40241L));
        // a rejected bill is still in force; a discarded one is not
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(40109L, "tsirm_hireapprovalsg");
        bill.set("billstatus", "E");
        SaveServiceHelper.update(bill);
        assertTrue(refused("hireApproval", 40108L).containsKey(40108L));
        bill.set("billstatus", "F");
        SaveServiceHelper.update(bill);
        assertTrue(refused("hireApproval", 40108L).isEmpty());
        assertEquals("当前OP没有被加入校验枚举类,校验失败", refused("hireRecommend", 40241L).get(40241L));
    }

    @Test
    void aTransferStillUnderWayLeavesTheFileInProcess() throws Exception {
        run("hire-approval", "40241", "40242");
        DynamicObject transfer = BusinessDataServiceHelper.newDynamicObject("hdm_transferbill");
        transfer.set("billno", "TR-NEW");
        transfer.set("bdepemp", 40218L);
        transfer.set("transferstatus", "1");
        transfer.set("createtime", new java.util.Date());
        SaveServiceHelper.save(new DynamicObject[] {transfer});
        DynamicObject bill = BusinessDataServiceHelper.loadSingle("tsirm_hireapprovalsg", "id",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("appfile", "=", 40242L)});
        HireApprovalDomainService.batchSyncTransferStatus(new DynamicObject[] {bill});
        bill = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "tsirm_hireapprovalsg");
        assertEquals("H", bill.getString("cbochgstatus"));
        assertEquals("TR-NEW", bill.getString("txtchgbillno"));
        assertEquals("A", AppFileHelper.queryOne(40242L).getString("filestatus"));
    }

    @Test
    void selectingTwoFilesWhereOneIsTakenIsAnsweredWithTheCodesTip() throws Exception {
        load();
        ListView view = TsirmHost.listView(null, "tsirm_appfile_viewc");
        view.addControl(new BillList("billlistap"));
        view.setSelectedRows(40101L, 40102L);
        assertTrue(AppFileListHelper.overSelectOneData(TsirmHost.listPlugin(view)));
        assertEquals("只能选择1条数据执行", ((Map<?, ?>) Recorder.get("notifications").get(0)).get("message"));
    }

    private static Map<Long, String> refused(String event, Long... appFileIds) {
        Map<Long, String> refused = new LinkedHashMap<>();
        for (OperateErrorInfo error : HireApprovalService.filterAppFileByEvent(event, Arrays.asList(appFileIds)).getAllErrorInfo()) {
            refused.put((Long) error.getPkValue(), error.getMessage());
        }
        return refused;
    }

    /** Whether each tab of the file's page is visible. */
    private static List<Object> tabs(Map<String, Object> out, Long appFileId) {
        return new ArrayList<>(((Map<?, ?>) at(out, "result." + appFileId + ".tabs")).values());
    }

    private static List<Long> sorted(Object ids) {
        return ((java.util.Collection<?>) ids).stream().map(id -> ((Number) id).longValue()).sorted().collect(Collectors.toList());
    }
}
