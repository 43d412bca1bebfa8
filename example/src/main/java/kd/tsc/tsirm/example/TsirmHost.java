package kd.tsc.tsirm.example;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.stubs.host.Recorder;
import kd.stubs.store.DataStore;
import kd.stubs.store.Json;

/**
 * The start: does the host's part and no more. It loads a data file into the store, sets the
 * RequestContext user (the data file's "@context"), runs one job by name through the project's own
 * classes, and prints as JSON the job's result, what the stand-ins recorded (forms, notifications,
 * messages, workflow, MQ ...) and the rows the job added, changed and deleted.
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
        DataStore store = DataStore.get();
        store.clear();
        Recorder.clear();
        store.load(dataFile);
        JSONObject context = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("@context");
        RequestContext ctx = new RequestContext();
        if (context != null) {
            ctx.setCurrUserId(context.getLongValue("user"));
            ctx.setUserName(context.getString("userName"));
            ctx.setOrgId(context.getLongValue("org"));
            ctx.setAccountId(context.getString("account"));
            ctx.setGlobalSessionId("session-" + ctx.getCurrUserId());
        }
        RequestContext.set(ctx);
        store.markBaseline();
        Object result = job(job, args);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("job", job);
        out.put("result", Json.plain(result));
        out.put("recorded", Json.plain(Recorder.all()));
        out.put("rows", store.changes());
        return out;
    }

    private static Object job(String job, String[] args) {
        switch (job) {
            // Licence
            case "cert-check":
                return LicenceJobs.certCheck(ids(args));
            // Adverts and positions (AdvertJobs, PositionJobs)
            // end Adverts and positions
            // Application files: list operations (AppFileOperateJobs)
            // end Application files: list operations
            // Application files: other and hire approval (AppFileJobs)
            // end Application files: other and hire approval
            // Interviews (InterviewJobs)
            // end Interviews
            // Resumes and screening (ResumeJobs)
            // end Resumes and screening
            // Candidates (CandidateJobs)
            // end Candidates
            // Talent pools (TalentPoolJobs)
            // end Talent pools
            // Personal centre, operation management, maintenance (PersonalCentreJobs, MaintenanceJobs)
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

    /** A form view of {@code formId}, as the platform opens one for a plug-in. */
    static FormView view(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return new FormView(parameter, null);
    }
}
