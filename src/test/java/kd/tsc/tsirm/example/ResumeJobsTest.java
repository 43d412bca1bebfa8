package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.stubs.host.Recorder;
import kd.stubs.host.ResumeAnalysisServer;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumefilterBusinessHelper;
import kd.tsc.tsirm.business.domain.rsm.api.helper.RsmExpApiHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmEduExpHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.InviteUpdateService;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.RsmUpdateMainService;
import kd.tsc.tsirm.business.domain.rsm.service.YGYSAnalysisService;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.PositionAndAddressDto;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tsirm.business.domain.rsm.sr.helper.AssignPositionHelper;
import kd.tsc.tsirm.common.constants.rsm.RsmAnalysisConstants;
import kd.tsc.tsirm.common.constants.rsm.RsmAnalysisKDString;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.common.exception.TSCBizException;

class ResumeJobsTest extends JobTestSupport {

    private static Path resumeFile(String text) throws IOException {
        Path file = Files.createTempFile("resume", ".txt");
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        file.toFile().deleteOnExit();
        return file;
    }

    @Test
    void parseTurnsTheUploadedFileIntoAnUnsavedResumeWithSortedEntries() throws IOException {
        Map<String, Object> out = run("rsm-parse", "example/resumes/cv.wang.wu.txt");
        assertEquals(RsmAnalysisConstants.RESULT_SUCCESS, at(out, "result.analysis"));
        assertEquals("王五", at(out, "result.rsm.fullname"));
        assertEquals("+86-13712345678", at(out, "result.rsm.phone"));
        assertEquals("wangwu@example.com", at(out, "result.rsm.email"));
        assertEquals(1010L, (Long) at(out, "result.rsm.gender"));
        assertEquals(20000, ((Number) at(out, "result.rsm.exptmonsal")).intValue());
        assertEquals("金蝶软件（中国）有限公司", at(out, "result.rsm.recentcompany"));
        assertEquals("软件工程", at(out, "result.entries.tsirm_srrsmeduexp.0.specialtyname"));
        assertEquals("1", at(out, "result.entries.tsirm_srrsmworkexp.0.isrecwork"));
        assertEquals("研发部", at(out, "result.entries.tsirm_srrsmworkexp.1.department"));
        assertEquals("3年", at(out, "result.entries.tsirm_srrsmworkexp.1.showlengthofwork"));
        assertEquals("SHr", at(out, "recorded.analysis.0.service"));
        assertEquals("txt", at(out, "recorded.analysis.0.ext"));
        assertTrue(rows(out, "rows.added.tsirm_rsm").isEmpty());
    }

    @Test
    void analysisAnswersAnIncompleteResumeAndRefusesATextWithNoResume() throws IOException {
        Map<String, Object> out = run("rsm-parse", resumeFile("赵钱\n性别：女\n邮箱：zq@example.com\n").toString());
        assertEquals(RsmAnalysisConstants.RESULT_NOTFULL, at(out, "result.analysis"));
        assertEquals(1020L, (Long) at(out, "result.rsm.gender"));
        out = run("rsm-parse", resumeFile("2020-01 - 2021-01\n").toString());
        assertEquals(500, ((Number) at(out, "result.status")).intValue());
        assertEquals("文件内容不是简历", at(out, "result.analysis"));
        assertNull(at(out, "result.rsm"));
    }

    @Test
    void ygysServiceParsesThroughItsSettingAndReportsTheServiceError() throws Exception {
        ResumeAnalysisServer server = ResumeAnalysisServer.start();
        try {
            String path = FileServiceFactory.getAttachmentFileService().upload(new FileItem("cv.txt", "/tsirm/test/cv.txt",
                    new ByteArrayInputStream("孙九\n手机：13700000009\n邮箱：sj@example.com\n自我评价：熟悉Java&Spring\n".getBytes(StandardCharsets.UTF_8))));
            ResumeInfo info = YGYSAnalysisService.getInstance().analysisRsmByFilePath(path);
            assertEquals(200, info.getResultStatus());
            assertEquals("孙九", info.getName());
            assertEquals("熟悉Java&Spring", info.getSelfEvaluation());
            assertEquals(RsmAnalysisConstants.RESULT_SUCCESS, info.getResult());
            String empty = FileServiceFactory.getAttachmentFileService().upload(new FileItem("x.txt", "/tsirm/test/x.txt",
                    new ByteArrayInputStream(new byte[0])));
            info = YGYSAnalysisService.getInstance().analysisRsmByFilePath(empty);
            assertEquals(500, info.getResultStatus());
            assertNull(info.getName());
            assertEquals(String.format(RsmAnalysisKDString.failAndContact(), RsmAnalysisConstants.RESULT_FALL, "E003",
                    "文件内容不是简历"), info.getResult());
        } finally {
            server.stop();
        }
    }

    @Test
    void addCreatesCandidateAndApplicationThenRefusesTheDuplicate() throws IOException {
        Map<String, Object> out = run("rsm-add", "20101");
        assertEquals(Boolean.TRUE, at(out, "result.first.success"));
        Long appFileId = at(out, "result.first.appFileId");
        Long stdRsmId = at(out, "result.first.stdRsmId");
        assertEquals(Boolean.FALSE, at(out, "result.second.success"));
        assertEquals("申请提交失败，同一个候选人不可重复申请。", at(out, "result.second.message"));
        assertEquals("C", at(out, "result.second.errorType"));
        assertEquals(appFileId, at(out, "result.second.appFileId"));
        assertEquals(stdRsmId, at(out, "result.second.stdRsmId"));
        Map<String, Object> appFile = row(out, "rows.added.tsirm_appfilemdl", "id", appFileId);
        assertEquals(20101L, appFile.get("position"));
        assertEquals(stdRsmId, appFile.get("stdrsm"));
        assertEquals("A", appFile.get("filestatus"));
        assertEquals(1, rows(out, "rows.added.tsirm_rsm").size());
        assertEquals(1, rows(out, "rows.added.tsirm_srrdelivery").size());
        assertEquals("赵六", row(out, "rows.added.tsirm_stdrsm", "id", stdRsmId).get("fullname"));
    }

    @Test
    void assignGivesTheUnallocatedResumesApplicationsAndTheTitleBecomesARule() throws IOException {
        Map<String, Object> out = run("rsm-assign", "20101", "20301", "20302");
        assertEquals(Arrays.asList(20301L, 20302L), at(out, "result.unallocated"));
        assertEquals(Boolean.TRUE, at(out, "result.assigned.0.success"));
        assertEquals(20322L, (Long) at(out, "result.assigned.1.stdRsmId"));
        assertEquals("后端开发工程师、深圳", at(out, "result.rule"));
        assertEquals("1", after(out, "tsirm_srrdelivery", 20311L, "assignstatus"));
        assertEquals((Long) at(out, "result.assigned.0.appFileId"), (Long) after(out, "tsirm_rsm", 20301L, "appfile"));
        assertEquals("后端开发工程师、深圳", at(out, "rows.added.tsirm_positionrule.0.keyword"));
        assertEquals("分配职位成功。", at(out, "recorded.notifications.0.message"));
    }

    @Test
    void assignRulePrefersTheMailTitleWithCityThenTheAttachment() {
        AssignPositionHelper helper = AssignPositionHelper.getInstance();
        PositionAndAddressDto titleOnly = new PositionAndAddressDto();
        titleOnly.setTitlePosition("测试工程师");
        PositionAndAddressDto attachment = new PositionAndAddressDto();
        attachment.setAttachPosition("测试工程师");
        attachment.setAttachCity("武汉");
        RsmAssignRuleDto rule = helper.getRsmAssignRule(Arrays.asList(titleOnly, attachment));
        assertEquals("测试工程师、武汉", rule.getKeyword());
        assertEquals("C", rule.getDistributedMode());
        rule = helper.getRsmAssignRule(Collections.singletonList(titleOnly));
        assertEquals("测试工程师", rule.getKeyword());
        assertEquals("B", rule.getDistributedMode());
        assertNull(helper.getRsmAssignRule(Collections.singletonList(new PositionAndAddressDto())));
    }

    @Test
    void recommendJobCreatesApplicationsSaveTheOneThatExists() throws IOException {
        Map<String, Object> out = run("rsm-recommend-job", "20323,20324", "20101,20102");
        assertEquals("共生成4条推荐申请，3条推荐成功，1条推荐失败。\n", at(out, "result.titleMsg"));
        assertTrue(((String) at(out, "result.errorMsgTotal")).contains("吴十（CAND20324），已投递数据工程师（POS20102）"));
        List<Map<String, Object>> appFiles = rows(out, "rows.added.tsirm_appfilemdl");
        assertEquals(3, appFiles.size());
        assertTrue(appFiles.stream().noneMatch(a -> Long.valueOf(20324L).equals(a.get("stdrsm")) && Long.valueOf(20102L).equals(a.get("position"))));
        assertTrue(rows(out, "rows.added.tsirm_srrsmeduexp").stream().allMatch(e -> "四川大学".equals(e.get("othschname"))));
        assertEquals(2, rows(out, "rows.added.tsirm_srrsmeduexp").size());
        out = run("rsm-recommend-job", "20323,20324", "20101,60111");
        assertEquals("周九（CAND20323）：算法工程师（POS60111）已关闭/已完成，不允许推荐。\n吴十（CAND20324）：算法工程师（POS60111）已关闭/已完成，不允许推荐。\n",
                at(out, "result.errorMsgTotal"));
        assertEquals(2, rows(out, "rows.added.tsirm_appfilemdl", "position", 20101L).size());
    }

    @Test
    void inviteUpdateSubmitsOnceThenTheLinkOpensReadOnly() throws IOException {
        Map<String, Object> out = run("rsm-invite-update", "20304");
        assertEquals("tsirm_srrsmupdate ADDNEW", at(out, "result.opened"));
        assertEquals("tsirm_srrsmupdate VIEW", at(out, "result.reopened"));
        assertEquals("+86-13720000099", after(out, "tsirm_rsm", 20304L, "phone"));
        assertNotNull(after(out, "tsirm_rsm", 20304L, "modifytime"));
        assertEquals("+86-13720000099", after(out, "tsirm_appfilemdl", 20372L, "phone"));
        assertEquals("+86-13720000099", after(out, "tsirm_stdrsm", 20326L, "phone"));
        assertEquals("武汉理工大学", at(out, "rows.added.tsirm_srrsmeduexp.0.othschname"));
        assertEquals("武汉数联科技有限公司", at(out, "rows.added.tsirm_srrsmworkexp.0.companyname"));
    }

    @Test
    void anUnknownOrUsedLinkLeadsToTheInvalidPage() {
        FormShowParameter parameter = TsirmHost.parameter("tsirm_srrsmupdatemain");
        parameter.setCustomParam("id", "no-such-token");
        Recorder.clear();
        RsmUpdateMainService.validToken(new FormView(parameter, null));
        assertEquals("tsirm_srlinkinvalid", at(Recorder.all(), "forms.0.formId"));
        assertEquals(RsmAnalysisKDString.errorCPhoneEmail(), InviteUpdateService.checkEmailPhone("phone", "not-mail"));
        assertEquals(RsmAnalysisKDString.errorCPhone(), InviteUpdateService.checkEmailPhone("+86-1234", "a@example.com"));
        assertNull(InviteUpdateService.checkEmailPhone("+86-13700000001", "a@example.com"));
    }

    @Test
    void editUpdatesResumeCandidateAndApplicationWithTheChangedKeyFields() throws IOException {
        Map<String, Object> out = run("rsm-edit", "20304");
        assertEquals("zheng11@work.example.com", after(out, "tsirm_rsm", 20304L, "email"));
        assertEquals("zheng11@work.example.com", after(out, "tsirm_appfilemdl", 20372L, "email"));
        assertEquals("高级数据开发工程师", after(out, "tsirm_srrsmworkexp", 20333L, "positionname"));
        assertEquals("高级数据开发工程师", after(out, "tsirm_stdrsm", 20326L, "recentposition"));
        assertTrue(rows(out, "rows.added.tsirm_stdworkexp").stream().anyMatch(e -> "高级数据开发工程师".equals(e.get("positionname"))));
        List<Map<String, Object>> mq = at(out, "recorded.mq");
        Map<String, Object> appFileRecord = mq.stream().filter(m -> "tsirmUpdate".equals(at(m, "message.opnumber"))).findFirst().orElse(null);
        List<Map<String, Object>> changes = at(appFileRecord, "message.changeList");
        assertTrue(changes.stream().anyMatch(c -> "email".equals(c.get("fieldkey")) && "zheng11@example.com".equals(c.get("originalvalue"))));
        // a save that fails is reported and leaves the resume as it was
        load();
        DynamicObject rsm = RsmHelper.findOne(20304L);
        rsm.set("email", "zheng11@work.example.com");
        assertThrows(TSCBizException.class, () -> RsmCommonHelper.updateRsmInfo(rsm, null, Boolean.TRUE, Boolean.TRUE, null));
        assertEquals("zheng11@example.com", RsmHelper.findOne(20304L).getString("email"));
        // with no experiences cached, every stored one is taken
        assertEquals(2, RsmEduExpHelper.getAllEduExpSortList(10101L, null).size());
    }

    @Test
    void apiFillsOnlyKnownFieldsSavesExperiencesAndLanguages() throws IOException {
        Map<String, Object> out = run("rsm-api", "20304");
        assertEquals("id,companyname,positionname,startdate,endingdate", at(out, "result.fields"));
        assertEquals("数据开发工程师", at(out, "result.queried.0.positionname"));
        assertEquals(2, ((List<?>) at(out, "result.workExperiences")).size());
        Map<String, Object> changed = row(out, "rows.changed.tsirm_srrsmworkexp", "id", 20333L);
        assertEquals("2021-10-31 00:00:00", at(changed, "endingdate.after"));
        assertFalse(changed.containsKey("unknownfield"));
        assertEquals("数据架构师", at(out, "rows.added.tsirm_srrsmworkexp.0.positionname"));
        assertEquals("CET-6", after(out, "tsirm_rsmlangabl", 20391L, "langcertscore"));
        assertEquals(20393L, (Long) at(out, "rows.added.tsirm_rsmlangabl.0.languagename"));
        out = run("rsm-api", "20301");
        assertNull(at(out, "rows.changed.tsirm_rsmlangabl"));
        assertEquals(20301L, (Long) at(out, "rows.added.tsirm_rsmlangabl.0.rsm"));
        Map<String, Object> bad = new HashMap<>();
        bad.put("id", 0L);
        bad.put("startdate", "2022/13/45");
        assertThrows(TSCBizException.class, () -> RsmExpApiHelper.saveAndModifyRsmExpSortHandle(
                Collections.singletonList(bad), RsmExpApiHelper.timeColumnList(), "tsirm_srrsmworkexp"));
    }

    @Test
    void aiLabelPublishesResumeAndCandidate() throws IOException {
        Map<String, Object> out = run("rsm-ai-label", "20301", "20304");
        assertEquals(Arrays.asList(20301L, 20321L, 20304L, 20326L), at(out, "result"));
        List<Map<String, Object>> mq = at(out, "recorded.mq");
        assertEquals(4, mq.size());
        assertEquals("tsc.tspr.ailabel_queue", mq.get(0).get("queue"));
        assertEquals(20301L, (Long) at(mq.get(0), "message.tagobjid"));
        assertEquals(1030L, (Long) at(mq.get(1), "message.tagobjtypeid"));
        Map<String, Object> data = JSON.parseObject(at(mq.get(0), "message.data"));
        assertEquals("深圳云帆科技有限公司", at(data, "employments.0.company_name"));
        assertEquals("2019-07", at(data, "employments.0.start_date"));
        assertEquals("。负责订单系统后端开发。。主导服务拆分。。", data.get("raw_text"));
    }

    @Test
    void recommendStopsAtTheLicenceRefusalAndTheCodeBehindItCreatesTheTasks() throws IOException {
        Map<String, Object> out = run("filter-recommend", "20373", "20374");
        assertEquals("verifyCertCount", at(out, "recorded.licence.0.ask"));
        assertEquals("error", at(out, "recorded.notifications.0.level"));
        assertEquals("张三、李四许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", at(out, "recorded.notifications.0.message"));
        assertEquals(Boolean.FALSE, at(out, "result.closed"));
        assertTrue(rows(out, "rows.added.tsirm_resscrtask").isEmpty());

        DynamicObject recommend = new HRBaseServiceHelper("tsirm_filterrecommend").generateEmptyDynamicObject();
        DynamicObject presentee = recommend.getDynamicObjectCollection("presentee").addNew();
        presentee.set("fbasedataid", 20401L);
        presentee.set("fbasedataid_id", 20401L);
        FormView view = new FormView(TsirmHost.parameter("tsirm_filterrecommend"), recommend);
        ResumefilterBusinessHelper.saveModelAndClosePage(Collections.emptyList(), view, Arrays.asList(20373L, 20374L));
        assertTrue(view.isClosed());
        assertEquals("提交成功", ((Map<?, ?>) view.getReturnData()).get("success"));
        DynamicObject[] tasks = new HRBaseServiceHelper("tsirm_resumefilter").query("id",
                new QFilter[] {new QFilter("resscr", "=", recommend.getLong("id"))});
        assertEquals(2, tasks.length);
        assertEquals("1", tasks[0].getString("filterfeedbackstatus"));
        assertEquals(20401L, tasks[0].getLong("filterhandlepeople.id"));
        assertTrue(tasks[0].getString("flowtasknum") != null);
        assertEquals(2, Recorder.get("workflow").size());
        assertEquals("tsirmResumeFilter", at(Recorder.get("mq").get(0), "message.opnumber"));
    }

    @Test
    void aRecommendToMoreThanTenInterviewersIsRefusedAndOneToNobodyLeavesNoRow() throws IOException {
        load();
        DynamicObject recommend = new HRBaseServiceHelper("tsirm_filterrecommend").generateEmptyDynamicObject();
        for (int i = 0; i < 11; i++) {
            recommend.getDynamicObjectCollection("presentee").addNew().set("fbasedataid_id", 20401L + i % 2);
        }
        FormView view = new FormView(TsirmHost.parameter("tsirm_filterrecommend"), recommend);
        ResumefilterBusinessHelper.saveModelAndClosePage(Collections.emptyList(), view, Arrays.asList(20373L, 20374L));
        assertEquals("最多只能选择10个要推荐给的人", ((Map<?, ?>) Recorder.get("notifications").get(0)).get("message"));
        assertEquals(0L, recommend.getLong("id"));
        assertFalse(view.isClosed());

        recommend = new HRBaseServiceHelper("tsirm_filterrecommend").generateEmptyDynamicObject();
        view = new FormView(TsirmHost.parameter("tsirm_filterrecommend"), recommend);
        ResumefilterBusinessHelper.saveModelAndClosePage(Collections.emptyList(), view, Arrays.asList(20373L, 20374L));
        assertEquals("提交失败，你已全部取消将候选人推荐给面试官筛选。", ((Map<?, ?>) view.getReturnData()).get("tip"));
        assertTrue(recommend.getLong("id") != 0L);
        assertFalse(new HRBaseServiceHelper("tsirm_filterrecommend").isExists(recommend.getLong("id")));
    }

    @Test
    void feedbackAnswersTheOpenTasksAndRefusesTheAnsweredOne() throws IOException {
        Map<String, Object> out = run("filter-feedback", "20411", "20412", "20413");
        assertEquals(Arrays.asList(20411L, 20412L), at(out, "result.answered"));
        assertEquals("RF20413 : 反馈失败，只有未反馈/超期未反馈的数据才能进行反馈!", at(out, "result.refused.0"));
        assertEquals("3", after(out, "tsirm_resscrtask", 20411L, "filterfeedbackstatus"));
        assertEquals("1", after(out, "tsirm_resscrtask", 20411L, "filterfeedbackconclusion"));
        assertEquals("3", after(out, "tsirm_resscrtask", 20412L, "filterfeedbackstatus"));
        assertNull(row(out, "rows.changed.tsirm_resscrtask", "id", 20413L));
        assertEquals(",2,3,", after(out, "tsirm_appfilemdl", 20374L, "filterstatus"));
        assertEquals("completeFreeFlowTask", at(out, "recorded.workflow.0.action"));
        assertEquals("wf-20411", at(out, "recorded.workflow.0.node"));
        assertTrue(((Map<?, ?>) at(out, "recorded.workflow.1.tasks")).containsKey("20431"));
        assertEquals(20374L, (Long) at(out, "rows.added.tsirm_appfileflowlock.0.appfile"));
        out = run("filter-feedback", "20413", "20411");
        assertEquals(Collections.singletonList(20411L), at(out, "result.answered"));
        assertEquals("RF20413 : 反馈失败，只有未反馈/超期未反馈的数据才能进行反馈!", at(out, "result.refused.0"));
        assertEquals(Collections.singletonList("batchComplete"), values(rows(out, "recorded.workflow"), "action"));
    }

    @Test
    void overdueJobMarksTasksOlderThanThreeDaysAndCountsThemOnTheFiles() throws IOException {
        Map<String, Object> out = run("filter-overdue-job");
        assertEquals("2", after(out, "tsirm_resscrtask", 20411L, "filterfeedbackstatus"));
        assertNull(row(out, "rows.changed.tsirm_resscrtask", "id", 20414L));
        assertNull(row(out, "rows.changed.tsirm_resscrtask", "id", 20412L));
        assertEquals(2, ((Number) after(out, "tsirm_appfilemdl", 20373L, "nofkfilterfknum")).intValue());
    }
}
