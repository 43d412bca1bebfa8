package kd.tsc.tsirm.example;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.stubs.host.Recorder;
import kd.stubs.store.DataStore;
import kd.stubs.store.Json;

/**
 * The start: does the host's part and no more. It loads a data file into the store, sets the
 * RequestContext user (the data file's "@context"), runs one job by name through the project's own
 * classes, and prints as JSON the job's result, what the stand-ins recorded (forms, notifications,
 * messages, workflow, MQ ...) and the rows the job added, changed and deleted. The jobs take from it
 * the host's side of a page: show parameters, views and plug-ins as the platform opens them, and
 * the forms and records the stand-ins report.
 *
 * <pre>mvn -q compile exec:java -Dexec.args="example/data.json &lt;job&gt; [args]"</pre>
 */
public final class TsirmHost {

    private TsirmHost() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: TsirmHost <data file> <job> [args...]");
            System.exit(2);
        }
        Map<String, Object> out = run(new File(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
        System.out.println(JSON.toJSONString(out, SerializerFeature.PrettyFormat,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteDateUseDateFormat));
    }

    /** Loads the data file, runs the job and returns its result, the records and the rows changed. */
    public static Map<String, Object> run(File dataFile, String job, String... args) throws IOException {
        load(dataFile);
        DataStore store = DataStore.get();
        store.markBaseline();
        Object result = job(job, args);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("job", job);
        out.put("result", Json.plain(result));
        out.put("recorded", Json.plain(Recorder.all()));
        out.put("rows", store.changes());
        return out;
    }

    /**
     * Empties the store, the records and what the host keeps from one run to the next, loads the data
     * file and sets the request's user (the file's "@context").
     */
    static void load(File dataFile) throws IOException {
        DataStore store = DataStore.get();
        store.clear();
        Recorder.clear();
        MutexHelper.clear();
        SessionManager.getCurrent().clear();
        JSONObject context = store.load(dataFile).getJSONObject("@context");
        RequestContext ctx = new RequestContext();
        if (context != null) {
            ctx.setCurrUserId(context.getLongValue("user"));
            ctx.setUserName(context.getString("userName"));
            ctx.setOrgId(context.getLongValue("org"));
            ctx.setAccountId(context.getString("account"));
            ctx.setGlobalSessionId("session-" + ctx.getCurrUserId());
        }
        RequestContext.set(ctx);
    }

    private static Object job(String job, String[] args) {
        switch (job) {
            // Licence
            case "cert-check":
                return LicenceJobs.certCheck(ids(args));
            // Adverts and positions (AdvertJobs, PositionJobs)
            case "advert-publish":
                return AdvertJobs.publish(ids(args));
            case "advert-approval":
                return AdvertJobs.approval(ids(args));
            case "advert-pages":
                return AdvertJobs.pages(Long.parseLong(args[0]), Long.parseLong(args[1]), Long.parseLong(args[2]));
            case "advert-publish-job":
                return AdvertJobs.publishJob();
            case "advert-disable-job":
                return AdvertJobs.disableJob();
            case "advert-top-urgent-job":
                return AdvertJobs.topUrgentJob();
            case "position-bill":
                return PositionJobs.bill(ids(args));
            case "position-effect":
                return PositionJobs.effect(ids(args));
            case "position-rule-assign":
                return PositionJobs.ruleAssign(ids(args));
            case "position-portrait":
                return PositionJobs.portrait(ids(args));
            case "position-home":
                return PositionJobs.home();
            case "position-perm":
                return PositionJobs.perm(ids(args));
            case "position-copy":
                return PositionJobs.copy(ids(args));
            case "intreco":
                return PositionJobs.intreco(ids(args));
            case "exam-sync":
                return PositionJobs.examSync(ids(args));
            // end Adverts and positions
            // Application files: list operations (AppFileOperateJobs)
            case "appfile-eliminate": return AppFileOperateJobs.eliminate(ids(args));
            case "appfile-recover": return AppFileOperateJobs.recover(ids(args));
            case "appfile-transfer": return AppFileOperateJobs.transfer(ids(args));
            case "appfile-stage": return AppFileOperateJobs.stage(ids(args));
            case "appfile-lock": return AppFileOperateJobs.lock(ids(args));
            case "appfile-archive": return AppFileOperateJobs.archive(ids(args));
            case "appfile-arrange-intv": return AppFileOperateJobs.arrangeIntv(ids(args));
            case "appfile-recommend-filter": return AppFileOperateJobs.recommendFilter(ids(args));
            case "appfile-send-msg": return AppFileOperateJobs.sendMsg(ids(args));
            case "appfile-exam": return AppFileOperateJobs.exam(ids(args));
            case "appfile-label": return AppFileOperateJobs.label(ids(args));
            case "appfile-offer": return AppFileOperateJobs.offer(ids(args));
            case "appfile-save-talent": return AppFileOperateJobs.saveTalent(ids(args));
            case "appfile-print": return AppFileOperateJobs.print(ids(args));
            case "appfile-add": return AppFileOperateJobs.add(ids(args));
            case "appfile-hire": return AppFileOperateJobs.hire(ids(args));
            // end Application files: list operations
            // Application files: other and hire approval (AppFileJobs)
            case "appfile-perm": return AppFileJobs.appfilePerm(ids(args));
            case "appfile-header": return AppFileJobs.appfileHeader(ids(args));
            case "appfile-create": return AppFileJobs.appfileCreate(ids(args));
            case "appfile-status": return AppFileJobs.appfileStatus(ids(args));
            case "appfile-filter-feedback": return AppFileJobs.appfileFilterFeedback(ids(args));
            case "appfile-msg-event": return AppFileJobs.appfileMsgEvent(ids(args));
            case "appfile-home": return AppFileJobs.appfileHome(ids(args));
            case "hire-approval": return AppFileJobs.hireApproval(ids(args));
            // end Application files: other and hire approval
            // Interviews (InterviewJobs)
            case "intv-arrange":
                return InterviewJobs.intvArrange(ids(args));
            case "intv-cancel":
                return InterviewJobs.intvCancel(ids(args));
            case "intv-evaluate":
                return InterviewJobs.intvEvaluate(ids(args));
            case "intv-status":
                return InterviewJobs.intvStatus(ids(args));
            case "intv-signin":
                return InterviewJobs.intvSignin(args);
            case "intv-reply":
                return InterviewJobs.intvReply(ids(args));
            case "intv-urge":
                return InterviewJobs.intvUrge(ids(args));
            case "intv-handover":
                return InterviewJobs.intvHandover(ids(args));
            case "intv-calendar":
                return InterviewJobs.intvCalendar();
            case "intv-home":
                return InterviewJobs.intvHome();
            case "intv-history":
                return InterviewJobs.intvHistory(ids(args));
            case "intv-ai":
                return InterviewJobs.intvAi(ids(args));
            case "intv-records":
                return InterviewJobs.intvRecords(ids(args));
            // end Interviews
            // Resumes and screening (ResumeJobs)
            case "rsm-parse": return ResumeJobs.rsmParse(args[0]);
            case "rsm-add": return ResumeJobs.rsmAdd(Long.parseLong(args[0]));
            case "rsm-assign": return ResumeJobs.rsmAssign(Long.parseLong(args[0]), ids(Arrays.copyOfRange(args, 1, args.length)));
            case "rsm-recommend-job": return ResumeJobs.rsmRecommendJob(ids(args[0].split(",")), ids(args[1].split(",")));
            case "rsm-invite-update": return ResumeJobs.rsmInviteUpdate(Long.parseLong(args[0]));
            case "rsm-edit": return ResumeJobs.rsmEdit(Long.parseLong(args[0]));
            case "rsm-api": return ResumeJobs.rsmApi(Long.parseLong(args[0]));
            case "rsm-ai-label": return ResumeJobs.rsmAiLabel(ids(args));
            case "filter-recommend": return ResumeJobs.filterRecommend(ids(args));
            case "filter-feedback": return ResumeJobs.filterFeedback(ids(args));
            case "filter-overdue-job": return ResumeJobs.filterOverdueJob();
            // end Resumes and screening
            // Candidates (CandidateJobs)
            case "stdrsm-header":
                return CandidateJobs.stdrsmHeader(ids(args));
            case "stdrsm-detail":
                return CandidateJobs.stdrsmDetail(ids(args));
            case "stdrsm-save":
                return CandidateJobs.stdrsmSave(ids(args));
            case "stdrsm-duplicate":
                return CandidateJobs.stdrsmDuplicate(ids(args));
            case "stdrsm-merge":
                return CandidateJobs.stdrsmMerge(ids(args));
            case "stdrsm-blacklist":
                return CandidateJobs.stdrsmBlacklist(ids(args));
            case "stdrsm-recycle":
                return CandidateJobs.stdrsmRecycle(ids(args));
            case "stdrsm-history":
                return CandidateJobs.stdrsmHistory(ids(args));
            case "stdrsm-calculate":
                return CandidateJobs.stdrsmCalculate(ids(args));
            case "stdrsm-integrity":
                return CandidateJobs.stdrsmIntegrity(ids(args));
            case "stdrsm-message":
                return CandidateJobs.stdrsmMessage(ids(args));
            case "stdrsm-attention":
                return CandidateJobs.stdrsmAttention(ids(args));
            case "stdrsm-applications":
                return CandidateJobs.stdrsmApplications(ids(args));
            case "stdrsm-laborrel":
                return CandidateJobs.stdrsmLaborrel(ids(args));
            // end Candidates
            // Talent pools (TalentPoolJobs)
            case "pool-save":
                return TalentPoolJobs.poolSave(ids(args));
            case "pool-restore-job":
                return TalentPoolJobs.restoreJob(ids(args));
            case "pool-remove-job":
                return TalentPoolJobs.removeJob(ids(args));
            case "mq-stdrsm-update":
                return TalentPoolJobs.stdRsmUpdateMessage(ids(args));
            case "mq-talentpool":
                return TalentPoolJobs.talentPoolMessage(args.length > 0 ? args[0] : "1");
            case "pool-transfer":
                return TalentPoolJobs.transfer(ids(args));
            case "pool-mgt":
                return TalentPoolJobs.poolMgt(ids(args));
            case "pool-share":
                return TalentPoolJobs.poolShare(ids(args));
            case "pool-oprecord":
                return TalentPoolJobs.poolOpRecord(ids(args));
            case "pool-overview":
                return TalentPoolJobs.overview();
            // end Talent pools
            // Personal centre, operation management, maintenance (PersonalCentreJobs, MaintenanceJobs)
            case "pc-bind":
                return PersonalCentreJobs.pcBind(ids(args));
            case "pc-deliver":
                return PersonalCentreJobs.pcDeliver(ids(args));
            case "pc-update":
                return PersonalCentreJobs.pcUpdate(Long.valueOf(args[0]));
            case "pc-unpublish":
                return PersonalCentreJobs.pcUnpublish(ids(args));
            case "pc-read":
                return PersonalCentreJobs.pcRead();
            case "pc-create-candidate":
                return PersonalCentreJobs.pcCreateCandidate(ids(args));
            case "pc-favourite":
                return PersonalCentreJobs.pcFavourite(ids(args));
            case "opmanage":
                return PersonalCentreJobs.opmanage(ids(args));
            case "upgrade-jobs":
                return MaintenanceJobs.upgradeJobs(Integer.parseInt(args[0]));
            case "generate-data-job":
                return MaintenanceJobs.generateDataJob(Integer.parseInt(args[0]), ids(Arrays.copyOfRange(args, 1, args.length)));
            case "sdk-demo":
                return MaintenanceJobs.sdkDemo(ids(args));
            // end Personal centre, operation management, maintenance
            default:
                throw new IllegalArgumentException("unknown job: " + job);
        }
    }

    /** The ids given on the command line. */
    static List<Long> ids(String... args) {
        List<Long> ids = new ArrayList<>();
        for (String a : args) {
            ids.add(Long.valueOf(a));
        }
        return ids;
    }

    /** The ids of the rows. */
    static List<Long> ids(DynamicObject... rows) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /** The rows as JSON maps (a row in a plain list would print as its id). */
    static List<Object> rows(List<DynamicObject> rows) {
        List<Object> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            out.add(Json.toMap(row));
        }
        return out;
    }

    /** The show parameter of a form of that id. */
    static FormShowParameter parameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    /** The show parameter of a form of that id, in that status. */
    static FormShowParameter parameter(String formId, OperationStatus status) {
        FormShowParameter parameter = parameter(formId);
        parameter.setStatus(status);
        return parameter;
    }

    /** A form view of {@code formId}, as the platform opens one for a plug-in. */
    static FormView view(String formId) {
        return new FormView(parameter(formId), null);
    }

    /** A list view of the list form {@code formId} over the bill form {@code billFormId}. */
    static ListView listView(String formId, String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(billFormId);
        return new ListView(parameter);
    }

    /** A list plug-in of the view, as the platform attaches one. */
    static AbstractListPlugin listPlugin(IFormView view) {
        AbstractListPlugin plugin = new AbstractListPlugin() {
        };
        plugin.setView(view);
        return plugin;
    }

    /** A form plug-in of the view, as the platform attaches one. */
    static AbstractFormPlugin formPlugin(IFormView view) {
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        plugin.setView(view);
        return plugin;
    }

    /** The last record of that kind whose {@code key} is {@code value} (the last of any when null), or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> last(String kind, String key, String value) {
        List<Object> records = Recorder.get(kind);
        for (int i = records.size() - 1; i >= 0; i--) {
            Map<String, Object> record = (Map<String, Object>) records.get(i);
            if (value == null || value.equals(record.get(key))) {
                return record;
            }
        }
        return null;
    }

    /** The view the session holds of the last form of that id shown (of any form when null), or null. */
    static IFormView shown(String formId) {
        Map<String, Object> form = last("forms", "formId", formId);
        return form == null ? null : SessionManager.getCurrent().getView((String) form.get("pageId"));
    }
}
