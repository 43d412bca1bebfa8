package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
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
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.InterviewAiService;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateParamEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeHelper;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tsirm.common.entity.intv.calendar.IntvCalendar;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;

class InterviewJobsTest extends JobTestSupport {

    @Test
    void arrangeCreatesTheTasksWorkflowMeetingsAndNoticesAndAnEditResetsThem() throws Exception {
        Map<String, Object> out = run("intv-arrange", "50101", "50201");
        List<Map<String, Object>> tasks = rows(out, "rows.added.tsirm_intvtasktpl", "argintv", 50101);
        assertEquals(Arrays.asList(50001L, 50002L), tasks.stream().map(t -> t.get("interviewer")).collect(Collectors.toList()));
        // a task takes its group's times
        assertEquals(Arrays.asList(36000L, 39600L), Arrays.asList(num(tasks.get(1).get("intvstarttime")), num(tasks.get(1).get("intvendtime"))));
        assertEquals(2, rows(out, "rows.added.tsirm_intvevl", "argintv", 50101).size());
        List<Map<String, Object>> candidateTasks = rows(out, "rows.added.tsirm_appfiletask", "argintv", 50101);
        assertEquals(Arrays.asList(50031L, 50032L),
                candidateTasks.stream().map(t -> t.get("application")).collect(Collectors.toList()));
        assertEquals(2, rows(out, "rows.added.tsirm_channelrelation", "argintv", 50101).size());
        assertEquals(2, rows(out, "recorded.dispatch").stream().filter(d -> "createMeeting".equals(d.get("method"))).count());
        assertEquals(3, rows(out, "recorded.workflow").stream().filter(w -> "start".equals(w.get("action"))).count());
        // the new arrangement is recorded as arranged for each candidate, the edit as modified
        assertEquals(Arrays.asList("tsirmArgIntv", "tsirmArgIntv", "tsirmModifyIntv"),
                rows(out, "recorded.mq").stream().map(m -> at(m, "message.opnumber")).collect(Collectors.toList()));
        assertEquals("面试邀请：Java开发工程师 一面", at(out, "recorded.messages.0.messageTitle"));
        // each interviewer's mail is the arrangement's interviewer template, greeting him alone
        String interviewerMail = at(out, "recorded.messages.1.messageContent");
        assertTrue(interviewerMail.contains("赵面试您好，已为您安排面试“Java开发工程师 一面”。"), interviewerMail);
        assertEquals("周敏您好，诚邀您参加面试“Java开发工程师 一面”。", at(out, "recorded.sms.3.content"));
        String candidateMail = at(out, "recorded.messages.3.messageContent");
        assertTrue(candidateMail.contains("<p>周敏您好，诚邀您参加"), candidateMail);
        // the second group's interviewer is told of his own group's time; candidates' notices carry the candidate type
        String secondGroup = at(out, "result.50101.notices.1020.1.interviewarrangelist");
        assertTrue(secondGroup.contains("10:00-11:00") && !secondGroup.contains("09:00-10:00"), secondGroup);
        assertEquals("1010", at(out, "result.50101.notices.1010.0.msgReceiverType"));
        // each candidate's notice answers their own candidate task
        String link = at(out, "result.50101.notices.1010.1.intverviewanswer");
        assertTrue(link.contains("appfileTaskId=" + candidateTasks.get(1).get("id")), link);
        // the edit moved the group an hour: the old task and evaluation give way to new ones, the meeting follows
        assertEquals(Boolean.FALSE, at(out, "result.50201.isAddNew"));
        assertEquals("E", after(out, "tsirm_intvtasktpl", 50231, "taskstatus"));
        assertEquals("C", after(out, "tsirm_intvevl", 50241, "handlestatus"));
        assertTrue(String.valueOf((Object) after(out, "tsirm_appfiletask", 50251, "intvtime")).endsWith("10:00:00"));
        assertEquals(1, rows(out, "rows.added.tsirm_intvtasktpl", "argintv", 50201).size());
        assertEquals("yzj-50221", at(rows(out, "recorded.dispatch").get(2), "params.id"));
        String edited = at(out, "result.50201.notices.1020.0.interviewarrangelist");
        assertTrue(edited.contains("原面试时间"), edited);
    }

    @Test
    void arrangeRefusesAnEliminatedCandidateAndClashingGroups() throws Exception {
        load();
        HRBaseServiceHelper appFiles = new HRBaseServiceHelper("tsirm_appfilemdl");
        DynamicObject appFile = appFiles.loadSingle(50031L);
        appFile.set("filestatus", "B");
        appFiles.saveOne(appFile);
        Map<?, ?> refused = (Map<?, ?>) InterviewJobs.intvArrange(Collections.singletonList(50101L));
        assertEquals(Collections.singletonList("孙晓已淘汰不可安排面试"), refused.get(50101L));
        assertEquals(0, IntvTaskHelper.getInstance().getIntvTasks(new QFilter("argintv", "=", 50101L)).length);
        // one interviewer in both groups, starting at the same time and ending apart
        load();
        DynamicObject argIntv = ArgIntvHelper.selectById(50101L, "tsirm_argintv");
        DynamicObject second = argIntv.getDynamicObjectCollection("tsirm_intvroundentry").get(0)
                .getDynamicObjectCollection("tsirm_intvgroupentry").get(1);
        second.set("intvstarttime", 32400L);
        second.getDynamicObjectCollection("intver").get(0).set("fbasedataid", new HRBaseServiceHelper("bos_user").loadSingle(50001L));
        new HRBaseServiceHelper("tsirm_argintv").saveOne(argIntv);
        refused = (Map<?, ?>) InterviewJobs.intvArrange(Collections.singletonList(50101L));
        assertEquals(Collections.singletonList("孙晓与周敏面试官时间冲突，建议重新调整；"), refused.get(50101L));

        Date nine = new Date(1_000_000_000_000L);
        Date ten = new Date(nine.getTime() + 3_600_000L);
        IntvCheckEntity first = check("A组", "王面试", "A201", nine, ten);
        assertEquals("A组与B组面试地址和面试官时间冲突，建议重新调整；",
                IntvCheckHelper.compareCheckObj(first, check("B组", "王面试", "A201", nine, ten)).getCheckMessage());
        assertEquals("A组与B组面试官时间冲突，建议重新调整；", IntvCheckHelper.compareCheckObj(first,
                check("B组", "王面试", "A202", new Date(nine.getTime() + 1_800_000L), ten)).getCheckMessage());
        assertEquals("A组与B组面试地址冲突，建议重新调整；",
                IntvCheckHelper.compareCheckObj(first, check("B组", "赵面试", "A201", nine, ten)).getCheckMessage());
        assertTrue(IntvCheckHelper.compareCheckObj(first, check("B组", "王面试", "A201", ten,
                new Date(ten.getTime() + 3_600_000L))).isCheckResult());
        List<IntvCheckResultEntity> pairs = IntvCheckHelper.checkIntvObject(new ArrayList<>(Arrays.asList(
                check("A组", "王面试", "A201", nine, ten), check("B组", "赵面试", "A202", nine, ten),
                check("C组", "王面试", "A203", nine, ten))));
        assertEquals(1, pairs.stream().filter(r -> !r.isCheckResult()).count());
    }

    private static IntvCheckEntity check(String name, String interviewer, String address, Date start, Date end) {
        IntvCheckEntity entity = new IntvCheckEntity();
        entity.setObjName(name);
        entity.setIntvers(new ArrayList<>(Collections.singletonList(interviewer)));
        entity.setIntvAddress(address);
        entity.setIntvStartTime(start);
        entity.setIntvEndTime(end);
        return entity;
    }

    @Test
    void anEditTellsAddedRemovedAndKeptInterviewers() throws Exception {
        load();
        DynamicObject argIntv = ArgIntvHelper.selectById(50201L, "tsirm_argintv");
        DynamicObjectCollection rounds = argIntv.getDynamicObjectCollection("tsirm_intvroundentry");
        DynamicObjectCollection intvers = rounds.get(0).getDynamicObjectCollection("tsirm_intvgroupentry").get(0)
                .getDynamicObjectCollection("intver");
        intvers.addNew().set("fbasedataid", new HRBaseServiceHelper("bos_user").loadSingle(50003L));
        intvers.remove(0);
        ArgIntvUpdateParamEntity param = new ArgIntvUpdateParamEntity();
        param.setArgIntvId(50201L);
        param.setRoundsNew(rounds);
        param.setIntvTasksOld(IntvTaskHelper.getInstance().getIntvTasks(new QFilter("argintv", "=", 50201L)));
        param.setIntvelsOld(ArgIntvUpdateHelper.getIntvIntvels(50201L));
        param.setAppfileTaskDOs(ArgIntvUpdateHelper.getAppfileTasks(50201L));
        ArgIntvUpdateResultEntity change = ArgIntvUpdateHelper.getIntvChange(param).get(0);
        assertEquals(Collections.singletonList(50003L), change.getInterViewerIdAdd());
        assertEquals(Collections.singletonList(50001L), change.getInterViewerIdDelete());
        assertFalse(change.isGroupIntvTimeChange());
        assertEquals(50231L, ArgIntvUpdateHelper.getDeleteIntvTask(Collections.singletonList(change))[0].getLong("id"));
        assertEquals(50241L, ArgIntvUpdateHelper.getDeleteIntvels(Collections.singletonList(change))[0].getLong("id"));
        // an edit that moves only the first of two groups keeps that group's candidate notice past the unchanged group
        load();
        DynamicObject twoGroups = ArgIntvHelper.selectById(50301L, "tsirm_argintv");
        DynamicObject first = twoGroups.getDynamicObjectCollection("tsirm_intvroundentry").get(0)
                .getDynamicObjectCollection("tsirm_intvgroupentry").get(0);
        first.set("intvstarttime", first.getLong("intvstarttime") + 3600);
        first.set("intvendtime", first.getLong("intvendtime") + 3600);
        Map<String, List<Map<String, String>>> notices = new HashMap<>();
        for (CfgMsgRecvType type : new CfgMsgRecvType[] {CfgMsgRecvType.INTERVIEWER, CfgMsgRecvType.CANDIDATE, CfgMsgRecvType.RECEIVER}) {
            notices.put(type.getBaseDataId(), new ArrayList<>());
        }
        new ArgIntvHelper().generateFlowOfIntv(twoGroups, false, notices);
        assertEquals(1, notices.get(CfgMsgRecvType.CANDIDATE.getBaseDataId()).size());
    }

    @Test
    void cancelClosesBothInterviewsAndOneCandidateOfAThirdAndSendsTheCancelNotices() throws Exception {
        Map<String, Object> out = run("intv-cancel", "50301", "50401", "50652");
        assertEquals(Boolean.TRUE, at(out, "result.arrangements"));
        assertEquals(Boolean.TRUE, at(out, "result.candidates"));
        for (long id : new long[] {50301, 50401}) {
            assertEquals("C", after(out, "tsirm_argintv", id, "interviewstatus"));
        }
        for (long id : new long[] {50331, 50332, 50431, 50632}) {
            assertEquals("C", after(out, "tsirm_intvtasktpl", id, "taskstatus"));
        }
        for (long id : new long[] {50351, 50352, 50451, 50652}) {
            assertEquals("B", after(out, "tsirm_appfiletask", id, "taskstatus"));
        }
        assertEquals("C", after(out, "tsirm_intvevl", 50441, "handlestatus"));
        // one candidate cancelled: his arrangement, the other group and its candidate stay
        assertNull(after(out, "tsirm_argintv", 50601, "interviewstatus"));
        assertNull(after(out, "tsirm_intvtasktpl", 50631, "taskstatus"));
        assertNull(after(out, "tsirm_appfiletask", 50651, "taskstatus"));
        // every group's candidates and interviewers are told, at their group's time; the one cancelled candidate and his group's
        List<Map<String, Object>> mails = rows(out, "recorded.messages").stream()
                .filter(m -> m.get("receiverType") != null).collect(Collectors.toList());
        assertEquals(Arrays.asList("cand3@example.com", "cand4@example.com", "admin@example.com", "zhao.intv@example.com",
                "cand4@example.com", "admin@example.com", "zhao.intv@example.com", "cand2@example.com", "zhao.intv@example.com"),
                mails.stream().map(m -> m.get("email")).collect(Collectors.toList()));
        assertTrue(String.valueOf(mails.get(0).get("content")).startsWith("吴磊您好，原定于"));
        assertTrue(String.valueOf(mails.get(3).get("content")).contains("10:00-11:00"), String.valueOf(mails.get(3).get("content")));
        // each arrangement records its own candidates
        assertEquals(Arrays.asList("郑洁", "郑洁"), rows(out, "recorded.mq").stream().filter(m -> String.valueOf((Object) at(m,
                "message.oprtext")).contains("终面")).map(m -> at(m, "message.bizobjname")).collect(Collectors.toList()));
        // candidates of two groups cancelled together: each one's group task ends
        out = run("intv-cancel", "50351", "50652");
        assertEquals("C", after(out, "tsirm_intvtasktpl", 50331, "taskstatus"));
        assertEquals("C", after(out, "tsirm_intvtasktpl", 50632, "taskstatus"));
    }

    @Test
    void cancelIsRefusedOnceAnInterviewerHasEvaluated() throws Exception {
        run("intv-evaluate", "50441");
        DynamicObject argIntv = ArgIntvHelper.selectById(50201L, "tsirm_argintv");
        Recorder.clear();
        assertTrue(ArgIntvHelper.getInstance().setCancelStatus(argIntv));
        assertEquals("cancelMeeting", at(Recorder.get("dispatch").get(0), "method"));
        assertFalse(ArgIntvHelper.getInstance().setCancelStatus(ArgIntvHelper.selectById(50401L, "tsirm_argintv")));
        assertEquals("A", ArgIntvHelper.selectById(50401L, "tsirm_argintv").getString("interviewstatus"));
        DynamicObject evaluatedTask = IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(50451L, "id,application,argintv,intvgroup");
        assertFalse(IntvDetailUtil.cancelIntv(null, Collections.singletonList(evaluatedTask), Boolean.TRUE));
        assertFalse(IntvDetailUtil.cancelIntv(null, null, null));
        // a finished, evaluated arrangement: the list's cancel is refused before anything is written
        Map<String, Object> out = run("intv-cancel", "50501");
        assertEquals(Boolean.FALSE, at(out, "result.arrangements"));
        assertTrue(rows(out, "rows.changed.tsirm_argintv").isEmpty());
    }

    @Test
    void evaluateRecordsTheOwnAndTheProxyEvaluationAndClosesTheInterview() throws Exception {
        Map<String, Object> out = run("intv-evaluate", "50341", "50342");
        assertEquals("B", at(out, "result.50341"));
        assertEquals("C", at(out, "result.50342"));
        assertEquals(1001L, (Long) after(out, "tsirm_intvevl", 50342, "interviewevaluator"));
        assertEquals(2, rows(out, "rows.added.tsirm_intvevlans", "intvevlqunr", 50091).size());
        assertEquals("C", after(out, "tsirm_appfiletask", 50352, "taskstatus"));
        assertEquals("A", after(out, "tsirm_appfiletask", 50352, "intvevlstatus"));
        assertEquals("B", after(out, "tsirm_intvtasktpl", 50332, "taskstatus"));
        assertEquals("B", after(out, "tsirm_argintv", 50301, "interviewstatus"));
        assertEquals(Collections.singletonList(50002L), at(out, "recorded.messages.0.userIds"));
        assertEquals("管理员代面试官赵面试评价了候选人郑洁的面试“Java开发工程师 技术面”，评价结果：通过。",
                at(out, "recorded.mq.1.message.oprtext"));
        assertEquals("complete", at(out, "recorded.workflow.0.action"));
        assertEquals(Arrays.asList("evaluate", "agentEvaluate"), values(rows(out, "recorded.workflow"), "decision"));
    }

    @Test
    void evaluationChecksAndTheOverallResultRule() throws Exception {
        run("intv-cancel", "50401");
        IntvEvlHelper helper = IntvEvlHelper.getInstance();
        assertEquals("面试已取消，请刷新后重试。", helper.checkIntvEvlStatus(helper.findById(50441L)));
        DynamicObject evl = helper.findById(50341L);
        evl.set("enable", "0");
        assertEquals("面试信息“已被修改”，重新刷新页面再评价。", helper.checkIntvEvlStatusAndEnable(evl));
        DynamicObject task = IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(50351L, "id");
        for (String[] results : new String[][] {{"A", "A", "A"}, {"B", "B", "B"}, {"A", "B", "C"}}) {
            Map<Object, Integer> map = new HashMap<>();
            map.put("resultcount", 2);
            map.merge(results[0], 1, Integer::sum);
            map.merge(results[1], 1, Integer::sum);
            helper.updateAppfileTaskData(map, task);
            assertEquals(results[2], IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(50351L, "id")
                    .getString("intvevlstatus"));
        }
    }

    @Test
    void statusMarksSignInReplyAndResultAndFinishesTheTasks() throws Exception {
        Map<String, Object> out = run("intv-status", "50351", "50352");
        assertEquals("CA", at(out, "result.50351"));
        assertEquals("B", after(out, "tsirm_appfiletask", 50352, "signinstatus"));
        assertEquals("B", after(out, "tsirm_appfiletask", 50352, "applicationanswer"));
        assertEquals("B", after(out, "tsirm_intvtasktpl", 50331, "taskstatus"));
        assertEquals("管理员将候选人郑洁在面试“Java开发工程师 技术面”中的综合评价修改为通过。",
                at(out, "recorded.mq.5.message.oprtext"));
        assertNull(IntvDetailUtil.updateReplyStatus(IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(50351L,
                "id,taskstatus"), "C"));

        // a result that cannot be saved, its task having no evaluation, is rolled back and reported
        new HRBaseServiceHelper("tsirm_intvevl").deleteByFilter(new QFilter[] {new QFilter("appfiletask", "=", 50251L)});
        DynamicObject task = IntvAppfileTaskHelper.getInstance().getAppfileTasks(Collections.singletonList(50251L))[0];
        assertThrows(RuntimeException.class, () -> IntvDetailUtil.updateTotalResult(task, "A"));
        assertEquals("A", IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(50251L, "taskstatus").getString("taskstatus"));
    }

    @Test
    void signinSignsInTodaysCandidateOnly() throws Exception {
        Map<String, Object> out = run("intv-signin", "13900050033", "13900050034");
        assertEquals(Boolean.TRUE, at(out, "result.13900050033.50033"));
        assertEquals(Boolean.FALSE, at(out, "result.13900050034.50034"));
        assertEquals("B", after(out, "tsirm_appfiletask", 50351, "signinstatus"));
        assertEquals(1, ((List<?>) at(out, "rows.changed.tsirm_appfiletask")).size());
        String notice = at(out, "recorded.messages.0.content");
        assertTrue(notice.startsWith("吴磊 已签到") && notice.endsWith("前往 深圳软件产业基地A101 提前准备面试"), notice);
    }

    @Test
    void replyRecordsTheAcceptanceAndTheRefusalWithItsReasons() throws Exception {
        Map<String, Object> out = run("intv-reply", "50351", "50352");
        assertEquals("B", after(out, "tsirm_appfiletask", 50351, "applicationanswer"));
        assertEquals("C", after(out, "tsirm_appfiletask", 50352, "applicationanswer"));
        assertEquals("候选人吴磊回复面试“Java开发工程师 技术面”：参加。", at(out, "recorded.mq.0.message.oprtext"));
        assertEquals("候选人郑洁回复面试“Java开发工程师 技术面”：不参加，原因：面试时间与工作安排冲突；其他原因不能参加，当天需出差。",
                at(out, "recorded.mq.1.message.oprtext"));
    }

    @Test
    void urgeUrgesTheBegunEvaluationAndTheUnbegunAnswer() throws Exception {
        Map<String, Object> out = run("intv-urge", "50351", "50352");
        IntvUrgeResultEntity evaluation = at(out, "result.urgeIntvevl");
        IntvUrgeResultEntity answer = at(out, "result.urgeAppAnswer");
        assertEquals(Collections.singletonList("郑洁的面试尚未开始，不可催促评价。"), evaluation.showMessages);
        assertEquals(Collections.singletonList("吴磊"), evaluation.utgeCheckSuccessName);
        assertEquals(Collections.singletonList("吴磊的面试已结束，不可催促。"), answer.showMessages);
        assertEquals("您的吴磊面试尚未评价，请关注任务列表，及时处理", at(out, "recorded.messages.1.content"));
        assertEquals("金蝶软件（中国）有限公司的面试通知尚未答复", at(out, "recorded.messages.2.messageTitle"));
        assertEquals("13900050034", at(out, "recorded.sms.0.phone"));
        assertTrue(at(row(out, "rows.changed.tsirm_appfiletask", "id", 50352), "urgeanswertime") != null);
        assertTrue(at(row(out, "rows.changed.tsirm_intvtasktpl", "id", 50331), "urgeintvevltime") != null);
        // urged today already: refused with the code's message
        assertEquals("郑洁今天已催促答复。",
                IntvUrgeHelper.urgeAppAnswer(Collections.singletonList(50352L)).showMessages.get(0));
        assertEquals("条数不能大于100", IntvUrgeHelper.checkUrgeNum(Collections.nCopies(101, 1L), 100).showMessages.get(0));
    }

    @Test
    void handoverGivesTheTasksToTheNewInterviewerAndRestartsTheirWorkflow() throws Exception {
        Map<String, Object> out = run("intv-handover", "50003", "50331", "50431");
        List<Map<String, Object>> tasks = rows(out, "rows.added.tsirm_intvtasktpl", "interviewer", 50003);
        assertEquals(Arrays.asList(50301L, 50401L), tasks.stream().map(t -> t.get("argintv")).collect(Collectors.toList()));
        assertEquals(Arrays.asList(50351L, 50451L), rows(out, "rows.added.tsirm_intvevl", "interviewer", 50003).stream()
                .map(e -> e.get("appfiletask")).collect(Collectors.toList()));
        List<Map<String, Object>> flow = rows(out, "recorded.workflow");
        assertEquals(String.valueOf(tasks.get(0).get("id")), flow.get(0).get("businessKey"));
        assertNull(at(flow.get(0), "nodes.0.extProps.hidetaskincenter"));
        assertEquals("abandon", flow.get(2).get("action"));
        assertEquals("50331", flow.get(2).get("businessKey"));
        // the arrangement lists the new interviewer beside the co-interviewer; the old task and evaluation end
        Map<String, Object> argIntv = row(out, "rows.changed.tsirm_argintv", "id", 50401);
        assertEquals(Arrays.asList(50002L, 50003L),
                values(at(argIntv, "tsirm_intvroundentry.after.0.tsirm_intvgroupentry.0.intver"), "fbasedataid"));
        assertEquals("C", after(out, "tsirm_intvtasktpl", 50331, "taskstatus"));
        assertEquals("C", after(out, "tsirm_intvevl", 50341, "handlestatus"));
        assertEquals("转交面试通知：Java开发工程师 技术面", at(out, "recorded.messages.0.messageTitle"));
        assertEquals(Collections.singletonList("qian.intv@example.com"), at(out, "recorded.messages.0.params.email"));
    }

    @Test
    void calendarSavesTheChosenPeriodsAndRendersTheTaskTimes() throws Exception {
        Map<String, Object> out = run("intv-calendar");
        assertEquals("请设置您的可面试时间", at(out, "recorded.forms.0.customParams.page_caption"));
        Map<String, Object> calendar = rows(out, "rows.added.tsirm_intvcalendartpl", "interviewer", 1001).get(0);
        List<Map<String, Object>> entries = at(calendar, "tsirm_canintventry");
        assertEquals(Arrays.asList("09:00:00", "14:00:00"), entries.stream()
                .map(e -> String.valueOf(e.get("starttime")).substring(11)).collect(Collectors.toList()));
        String rendered = at(out, "result.rendered.customDataObj");
        assertTrue(rendered.contains("unableInterviewTime"), rendered);
        assertEquals("close", at(out, "recorded.view.1.action"));
    }

    @Test
    void homeListsTheUsersArrangementsEvaluationsAndCalendar() throws Exception {
        Map<String, Object> out = run("intv-home");
        List<Map<String, Object>> arranged = at(out, "result.myArrangeToday");
        assertEquals(Collections.singletonList(50301L), arranged.stream().map(a -> a.get("id"))
                .filter(id -> (Long) id / 10000 == 5).collect(Collectors.toList()));
        List<Map<String, Object>> responsible = at(out, "result.myResponsibleToday");
        assertTrue(responsible.stream().anyMatch(a -> Long.valueOf(50321L).equals(a.get("tsirm_intvroundentry.tsirm_intvgroupentry.id"))));
        List<String> dates = at(out, "result.myArrangeDates");
        assertTrue(dates.contains(java.time.LocalDate.now().plusDays(1) + " 00:00:00"), dates.toString());
        List<Long> today = at(out, "result.todayEvaluations");
        List<Long> pending = at(out, "result.pendingEvaluations");
        assertTrue(today.contains(50341L) && !today.contains(50441L));
        assertTrue(pending.containsAll(Arrays.asList(50341L, 50441L)) && !pending.contains(50541L));
        List<IntvCalendar> calendar = at(out, "result.calendar");
        assertTrue(calendar.stream().map(IntvCalendar::getId).collect(Collectors.toList()).containsAll(Arrays.asList(50331L, 50431L)));
    }

    @Test
    void historyShowsEachInterviewOfTheApplicationFile() throws Exception {
        Map<String, Object> out = run("intv-history", "50035", "50033");
        assertEquals("通过", at(out, "result.50035.0.intvevlrslt"));
        assertEquals("基础扎实，沟通清晰", at(out, "result.50035.0.intvcontent"));
        assertEquals("已结束", at(out, "result.50035.0.intvsts"));
        assertEquals("A301", at(out, "result.50035.0.intvroom"));
        assertEquals("未评价", at(out, "result.50033.0.invtevlsts"));
        assertEquals("管理员", at(out, "result.50033.0.intver"));
    }

    @Test
    void aiStopsAtTheGptLicenceAndTheCodeBehindItAsksWithTheResumeInYears() throws Exception {
        Map<String, Object> out = run("intv-ai", "50033", "50034");
        assertEquals(Boolean.FALSE, at(out, "result.50033"));
        assertEquals("not in the group", at(out, "recorded.licence.0.answer"));
        DynamicObject appFile = new HRBaseServiceHelper("tsirm_appfilemdl").loadSingle(50033L);
        Recorder.clear();
        InterviewAiService.getInstance().getAiQuestion(appFile);
        // the prompt gives the working years (six months stored)
        String resume = at(Recorder.get("dispatch").get(0), "params.2.var006");
        assertTrue(resume.contains("工作年限：0.5 年"), resume);
        Recorder.clear();
        InterviewAiService.getInstance().updateAllAppFileAi(appFile);
        assertEquals(Arrays.asList("生成简历关注点", "生成简历关注点标签", "生成简历亮点", "生成简历亮点标签"),
                values(Recorder.get("dispatch"), "params.1"));
    }

    @Test
    void recordsGiveTheEmployeesFinishedApplicationAndItsInterviewDetail() throws Exception {
        Map<String, Object> out = run("intv-records", "50061", "1101");
        assertEquals(50035L, (Long) at(out, "result.records.50061.data.0.id"));
        assertEquals("A", at(out, "result.details.50035.0.interviewTotalResult"));
        assertEquals(50012L, (Long) at(out, "result.details.50035.0.interviewType"));
        assertEquals("王面试", at(out, "result.details.50035.0.interviewInfoList.0.interviewerName"));
        assertEquals(50091L, (Long) at(out, "result.details.50035.0.interviewInfoList.0.evltableid"));
    }
}
