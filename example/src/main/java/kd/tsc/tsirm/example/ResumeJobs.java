package kd.tsc.tsirm.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.stubs.host.Recorder;
import kd.stubs.host.ResumeAnalysisServer;
import kd.stubs.store.Json;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumefilterBusinessHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumerFilterBiz;
import kd.tsc.tsirm.business.domain.rsm.api.helper.RsmExpApiHelper;
import kd.tsc.tsirm.business.domain.rsm.api.service.ResumeLangAblService;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmWorkExpHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tsirm.business.domain.rsm.common.service.AILabelMsgHelper;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.InviteUpdateService;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.RsmUpdateMainService;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.RsmUpdateService;
import kd.tsc.tsirm.business.domain.rsm.service.AddResumeBizServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tsirm.business.domain.rsm.sr.helper.AssignPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tsirm.business.domain.rsm.unallocate.UnAllocateRsmHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.business.domain.task.RecommendToPositionTask;
import kd.tsc.tsirm.business.domain.task.ResumeFilterTask;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

/** The start's jobs of section "Resumes and screening" (domain/rsm, domain/resumefilter, domain/task). */
final class ResumeJobs {

    private ResumeJobs() {
    }

    /**
     * rsm-parse: the resume file is uploaded into the file service, as the upload control does; the
     * resume-analysis server (started on a free loopback port) parses it and the code builds the unsaved
     * tsirm_rsm with its entries, as the resume update page does after an upload.
     */
    static Object rsmParse(String file) {
        ResumeAnalysisServer server = startAnalysisServer();
        try {
            String url = upload(Paths.get(file));
            AddResumeBizServiceHelper helper = AddResumeBizServiceHelper.getInstance();
            ResumeInfo info = helper.getInputStreamByResumeUrl(url);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("url", url);
            result.put("analysis", info.getResult());
            result.put("status", info.getResultStatus());
            if (info.getResultStatus() == 200) {
                DynamicObject rsm = helper.generateResumeInfo(info);
                AppResumeBo resumeBo = new AppResumeBo(rsm);
                helper.loadExpEntity(info, resumeBo);
                result.put("rsm", Json.toMap(rsm));
                Map<String, Object> entries = new LinkedHashMap<>();
                resumeBo.getDyoCollMap().forEach((entity, rows) -> entries.put(entity, TsirmHost.rows(rows)));
                result.put("entries", entries);
            }
            return result;
        } finally {
            server.stop();
        }
    }

    /**
     * rsm-add: a resume filled in on the add-resume form (form filling) goes in for a position; the
     * code creates the candidate (or finds it) and the application file. The same resume added again
     * for the same position is answered "duplicate application".
     */
    static Object rsmAdd(long positionId) {
        DynamicObject position = PositionMService.queryOneByPositionId(positionId);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("first", saved(AddResumeHandleService.getInstance().handle(filledResume(), position, Boolean.TRUE, ResumeTypeEnum.FROM)));
        result.put("second", saved(AddResumeHandleService.getInstance().handle(filledResume(), position, Boolean.TRUE, ResumeTypeEnum.FROM)));
        return result;
    }

    /** The resume as the add-resume form hands it over: the resume, its delivery and one education. */
    private static AppResumeBo filledResume() {
        DynamicObject delivery = AddResumeService.generateDeliveryDt(null, null, 20201L, 20202L);
        DynamicObject rsm = new HRBaseServiceHelper("tsirm_srrsm").generateEmptyDynamicObject();
        long rsmId = ID.genLongId();
        rsm.set("id", rsmId);
        rsm.set("fullname", "赵六");
        rsm.set("gender", 1010L);
        rsm.set("phone", "+86-13720000001");
        rsm.set("email", "zhaoliu@example.com");
        rsm.set("birthday", ResumeAnalysisHelper.parseDate("1994-05-20"));
        ResumeAnalysisHelper.setCreatorAndTime(rsm);
        DynamicObject edu = new HRBaseServiceHelper("tsirm_srrsmeduexp").generateEmptyDynamicObject();
        edu.set("id", ID.genLongId());
        edu.set("rsm", rsmId);
        edu.set("startdate", ResumeAnalysisHelper.parseDate("2012-09"));
        edu.set("endingdate", ResumeAnalysisHelper.parseDate("2016-06"));
        edu.set("othschname", "浙江大学");
        edu.set("specialtyname", "软件工程");
        edu.set("ishighestedu", true);
        AppResumeBo resumeBo = new AppResumeBo(rsm, delivery);
        resumeBo.setEntry("tsirm_srrsmeduexp", Collections.singletonList(edu));
        return resumeBo;
    }

    /**
     * rsm-assign: the unallocated-resume list (its filter) shows the resumes; the selected ones are
     * given a position on the assign-position form: each gets an application file, and the e-mail
     * title or attachment name becomes a resume rule of the position. The list's close callback then
     * reports success.
     */
    static Object rsmAssign(long positionId, List<Long> rsmIds) {
        Map<String, Object> result = new LinkedHashMap<>();
        DynamicObject[] listed = new HRBaseServiceHelper("tsirm_rsm").query("id,fullname",
                new QFilter[] {UnAllocateRsmHelper.getUnAllocatedQFilter()}, "id");
        result.put("unallocated", TsirmHost.ids(listed));
        FormView listView = TsirmHost.view("tsirm_rsm_unallocated");
        AbstractFormPlugin listPlugin = TsirmHost.formPlugin(listView);
        if (UnAllocateRsmHelper.validateIsRsmDelete(rsmIds, listView, UnAllocateRsmHelper.getStdRsmChangeTip())) {
            return result;
        }
        result.put("blacklisted", UnAllocateRsmHelper.getBlackListSet(rsmIds));
        UnAllocateRsmHelper.assignPosition(rsmIds, listPlugin);
        AssignPositionHelper helper = AssignPositionHelper.getInstance();
        RsmAssignRuleDto rule = helper.getRsmAssignRule(helper.assignPosition(helper.getPositionNameAndAddress(rsmIds)));
        List<Object> saved = new ArrayList<>();
        for (Long rsmId : rsmIds) {
            for (SaveCandidateResult r : helper.appFileJudgmentRepetition(rsmId, positionId)) {
                saved.add(saved(r));
            }
        }
        result.put("assigned", saved);
        if (rule != null) {
            rule.setPositionId(positionId);
            result.put("rule", rule.getKeyword());
            result.put("ruleSaved", helper.insertRsmAssignRule(rule).getSuccess());
        }
        UnAllocateRsmHelper.handleClosedCallback(listPlugin,
                new ClosedCallBackEvent("tsirm_assignposition", Boolean.TRUE));
        return result;
    }

    /**
     * rsm-recommend-job: the scheduler runs RecommendToPositionTask with the candidates and positions
     * the talent list chose; each candidate gets an application file for each position, save where one
     * exists. The task's custom data (the summary the list shows) is the result.
     */
    static Object rsmRecommendJob(List<Long> candidateIds, List<Long> positionIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("candidateIdList", SerializationUtils.toJsonString(candidateIds));
        params.put("positionIdList", SerializationUtils.toJsonString(positionIds));
        new RecommendToPositionTask().execute(RequestContext.get(), params);
        for (Object record : Recorder.get("scheduler")) {
            Map<?, ?> fed = (Map<?, ?>) record;
            if ("customdata".equals(fed.get("action"))) {
                return JSON.parseObject((String) ((Map<?, ?>) fed.get("data")).get("data"));
            }
        }
        return null;
    }

    /**
     * rsm-invite-update: the recruiter sends the link to update a resume; the candidate opens it (the
     * main page checks the token and shows the update page, its sub-pages holding the resume's
     * experiences), checks it may still update, changes phone and self-evaluation and submits. The
     * resume, its application file and the candidate follow; the link then opens read-only.
     */
    static Object rsmInviteUpdate(long rsmId) {
        Map<String, Object> result = new LinkedHashMap<>();
        String link = InviteUpdateService.getRsmUpdateLink(rsmId, "rsm", "tsirm_srrsmupdatemain", new HashMap<>());
        result.put("link", link);
        String token = link.substring(link.indexOf("&id=") + "&id=".length());
        FormView update = openLink(token);
        result.put("opened", update.getFormId() + " " + update.getFormShowParameter().getStatus());
        AppResumeBo shown = ResumeBoHelper.getAppResumeBo(rsmId);
        ResumeBoHelper.loadAllListData(shown);
        for (String entity : ResumeMetadataService.getAllEntry("tsirm_srrsm", "3")) {
            ResumeUtilsHelper.serializeDynamicObject(update.getPageCache(), entity, shown.getEntryListIR(entity));
        }
        DynamicObject data = update.getModel().getDataEntity();
        ResumeUtilsHelper.copyObj(shown.getRsm(), data, new HashSet<>());
        if (RsmUpdateService.checkUpdateStatus(update)) {
            update.getModel().setValue("phone", "+86-13720000099");
            update.getModel().setValue("selfevaluation", "三年数据开发经验，熟悉Spark与数据仓库建模。");
            RsmUpdateService.submitData(update);
        }
        FormView reopened = openLink(token);
        result.put("reopened", reopened.getFormId() + " " + reopened.getFormShowParameter().getStatus());
        return result;
    }

    /**
     * rsm-edit (UI): on the resume page the recruiter edits the base information (the page kept what it
     * showed in its cache) and saves, then edits the work experience on the experience sub-form. The
     * resume, the candidate and the application file follow.
     */
    static Object rsmEdit(long rsmId) {
        FormView view = TsirmHost.view("tsirm_srrsm");
        IPageCache cache = view.getPageCache();
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        ResumeUtilsHelper.serialize(cache, RsmCommonHelper.getCacheEntityKey(rsm), rsm);
        rsm.set("email", "zheng11@work.example.com");
        rsm.set("phone", "+86-13720000088");
        Map<String, Object> result = new LinkedHashMap<>();
        boolean changed = RsmCommonHelper.dataIsChanged(cache, rsm);
        result.put("baseInfoChanged", changed);
        if (changed) {
            RsmCommonHelper.updateRsmInfo(rsm, RsmCommonHelper.getUpdateResumeBo(rsm, null, null), Boolean.TRUE, Boolean.TRUE, cache);
        }
        List<DynamicObject> exps = RsmWorkExpHelper.findWorkExps(rsmId, new Object[0]);
        DynamicObject exp = exps.get(0);
        ResumeUtilsHelper.serialize(cache, RsmCommonHelper.getCacheEntityKey(exp), exp);
        exp.set("positionname", "高级数据开发工程师");
        exp.set("workresponsibility", "负责数据仓库建模与ETL开发。");
        RsmWorkExpHelper.saveRsmWorkExp(ResumeExpSortHelper.sortRsmWorkExp(exps), rsmId, cache);
        return result;
    }

    /**
     * rsm-api: the resume open API. The work-experience query reads its fields from the API's
     * configuration and the resume's filter; the save call brings one new and one changed work
     * experience (dates as text), which the helper fills and the service saves; the language call adds
     * one language and changes the resume's own one, if it has one.
     */
    static Object rsmApi(long rsmId) {
        Map<String, Object> result = new LinkedHashMap<>();
        HRBaseServiceHelper workExp = new HRBaseServiceHelper("tsirm_srrsmworkexp");
        String fields = RsmExpApiHelper.queryConfigSelectFields("tsirm_rsmworkexp_query");
        Map<String, Object> query = new HashMap<>();
        query.put("id", String.valueOf(rsmId));
        QFilter[] byRsm = RsmExpApiHelper.getRsmSubInfoQFilter(query).toArray(new QFilter[0]);
        result.put("fields", fields);
        result.put("queried", workExp.queryOriginalCollection(fields, byRsm));
        List<Long> before = TsirmHost.ids(workExp.query("id", byRsm));
        Map<String, Object> added = new HashMap<>();
        added.put("id", 0L);
        added.put("rsm", rsmId);
        added.put("companyname", "武汉光谷数据有限公司");
        added.put("positionname", "数据架构师");
        added.put("startdate", "2022-01-01");
        added.put("endingdate", "2024-06-30");
        Map<String, Object> changed = new HashMap<>();
        changed.put("id", before.get(0));
        changed.put("endingdate", "2021-10-31");
        changed.put("unknownfield", "ignored");
        Pair<DynamicObjectCollection, DynamicObject[]> filled = RsmExpApiHelper.saveAndModifyRsmExpSortHandle(
                Arrays.asList(added, changed), RsmExpApiHelper.timeColumnList(), "tsirm_srrsmworkexp");
        workExp.save(filled.getLeft());
        workExp.update(filled.getRight());
        result.put("workExperiences", TsirmHost.ids(workExp.query("id", byRsm)));
        Map<String, Object> newLang = new HashMap<>();
        newLang.put("id", 0L);
        newLang.put("rsm", rsmId);
        newLang.put("languagename", 20393L);
        newLang.put("langcertscore", "N2");
        List<Map<String, Object>> langs = new ArrayList<>();
        DynamicObject[] ownLangs = new HRBaseServiceHelper("tsirm_srrsmlangabl").query("id", new QFilter[] {new QFilter("rsm", "=", rsmId)});
        if (ownLangs.length > 0) {
            Map<String, Object> editLang = new HashMap<>();
            editLang.put("id", ownLangs[0].getLong("id"));
            editLang.put("langcertscore", "CET-6");
            langs.add(editLang);
        }
        langs.add(newLang);
        ResumeLangAblService.modifyResumeLangAbl(langs);
        return result;
    }

    /**
     * rsm-ai-label: each resume, and the candidate behind it, is sent to the AI label service: one MQ
     * message per object with its basics, experiences and skills as the label service reads them.
     */
    static Object rsmAiLabel(List<Long> rsmIds) {
        for (Long rsmId : rsmIds) {
            AILabelMsgHelper.publishMsg(rsmId, 0);
            AILabelMsgHelper.publishMsg(RsmHelper.findOne(rsmId).getLong("stdrsm"), 1);
        }
        List<Object> published = new ArrayList<>();
        for (Object record : Recorder.get("mq")) {
            published.add(((Map<?, ?>) ((Map<?, ?>) record).get("message")).get("tagobjid"));
        }
        return published;
    }

    /**
     * filter-recommend: the recommend-for-screening form, opened from the application-file list with the
     * chosen files, names the interviewers and is saved. The licence check comes first: the licence
     * server refuses, the form names the candidates without a licence and stays open.
     */
    static Object filterRecommend(List<Long> appFileIds) {
        DynamicObject recommend = new HRBaseServiceHelper("tsirm_filterrecommend").generateEmptyDynamicObject();
        recommend.set("filtermark", "请评估候选人的技术能力");
        DynamicObjectCollection presentee = recommend.getDynamicObjectCollection("presentee");
        for (long userId : new long[] {20401L, 20402L}) {
            DynamicObject row = presentee.addNew();
            row.set("fbasedataid", userId);
            row.set("fbasedataid_id", userId);
        }
        FormShowParameter parameter = TsirmHost.parameter("tsirm_filterrecommend");
        parameter.setCustomParam("appfileids", SerializationUtils.toJsonString(appFileIds));
        FormView view = new FormView(parameter, recommend);
        ResumefilterBusinessHelper.saveModelAndClosePage(new ArrayList<>(), view);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("closed", view.isClosed());
        result.put("returned", view.getReturnData());
        return result;
    }

    /**
     * filter-feedback: the interviewer answers the first screening task on its own form (workflow task
     * completed, the task updated by SQL) and the others from the task list in one go; the status check
     * refuses tasks already answered. The tasks, their workflow tasks, locks and application files follow.
     */
    static Object filterFeedback(List<Long> taskIds) {
        ResumeFilterHelper helper = ResumeFilterHelper.getInstance();
        Map<String, String> formFeedback = new HashMap<>();
        formFeedback.put("filterfeedbackstatus", "3");
        formFeedback.put("filterfeedbackconclusion", "1");
        formFeedback.put("filteropinion", "基础扎实，建议安排面试");
        Tuple<List<DynamicObject>, List<String>> form = helper.getAlreadyFeedbackAndNotFeedBackList(formFeedback,
                ResumeFilterHelper.queryResumeFilterTasks(taskIds.subList(0, 1), "id", "billno", "filterfeedbackstatus", "flowtasknum"));
        form.item1.forEach(ResumerFilterBiz.init()::completeTask);
        Map<String, String> feedback = new HashMap<>();
        feedback.put("filterfeedbackstatus", "3");
        feedback.put("filterfeedbackconclusion", "1");
        feedback.put("filteropinion", "符合岗位要求");
        Tuple<List<DynamicObject>, List<String>> answered = helper.getAlreadyFeedbackAndNotFeedBackList(feedback,
                helper.queryResumeFilterTasksByPks(taskIds.subList(1, taskIds.size()).toArray()));
        helper.updateResumeFilterTask(answered.item1.toArray(new DynamicObject[0]));
        ResumerFilterBiz.init().completeBatchTask(answered.item1);
        helper.lockRightResume("1", answered.item1);
        List<Long> appFileIds = new ArrayList<>();
        for (DynamicObject task : helper.queryResumeFilterTasksByPks(taskIds.toArray())) {
            appFileIds.add(task.getLong("appfile.id"));
        }
        AppFileDataHelper.updateAppFileFilterFeedBackData(appFileIds);
        Map<String, Object> result = new LinkedHashMap<>();
        List<Long> answeredIds = TsirmHost.ids(form.item1.toArray(new DynamicObject[0]));
        answeredIds.addAll(TsirmHost.ids(answered.item1.toArray(new DynamicObject[0])));
        List<String> refused = new ArrayList<>(form.item2);
        refused.addAll(answered.item2);
        result.put("answered", answeredIds);
        result.put("refused", refused);
        return result;
    }

    /** filter-overdue-job: the scheduler runs ResumeFilterTask; tasks unanswered for three days become overdue. */
    static Object filterOverdueJob() {
        new ResumeFilterTask().execute(RequestContext.get(), new HashMap<>());
        return null;
    }

    /** The link opened in a browser: the main page checks the token and shows the page it leads to. */
    private static FormView openLink(String token) {
        FormShowParameter parameter = TsirmHost.parameter("tsirm_srrsmupdatemain");
        parameter.setCustomParam("id", token);
        FormView main = new FormView(parameter, null);
        RsmUpdateMainService.validToken(main);
        return (FormView) TsirmHost.shown(null);
    }

    private static Map<String, Object> saved(SaveCandidateResult r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", r.isSuccess());
        m.put("message", r.getMessage());
        m.put("errorType", r.getErrorType());
        m.put("appFileId", r.getAppFileId());
        m.put("rsmId", r.getRsmId());
        m.put("stdRsmId", r.getStdRsmId());
        return m;
    }

    private static ResumeAnalysisServer startAnalysisServer() {
        try {
            return ResumeAnalysisServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String upload(Path file) {
        String name = file.getFileName().toString();
        try (InputStream in = Files.newInputStream(file)) {
            return FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, "/tsirm/rsm/" + name, in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
