/*
 * Stand-in for the resume-analysis servers of tsirm's resume parsing: the SHr cloud analysis service
 * (SHrAnalysisService posts the form fields title, ext, isBase64, body) and the YGYS ResumeService
 * (YGYSAnalysisService posts a SOAP envelope with content and ext). A small loopback HTTP server
 * (com.sun.net.httpserver) that decodes the uploaded file, really parses its text (name, gender,
 * birthday, phone, email, job status, expected city and salary, self-evaluation, education and work
 * lines) and answers in the shape each caller reads: SHr {"code", "info", "data": {"base", "career",
 * "educationInfo", "experienceInfo"}}, YGYS the ResumeInfo JSON inside
 * TransResumeByJsonStringForFileBase64PhotoResult. A text with no name, email or phone in it is
 * answered with the service's error (SHr code 1, YGYS type 0 and error code E003). Each request is
 * recorded (kind "analysis"). start() listens on a free loopback port and points the settings
 * tsirm.rsm.analysis.shr.url and tsirm.rsm.analysis.ygys.url at it; stop() clears them.
 */
package kd.stubs.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ResumeAnalysisServer {

    /** The setting SHrAnalysisService reads for its address. */
    public static final String SHR_URL = "tsirm.rsm.analysis.shr.url";
    /** The setting YGYSAnalysisService reads for its address. */
    public static final String YGYS_URL = "tsirm.rsm.analysis.ygys.url";

    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern PHONE = Pattern.compile("(\\+\\d{1,3}-?)?1[3-9]\\d{9}");
    private static final Pattern DATE = Pattern.compile("\\d{4}(-\\d{1,2}(-\\d{1,2})?)?");
    private static final String DATE_TEXT = "\\d{4}[-./]\\d{1,2}(?:[-./]\\d{1,2})?";
    /** A dated line: "2010-09 - 2014-06 rest" or "2021-01 ~ 至今 rest". */
    private static final Pattern PERIOD = Pattern.compile(
            "^(" + DATE_TEXT + ")\\s*(?:-|~|至|–|—)+\\s*(" + DATE_TEXT + "|至今)\\s+(.+)$");
    private static final String[] EDUCATIONS = {"博士", "硕士", "MBA", "本科", "大专", "高中", "职高", "中专", "初中", "小学"};
    private static final Map<String, String> LABELS = new LinkedHashMap<>();

    static {
        LABELS.put("姓名", "name");
        LABELS.put("name", "name");
        LABELS.put("性别", "gender");
        LABELS.put("gender", "gender");
        LABELS.put("出生日期", "birthday");
        LABELS.put("生日", "birthday");
        LABELS.put("birthday", "birthday");
        LABELS.put("年龄", "age");
        LABELS.put("手机", "phone");
        LABELS.put("电话", "phone");
        LABELS.put("phone", "phone");
        LABELS.put("邮箱", "email");
        LABELS.put("email", "email");
        LABELS.put("求职状态", "jobStatus");
        LABELS.put("期望城市", "expccity");
        LABELS.put("期望月薪", "exptmonsal");
        LABELS.put("自我评价", "selfEvaluation");
    }

    private final HttpServer server;

    private ResumeAnalysisServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free loopback port and points both settings at it. */
    public static ResumeAnalysisServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ResumeAnalysisServer s = new ResumeAnalysisServer(http);
        http.createContext("/ws_analysis/cloud_common/analysis_resume.do", s::shr);
        http.createContext("/ResumeService.asmx", s::ygys);
        http.start();
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
        System.setProperty(SHR_URL, base + "/ws_analysis/cloud_common/analysis_resume.do");
        System.setProperty(YGYS_URL, base + "/ResumeService.asmx?op=");
        return s;
    }

    /** Stops the server; the settings go back to the code's own addresses. */
    public void stop() {
        server.stop(0);
        System.clearProperty(SHR_URL);
        System.clearProperty(YGYS_URL);
    }

    private void shr(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : read(ex).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String text = decode(form.get("body"), "1".equals(form.get("isBase64")));
        Map<String, Object> resume = parse(text);
        Recorder.record("analysis", "service", "SHr", "title", form.get("title"), "ext", form.get("ext"), "name", resume.get("name"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!isResume(resume)) {
            answer.put("code", 1);
            answer.put("info", "文件内容不是简历");
        } else {
            Map<String, Object> base = new LinkedHashMap<>(resume);
            Map<String, Object> career = new LinkedHashMap<>();
            Map<String, Object> data = new LinkedHashMap<>();
            for (String key : new String[] {"jobStatus", "expccity", "exptmonsal", "selfEvaluation"}) {
                move(base, career, key);
            }
            move(base, data, "educationInfo");
            move(base, data, "experienceInfo");
            data.put("base", base);
            data.put("career", career);
            answer.put("code", 0);
            answer.put("info", "success");
            answer.put("data", data);
        }
        answer(ex, "application/json;charset=utf-8", JSON.toJSONString(answer));
    }

    private void ygys(HttpExchange ex) throws IOException {
        String soap = read(ex);
        String ext = between(soap, "<ext>", "</ext>");
        Map<String, Object> resume = parse(decode(between(soap, "<content>", "</content>"), true));
        Recorder.record("analysis", "service", "YGYS", "ext", ext, "name", resume.get("name"));
        if (!isResume(resume)) {
            resume.put("type", 0);
            resume.put("name", "E003");
        } else {
            resume.put("type", 1);
        }
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><TransResumeByJsonStringForFileBase64PhotoResponse xmlns=\"http://tempuri.org/\">"
                + "<TransResumeByJsonStringForFileBase64PhotoResult>" + escape(JSON.toJSONString(resume))
                + "</TransResumeByJsonStringForFileBase64PhotoResult></TransResumeByJsonStringForFileBase64PhotoResponse>"
                + "</soap:Body></soap:Envelope>";
        answer(ex, "text/xml; charset=utf-8", body);
    }

    /**
     * The resume a text holds, by ResumeInfo field name: labelled lines ("手机：..."), the name on the
     * first plain line when no line is labelled with it, email and phone found anywhere, and the dated
     * lines under 教育经历 (school, speciality, education) and 工作经历 (company, position).
     */
    public static Map<String, Object> parse(String text) {
        Map<String, Object> resume = new LinkedHashMap<>();
        List<Map<String, Object>> educations = new ArrayList<>();
        List<Map<String, Object>> works = new ArrayList<>();
        String section = "";
        String firstPlain = null;
        for (String raw : text.split("\\r?\\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.matches("(教育经历|教育背景|Education)[：:]?")) {
                section = "edu";
                continue;
            }
            if (line.matches("(工作经历|工作经验|Work experience)[：:]?")) {
                section = "work";
                continue;
            }
            if (line.matches("\\S{2,6}(经历|技能|证书)[：:]?")) {
                section = "";
                continue;
            }
            Matcher period = PERIOD.matcher(line);
            if (period.matches() && !section.isEmpty()) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("startDate", date(period.group(1)));
                entry.put("endingDate", "至今".equals(period.group(2)) ? "至今" : date(period.group(2)));
                String[] words = period.group(3).trim().split("\\s+");
                if ("edu".equals(section)) {
                    entry.put("schoolNameId", words[0]);
                    List<String> rest = new ArrayList<>();
                    for (int i = 1; i < words.length; i++) {
                        if (isEducation(words[i])) {
                            entry.put("educationId", words[i]);
                        } else {
                            rest.add(words[i]);
                        }
                    }
                    if (!rest.isEmpty()) {
                        entry.put("speciality", String.join(" ", rest));
                    }
                    educations.add(entry);
                } else {
                    entry.put("companyName", words[0]);
                    if (words.length > 1) {
                        entry.put("positionName", words[words.length - 1]);
                    }
                    if (words.length > 2) {
                        entry.put("department", words[1]);
                    }
                    works.add(entry);
                }
                continue;
            }
            String[] kv = line.split("[：:]", 2);
            String field = kv.length == 2 ? LABELS.get(kv[0].trim().toLowerCase()) : null;
            if (field != null && !kv[1].trim().isEmpty()) {
                resume.put(field, kv[1].trim());
            } else if (firstPlain == null && section.isEmpty() && kv.length == 1 && !line.matches(".*[\\d@].*")) {
                firstPlain = line;
            }
        }
        if (!resume.containsKey("name") && firstPlain != null) {
            resume.put("name", firstPlain);
        }
        find(resume, "email", EMAIL, text);
        find(resume, "phone", PHONE, text);
        if (resume.containsKey("birthday")) {
            resume.put("birthday", date(String.valueOf(resume.get("birthday"))));
        }
        if (!educations.isEmpty()) {
            resume.put("educationInfo", educations);
        }
        if (!works.isEmpty()) {
            resume.put("experienceInfo", works);
        }
        return resume;
    }

    /** A text is a resume when it names a person, an email or a phone. */
    private static boolean isResume(Map<String, Object> resume) {
        return resume.containsKey("name") || resume.containsKey("email") || resume.containsKey("phone");
    }

    private static boolean isEducation(String word) {
        for (String e : EDUCATIONS) {
            if (e.equals(word)) {
                return true;
            }
        }
        return false;
    }

    private static String date(String text) {
        String d = text.replace('.', '-').replace('/', '-');
        return DATE.matcher(d).matches() ? d : text;
    }

    private static void find(Map<String, Object> resume, String field, Pattern pattern, String text) {
        if (!resume.containsKey(field)) {
            Matcher m = pattern.matcher(text);
            if (m.find()) {
                resume.put(field, m.group());
            }
        }
    }

    private static void move(Map<String, Object> from, Map<String, Object> to, String key) {
        if (from.containsKey(key)) {
            to.put(key, from.remove(key));
        }
    }

    private static String decode(String body, boolean base64) {
        if (body == null) {
            return "";
        }
        return base64 ? new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8) : body;
    }

    private static String between(String text, String open, String close) {
        int from = text.indexOf(open);
        int to = text.indexOf(close);
        return from < 0 || to < from ? null : text.substring(from + open.length(), to);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange ex, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
