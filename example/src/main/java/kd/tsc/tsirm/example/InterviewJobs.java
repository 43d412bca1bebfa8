package kd.tsc.tsirm.example;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.base.BaseShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.application.InterviewApplicationService;
import kd.tsc.tsirm.business.application.external.ExtGptService;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsirm.business.domain.intv.service.home.ArgIntvServiceImp;
import kd.tsc.tsirm.business.domain.intv.service.home.IntvEvlServiceImp;
import kd.tsc.tsirm.business.domain.intv.service.home.TssrmServiceCache;
import kd.tsc.tsirm.business.domain.intv.service.interveranswer.HandOverWorkflowAndMailEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailCommonHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.IntvGroupCandidateHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.IntvMethodHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.SignInStatusHelper;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;

/** The start's jobs of section "Interviews" (domain/intv, application). */
final class InterviewJobs {

    private static final String ARGINTV = "tsirm_argintv";
    private static final String CALENDAR_FORM = "tsirm_intvcalendar";

    private InterviewJobs() {
    }

    /**
     * intv-arrange: the save of each interview arrangement as its operation does it: the validator's
     * checks, then the interview tasks, evaluations and candidate tasks, the workflow and the notices. An
     * arrangement that already has tasks is an edit: its edit form has moved every group an hour later.
     */
    static Object intvArrange(List<Long> argIntvIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long argIntvId : argIntvIds) {
            DynamicObject argIntv = ArgIntvHelper.selectById(argIntvId, ARGINTV);
            QFilter ofArgIntv = new QFilter("argintv", "=", argIntvId);
            boolean isAddNew = IntvTaskHelper.getInstance().getIntvTasks(ofArgIntv).length == 0;
            if (!isAddNew) {
                for (DynamicObject group : groups(argIntv)) {
                    group.set("intvstarttime", group.getLong("intvstarttime") + 3600);
                    group.set("intvendtime", group.getLong("intvendtime") + 3600);
                }
            }
            List<String> refused = checks(argIntv);
            if (!refused.isEmpty()) {
                result.put(argIntvId, refused);
                continue;
            }
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache()
                    .put("tsirm_isAddNew_Intv" + argIntvId, String.valueOf(isAddNew), Integer.MAX_VALUE, TimeUnit.DAYS);
            Map<String, List<Map<String, String>>> notices = new LinkedHashMap<>();
            for (CfgMsgRecvType type : new CfgMsgRecvType[] {CfgMsgRecvType.INTERVIEWER, CfgMsgRecvType.CANDIDATE,
                CfgMsgRecvType.RECEIVER}) {
                notices.put(type.getBaseDataId(), new ArrayList<>());
            }
            ArgIntvHelper helper = new ArgIntvHelper();
            helper.generateFlowOfIntv(argIntv, isAddNew, notices);
            new HRBaseServiceHelper(ARGINTV).saveOne(argIntv);
            helper.arrangeInterviewExecuteTasks(argIntv);
            if (isAddNew) {
                List<DynamicObject> tasks = Arrays.asList(IntvTaskHelper.getInstance().getIntvTasks(ofArgIntv));
                List<DynamicObject> appFileTasks = Arrays.asList(IntvAppfileTaskHelper.getInstance().getAppfileTasks(ofArgIntv));
                IntvMailHelper.getInstance().processAddNew(argIntv, tasks, appFileTasks, true,
                        IntvMailCommonHelper.getInterviewNoticeModel(argIntv, InterviewMailType.ADD), null, null);
            }
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("isAddNew", isAddNew);
            one.put("notices", notices);
            result.put(argIntvId, one);
        }
        return result;
    }

    private static DynamicObjectCollection groups(DynamicObject argIntv) {
        return argIntv.getDynamicObjectCollection("tsirm_intvroundentry").get(0).getDynamicObjectCollection("tsirm_intvgroupentry");
    }

    /** The save validator's checks: candidates in process, no clash between groups, interview open, not begun, not evaluated. */
    private static List<String> checks(DynamicObject argIntv) {
        List<IntvCheckResultEntity> results = new ArrayList<>(IntvCheckHelper.checkIntvCandateState(argIntv));
        List<IntvCheckEntity> groups = new ArrayList<>();
        for (DynamicObject group : groups(argIntv)) {
            IntvCheckEntity entity = new IntvCheckEntity();
            entity.setObjName(group.getDynamicObjectCollection("groupcandate").stream()
                    .map(c -> c.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.joining(",")));
            entity.setIntvers(IntvCheckHelper.getIntvers(group.getDynamicObjectCollection("intver")));
            entity.setIntvAddress(group.getString("interviewlocation") + group.getString("interviewroom"));
            entity.setIntvStartTime(IntvDateUtil.getIntvDateTime(group.getDate("intvdate"), group.getLong("intvstarttime")));
            entity.setIntvEndTime(IntvDateUtil.getIntvDateTime(group.getDate("intvdate"), group.getLong("intvendtime")));
            groups.add(entity);
        }
        results.addAll(IntvCheckHelper.checkIntvObject(groups));
        long id = argIntv.getLong("id");
        Map<String, IntvCheckResultEntity> states = new LinkedHashMap<>();
        states.put("checkIntvState", IntvCheckHelper.checkIntvState(id));
        states.put("checkIntvStartTime", IntvCheckHelper.checkIntvStartTime(id));
        states.put("checkAppFileTaskStatus", IntvCheckHelper.checkAppFileTaskStatus(id));
        List<String> refused = results.stream().filter(r -> !r.isCheckResult()).map(IntvCheckResultEntity::getCheckMessage)
                .collect(Collectors.toList());
        states.forEach((check, r) -> {
            if (!r.isCheckResult()) {
                refused.add(check);
            }
        });
        return refused;
    }

    /**
     * intv-cancel: the interview list's cancel of whole arrangements, with their candidates' tasks; an id of a
     * candidate task is the interview detail's cancel of that one candidate of its arrangement.
     */
    static Object intvCancel(List<Long> ids) {
        Map<String, Object> result = new LinkedHashMap<>();
        List<DynamicObject> argIntvs = TsrbsHelper.selectByIdList(ids, ARGINTV);
        if (!argIntvs.isEmpty()) {
            List<DynamicObject> appFileTasks = Arrays.asList(IntvAppfileTaskHelper.getInstance()
                    .getAppfileTasks(new QFilter("argintv", "in", ids)));
            result.put("arrangements", IntvDetailUtil.cancelIntv(argIntvs, appFileTasks, Boolean.FALSE));
        }
        List<DynamicObject> candidateTasks = Arrays.asList(IntvAppfileTaskHelper.getInstance().getAppfileTasks(ids));
        if (!candidateTasks.isEmpty()) {
            result.put("candidates", IntvDetailUtil.cancelIntv(null, candidateTasks, Boolean.TRUE));
        }
        return result;
    }

    /**
     * intv-evaluate: the evaluation form's submit for each evaluation: the interviewer's own evaluation, or
     * the current user's proxy evaluation of another interviewer's, with the questionnaire's answers.
     */
    static Object intvEvaluate(List<Long> intvEvlIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        IntvEvlHelper helper = IntvEvlHelper.getInstance();
        List<DynamicObject> evaluated = new ArrayList<>();
        for (Long id : intvEvlIds) {
            DynamicObject intvEvl = helper.findById(id);
            String refused = helper.checkIntvEvlStatus(intvEvl);
            if (refused != null) {
                result.put(id, refused);
                continue;
            }
            intvEvl.set("intvevlrslt", "A");
            intvEvl.set("interviewcontent", "专业基础扎实，项目经验与岗位匹配");
            helper.setObjValue(intvEvl, "B");
            helper.updateIntvevls(new DynamicObject[] {intvEvl});
            intvEvl.set("intvevlqunrID", intvEvl.getDynamicObject("round").getLong("interviewevl"));
            helper.saveIntvevlans(intvEvl, "B", "{\"evalResult\":[{\"subAnswer\":\"5\",\"comment\":\"表达清晰\","
                    + "\"inspectDimid\":\"1\",\"inspectQuid\":\"11\",\"suboptionId\":\"111\"}]}");
            Map<Object, Integer> status = helper.getAllIntvEvlStatus(intvEvl);
            helper.updateAppfileTaskData(status, intvEvl.getDynamicObject("appfiletask"));
            helper.updateIntvtaskData(status, intvEvl.getDynamicObject("intvtask"));
            DynamicObject argIntv = intvEvl.getDynamicObject("argintv");
            helper.updateArgIntvData(status, argIntv);
            helper.sendMessage(intvEvl, argIntv);
            helper.updateIntvTodoTask(String.valueOf(intvEvl.getDynamicObject("intvtask").getLong("id")), intvEvl);
            evaluated.add(intvEvl);
            result.put(id, intvEvl.getString("interviewstatus"));
        }
        IntvOpRecordService.getInstance().intvOp(evaluated);
        return result;
    }

    /** intv-status: the interview detail page marks each candidate signed in, attending and passed. */
    static Object intvStatus(List<Long> appFileTaskIds) {
        Map<Long, String> result = new LinkedHashMap<>();
        for (DynamicObject appFileTask : IntvAppfileTaskHelper.getInstance().getAppfileTasks(appFileTaskIds)) {
            IntvDetailUtil.updateSignInStatus(appFileTask, "B");
            IntvDetailUtil.updateReplyStatus(appFileTask, "B");
            IntvDetailUtil.updateTotalResult(appFileTask, "A");
            result.put(appFileTask.getLong("id"), appFileTask.getString("taskstatus") + appFileTask.getString("intvevlstatus"));
        }
        return result;
    }

    /** intv-signin: the sign-in page of each phone number signs its candidate in to today's interview. */
    static Object intvSignin(String... phones) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String phone : phones) {
            Map<Long, Boolean> signed = new LinkedHashMap<>();
            for (Long appFileId : new IntvGroupCandidateHelper().selectAppfileIdList(phone)) {
                int candidateFlag = new IntvMethodHelper().getCandidateFlag(appFileId);
                if (candidateFlag != -1) {
                    new SignInStatusHelper().updateSignInStatus(appFileId, candidateFlag);
                }
                signed.put(appFileId, candidateFlag != -1);
            }
            result.put(phone, signed);
        }
        return result;
    }

    /**
     * intv-reply: the candidates' answer page: the first candidate task given accepts, the others refuse for
     * the first reason offered.
     */
    static Object intvReply(List<Long> appFileTaskIds) {
        Map<Long, String> result = new LinkedHashMap<>();
        FormView view = TsirmHost.view("tsirm_answer");
        DynamicObject reason = new HRBaseServiceHelper("tsrbd_reason").query("", new QFilter[0])[0];
        for (DynamicObject appFileTask : IntvAppfileTaskHelper.getInstance().getAppfileTasks(appFileTaskIds)) {
            DynamicObject appFile = appFileTask.getDynamicObject("application");
            String title = appFileTask.getDynamicObject("argintv").getString("interviewtitle");
            if (result.isEmpty()) {
                appFileTask.set("applicationanswer", "B");
                IntvAppfileTaskHelper.getInstance().updateTasks(appFileTask);
                IntvOpRecordService.getInstance().replyAcceptOR(appFile, title);
            } else {
                appFileTask.set("applicationanswer", "C");
                appFileTask.getDynamicObjectCollection("recrursn").addNew().set("fbasedataid", reason);
                appFileTask.set("refusalcause", "当天需出差");
                IntvAppfileTaskHelper.getInstance().updateTasks(appFileTask);
                IntvOpRecordService.getInstance().replyRefuseOR(appFile, appFileTask.getDynamicObjectCollection("recrursn"),
                        appFileTask.getString("refusalcause"), title, view);
            }
            result.put(appFileTask.getLong("id"), appFileTask.getString("applicationanswer"));
        }
        return result;
    }

    /** intv-urge: the interview list urges the interviewers' evaluations and the candidates' answers. */
    static Object intvUrge(List<Long> appFileTaskIds) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("urgeIntvevl", IntvUrgeHelper.urgeIntvevl(appFileTaskIds, null));
        result.put("urgeAppAnswer", IntvUrgeHelper.urgeAppAnswer(appFileTaskIds));
        return result;
    }

    /** intv-handover: the interviewer hands the interview tasks given (after the first id, the user taking over) over. */
    static Object intvHandover(List<Long> ids) {
        DynamicObject passedPerson = TsrbsHelper.selectById(ids.get(0), "bos_user");
        DynamicObjectCollection intvTasks = new DynamicObjectCollection();
        intvTasks.addAll(Arrays.asList(IntvTaskHelper.getInstance()
                .getIntvTasks(new QFilter("id", "in", ids.subList(1, ids.size())))));
        ArgIntvHelper helper = ArgIntvHelper.getInstance();
        HandOverWorkflowAndMailEntity handOver = helper.handOverTo(intvTasks, passedPerson);
        // the handover form saves each arrangement with the interviewers of its group handed over
        for (DynamicObject intvTask : intvTasks) {
            DynamicObject group = intvTask.getDynamicObject("intvgroup");
            DynamicObject argIntv = ArgIntvHelper.selectById(intvTask.getLong("argintv.id"), ARGINTV);
            groups(argIntv).stream().filter(g -> g.getLong("id") == group.getLong("id")).forEach(g -> {
                g.getDynamicObjectCollection("intver").clear();
                g.getDynamicObjectCollection("intver").addAll(group.getDynamicObjectCollection("intver"));
            });
            new HRBaseServiceHelper(ARGINTV).saveOne(argIntv);
        }
        helper.handOverWorkflowAndMail(handOver);
        return handOver.getIntvTaskListNew().stream().map(t -> t.getLong("id")).collect(Collectors.toList());
    }

    /**
     * intv-calendar (UI): the home page opens the current user's interview calendar, its custom control asks
     * for this and next week, and the user saves two free periods tomorrow.
     */
    static Object intvCalendar() {
        FormView home = TsirmHost.view("tsirm_intvhomepage");
        SetAbleInterviewTimeFormHelper.openSetInterviewTimePage(home, CALENDAR_FORM, InterviewTimeWayEnum.ENTRANCE_HOMPAGE, null);
        BaseShowParameter parameter = (BaseShowParameter) TsirmHost.shown(CALENDAR_FORM).getFormShowParameter();
        DynamicObject calendar = new HRBaseServiceHelper("tsirm_intvcalendartpl").loadSingle(parameter.getPkId());
        FormView view = new FormView(parameter, calendar);
        view.setParentView(home);
        CustomControl control = new CustomControl("customcontrolap");
        view.addControl(control);
        SetAbleInterviewTimeFormHelper plugin = SetAbleInterviewTimeFormHelper.getInstance();
        plugin.saveOpenParamToCache(view);
        plugin.hideBtn(view);
        LocalDate today = LocalDate.now();
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("startTime", date(today.atStartOfDay()).getTime());
        request.put("endTime", date(today.plusDays(13).atTime(23, 59)).getTime());
        plugin.renderJsonData(JSON.toJSONString(request), view);
        LocalDate tomorrow = today.plusDays(1);
        Map<String, Object> day = new LinkedHashMap<>();
        day.put("interviewDate", date(tomorrow.atStartOfDay()).getTime());
        day.put("periodList", Arrays.asList(period(tomorrow, 9, 12), period(tomorrow, 14, 18)));
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("selected", Boolean.TRUE);
        saved.put("noPromptTipFlag", Boolean.FALSE);
        saved.put("ableInterviewTime", Arrays.asList(day));
        String json = JSON.toJSONString(saved);
        plugin.setJsonValueToObj(json, view.getModel().getDataEntity(), view);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("rendered", control.getData());
        result.put("saved", json);
        result.put("calendar", parameter.getPkId());
        return result;
    }

    private static Map<String, Object> period(LocalDate day, int from, int to) {
        Map<String, Object> period = new LinkedHashMap<>();
        period.put("startTime", date(day.atTime(from, 0)).getTime());
        period.put("endTime", date(day.atTime(to, 0)).getTime());
        return period;
    }

    private static Date date(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** intv-home: the current user's interview home page: arrangements, evaluations and calendar of the fortnight. */
    static Object intvHome() {
        Date today = date(LocalDate.now().atStartOfDay());
        String first = LocalDate.now().toString();
        String last = LocalDate.now().plusDays(13).toString();
        ArgIntvServiceImp argIntvService = (ArgIntvServiceImp) TssrmServiceCache.get(ArgIntvServiceImp.class);
        IntvEvlServiceImp intvEvlService = (IntvEvlServiceImp) TssrmServiceCache.get(IntvEvlServiceImp.class);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("myArrangeToday", argIntvService.listArgIntv("myarrange", today));
        result.put("myResponsibleToday", argIntvService.listArgIntv("myresponsible", today));
        result.put("myArrangeDates", argIntvService.listArgIntvDate("myarrange", first, last));
        result.put("todayEvaluations", TsirmHost.ids(intvEvlService.listTodayIntvEvl()));
        result.put("pendingEvaluations", TsirmHost.ids(intvEvlService.listIntvTask(first, last)));
        result.put("evaluationsToday", TsirmHost.ids(intvEvlService.listIntvTask(today)));
        result.put("calendar", IntvTaskHelper.getInstance().getIntvCalendarLists(today, date(LocalDate.now().plusDays(14).atStartOfDay())));
        return result;
    }

    /** intv-history: the interview history card of each application file. */
    static Object intvHistory(List<Long> appFileIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long appFileId : appFileIds) {
            List<Map<String, Object>> cards = new ArrayList<>();
            try (DataSet rows = IntervEvalHelper.joinDataSet("IntervEvalHelper", String.valueOf(appFileId))) {
                for (Row row : rows) {
                    Map<String, Object> card = new LinkedHashMap<>();
                    IntervEvalHelper.getIntvevlMap(row, card);
                    IntervEvalHelper.getOtherFields(row, card, String.valueOf(appFileId));
                    IntervEvalHelper.dbGroup(row.getLong("intvgroup"), card);
                    cards.add(card);
                }
            }
            result.put(appFileId, cards);
        }
        return result;
    }

    /**
     * intv-ai: the interview assistant of each application file begins with the GPT licence check (the
     * licence server refuses: the assistant stops, with nothing generated).
     */
    static Object intvAi(List<Long> appFileIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long appFileId : appFileIds) {
            result.put(appFileId, ExtGptService.getInstance().isHaveGPTCert());
        }
        return result;
    }

    /** intv-records: the interview records of the employees given (last 30 days) and each record's interview detail. */
    static Object intvRecords(List<Long> employeeIds) {
        InterviewApplicationService service = new InterviewApplicationService();
        Map<String, Object> records = service.getInterviewRecord(employeeIds,
                date(LocalDate.now().minusDays(30).atStartOfDay()), new Date());
        Map<String, Object> details = new LinkedHashMap<>();
        records.values().forEach(employee -> ((List<?>) ((Map<?, ?>) employee).get("data")).forEach(appFile -> {
            Long appFileId = Long.valueOf(String.valueOf(((Map<?, ?>) appFile).get("id")));
            details.putAll(service.getInterviewDetail(appFileId));
        }));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("records", records);
        result.put("details", details);
        return result;
    }
}
