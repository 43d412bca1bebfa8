/*
 * Builds prompt-variable maps from a recruitment application file's position and resume, sends
 * them to ExtGptService with fixed prompt ids, and cleans the returned text. The three param
 * builders fill "varNNN" keys from the position and from a text summary that appendPersonInfo
 * assembles from the resume's work, work-year and education records. Each public get method pairs
 * one prompt id with one param builder and returns "" when the service replies with its error
 * code. updateAllAppFileAi runs the four concern and highlight calls in order on a background
 * thread, splits the label replies into lists, and saves all four results through AppFileHelper.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.application.external.ExtGptService;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;

/**
 * Singleton: the constructor is private and callers obtain the one shared instance through
 * getInstance; the class holds no mutable state, so the instance can be shared across threads.
 */
public class InterviewAiService {

    private static final Log LOG = LogFactory.getLog(InterviewAiService.class);

    /**
     * Prompt ids passed as the first argument of getSyncGPTResult; each public get method below
     * uses exactly one of these five.
     */
    private static final long DEFAULT_INTERVIEWER_AI_ID = 1931855223941261312L;
    private static final long DEFAULT_RESUME_CONCERN_ID = 1931975421386055680L;
    private static final long DEFAULT_RESUME_HIGHLIGHT_ID = 1931972459435680768L;

    private static final long DEFAULT_RESUME_CONCERN_LABEL_ID = 1936305933302905856L;
    private static final long DEFAULT_RESUME_HIGHLIGHT_LABEL_ID = 1936198096581058560L;


    private InterviewAiService() {
    }

    private static final InterviewAiService INTERVIEW_AI_SERVICE = new InterviewAiService();


    public static InterviewAiService getInstance() {
        return INTERVIEW_AI_SERVICE;
    }


    /**
     * 获取简历关注点和亮点公共入参
     */
    public Map<String, String> getAIConcernAndHighLightParam(DynamicObject appFIle) {
        // Keys: var001 is the resume summary, var002 and var003 are the duties and requirements
        // wrapped in localized label text, and var004 is the position name; var001 is absent when
        // no resume is found or its summary is empty.
        Map<String, String> param = new HashMap<>(4);
        // When appFIle is null or has no position, nothing is filled and an empty map is returned.
        Optional.ofNullable(appFIle).filter(file -> appFIle.getDynamicObject("position") != null).ifPresent(a -> {
            DynamicObject position = appFIle.getDynamicObject("position");
            DynamicObject resume;
            // "appres" may hold either a bare id (Long), which is loaded through TsrbsHelper, or
            // an already loaded object.
            if (appFIle.get("appres") instanceof Long) {
                resume = TsrbsHelper.selectById(appFIle.getLong("appres"), "tsirm_rsm");
            } else {
                resume = appFIle.getDynamicObject("appres");
            }
            Optional.ofNullable(resume).ifPresent(resume1 -> {
                // Reloads the resume by primary key through ResumeBoHelper; appendPersonInfo then
                // reads its workingyears and queries related records by that key.
                DynamicObject resume2 = ResumeBoHelper.getOne(resume1.getPkValue());
                StringBuilder personInfo = new StringBuilder();
                Optional.ofNullable(resume2).ifPresent(r -> appendPersonInfo(r, personInfo));
                //简历信息
                if (HRStringUtils.isNotEmpty(personInfo.toString())) {
                    param.put("var001", personInfo.toString());
                }
            });

            //岗位
            String posTitle = position.getString("name");
            //工作职责
            param.put("var002", ResManager.loadKDString("工作职责：{0}；", "InterviewAiService_8", "tsc-tsirm-formplugin",
                    position.getString("posrespon")));
            //任职要求
            param.put("var003", ResManager.loadKDString("任职要求：{0}；", "InterviewAiService_9", "tsc-tsirm-formplugin",
                    position.getString("anoposrequirement")));
            param.put("var004", posTitle);

        });
        return param;
    }


    /**
     * 获取简历标签公共入参
     */
    public Map<String, String> getAIConcernAndHighLightLabelParam(DynamicObject appFIle) {
        // Same flow and keys as getAIConcernAndHighLightParam, but var002 and var003 carry the raw
        // duties and requirements text without the localized label wrapper.
        Map<String, String> param = new HashMap<>(4);
        Optional.ofNullable(appFIle).filter(file -> appFIle.getDynamicObject("position") != null).ifPresent(a -> {
            DynamicObject position = appFIle.getDynamicObject("position");
            DynamicObject resume;
            if (appFIle.get("appres") instanceof Long) {
                resume = TsrbsHelper.selectById(appFIle.getLong("appres"), "tsirm_rsm");
            } else {
                resume = appFIle.getDynamicObject("appres");
            }
            Optional.ofNullable(resume).ifPresent(resume1 -> {
                DynamicObject resume2 = ResumeBoHelper.getOne(resume1.getPkValue());
                StringBuilder personInfo = new StringBuilder();
                Optional.ofNullable(resume2).ifPresent(r -> appendPersonInfo(r, personInfo));
                //简历信息
                if (HRStringUtils.isNotEmpty(personInfo.toString())) {
                    param.put("var001", personInfo.toString());
                }
            });
            param.put("var002", position.getString("posrespon"));
            param.put("var003", position.getString("anoposrequirement"));
            param.put("var004", position.getString("name"));
        });
        return param;
    }


    /**
     * 获取面试提问prompt参数
     */
    public Map<String, String> getAIQuestionParam(DynamicObject appFIle) {
        // Keys: var001 position name, var002 creating org name, var003 job grade description,
        // var004 duties, var005 requirements, var006 resume summary.
        Map<String, String> param = new HashMap<>(8);
        Optional.ofNullable(appFIle).filter(file -> appFIle.getDynamicObject("position") != null).ifPresent(a -> {
            DynamicObject position = appFIle.getDynamicObject("position");
            // If the given position lacks any of these properties, the full record is loaded by
            // primary key so the reads below find them.
            if (!(position.containsProperty("posrespon")
                    && position.containsProperty("lowjobgrade")
                    && position.containsProperty("highjobgrade")
                    && position.containsProperty("anoposrequirement")
                    && position.containsProperty("appres"))) {
                position = PositionHelper.queryOne(position.getPkValue());
            }

            //岗位
            String posTitle = position.getString("name");
            param.put("var001", posTitle);
            //业务团队
            DynamicObject createOrg = position.getDynamicObject("createorg");
            // var002 is set only when the position has a createorg.
            Optional.ofNullable(createOrg).ifPresent(org -> param.put("var002", org.getString("name")));
            //岗位级别
            param.put("var003", PositionDataHelper.positionJobGradeDesc(position));

            //工作职责
            param.put("var004", position.getString("posrespon"));
            //任职要求
            param.put("var005", position.getString("anoposrequirement"));
            DynamicObject resume;
            if (appFIle.get("appres") instanceof Long) {
                resume = TsrbsHelper.selectById(appFIle.getLong("appres"), "tsirm_rsm");
            } else {
                resume = appFIle.getDynamicObject("appres");
            }
            Optional.ofNullable(resume).ifPresent(resume1 -> {
                DynamicObject resume2 = ResumeBoHelper.getOne(resume1.getPkValue());
                StringBuilder personInfo = new StringBuilder();
                Optional.ofNullable(resume2).ifPresent(r -> appendPersonInfo(r, personInfo));
                //简历信息
                if (HRStringUtils.isNotEmpty(personInfo.toString())) {
                    param.put("var006", personInfo.toString());
                }
            });
        });
        return param;
    }


    /**
     * Appends to personInfo, in this order: one "任职经历" line per position record, each ending with
     * ";", then the work-years line, then one "教育经历" line per education record, each ending with
     * ";".
     */
    private void appendPersonInfo(DynamicObject resume, StringBuilder personInfo) {
        Object resumePkId = resume.getPkValue();
        DynamicObject[] posOrgRelArray = RsmHelper.getPosorgrelByRsmId(resumePkId);
        Optional.ofNullable(posOrgRelArray)
                .ifPresent(posOrgRels -> Arrays.stream(posOrgRels).forEach(dynamicObject -> {
                    // Null entries in the returned array are skipped without output.
                    if (null == dynamicObject) {
                        return;
                    }
                    // A ParseException is logged and only this entry is skipped; the loop
                    // continues with the next record.
                    try {
                        Date startDate = dynamicObject.getDate("startdate");
                        Date endDate = dynamicObject.getDate("endingdate");
                        final Date maxDate = HRDateTimeUtils.parseDate("2100-12-31 00:00:00", "yyyy-MM-dd");
                        DynamicObject company = dynamicObject.getDynamicObject("company");
                        DynamicObject adminOrg = dynamicObject.getDynamicObject("adminorg");
                        DynamicObject position = dynamicObject.getDynamicObject("position");
                        personInfo.append(
                                ResManager.loadKDString("任职经历：{0}至{1}  在{2} {3} 任职： {4} ", "InterviewAiService_1",
                                        "tsc-tsirm-formplugin",
                                        startDate == null ? "" : HRDateTimeUtils.format(startDate, "yyyy-MM"),
                                        endDate == null ? "" : endDate.after(maxDate)
                                                ? ResManager.loadKDString("至今", "InterviewAiService_12",
                                                "tsc-tsirm-formplugin")
                                                : HRDateTimeUtils.format(endDate, "yyyy-MM"),
                                        company == null ? "" : company.getString("name"),
                                        adminOrg == null ? "" : adminOrg.getString("name"),
                                        position == null ? "" : position.getString("name")))
                                .append(";");

                    } catch (ParseException e) {
                        LOG.error("parse date error", e);
                    }

                }));
        // workingyears is divided by 12 and rounded half-up to one decimal, then trailing zeros
        // are stripped: 30 gives "2.5", 24 gives 2.0 and then "2", 0 gives "0".
        BigDecimal workYears = resume.getBigDecimal("workingyears");
        String workYearDesc = ResManager.loadKDString("工作年限：{0} 年；", "InterviewAiService_0", "tsc-tsirm-formplugin",
                workYears.divide(BigDecimal.valueOf(12), 1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        personInfo.append(workYearDesc);
        DynamicObject[] educationArray = RsmHelper.queryEducationByRsmId(resumePkId);
        Optional.ofNullable(educationArray).ifPresent(educations -> Arrays.stream(educations).forEach(dynamicObject -> {
            if (null == dynamicObject) {
                return;
            }
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("endingdate");
            DynamicObject school = dynamicObject.getDynamicObject("schoolname");

            // A non-empty othschname takes priority over the name of the linked schoolname record.
            String otherSchoolName = dynamicObject.getString("othschname");
            // 专业
            String specialtyName = dynamicObject.getString("specialtyname");
            // 学历
            DynamicObject education = dynamicObject.getDynamicObject("education");
            // 学历性质
            DynamicObject educationForm = dynamicObject.getDynamicObject("educationform");

            personInfo.append(ResManager.loadKDString("教育经历：{0}至{1}  在{2}  {3}  学习， 学历：{4}，学历性质：{5} ", "InterviewAiService_2",
                    "tsc-tsirm-formplugin",
                    startDate == null ? "" : HRDateTimeUtils.format(startDate, "yyyy-MM"),
                    endDate == null ? "" : HRDateTimeUtils.format(endDate, "yyyy-MM"),
                    HRStringUtils.isNotEmpty(otherSchoolName)
                            ? otherSchoolName : (school == null ? "" : school.getString("name")),
                    HRStringUtils.isBlank(specialtyName) ? "" : specialtyName,
                    education == null ? "" : education.getString("name"),
                    educationForm == null ? "" : educationForm.getString("name"))).append(";");

        }));

    }


    /**
     * Requests interview questions using the getAIQuestionParam map; unlike the resume methods, it
     * only strips every ``` marker rather than calling formatResult.
     */
    public String getAiQuestion(DynamicObject appFile) {
        String input = ResManager.loadKDString("生成面试问题", "InterviewAiService_3", "tsc-tsirm-formplugin");
        String syncGPTResult =
                ExtGptService.getInstance().getSyncGPTResult(DEFAULT_INTERVIEWER_AI_ID, input, getAIQuestionParam(appFile));
        // The exact result "ai.gai.10009" is treated as the failure case its log message
        // describes: the prompt id is logged and "" is returned.
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " error by  promote id {0} deleted ", DEFAULT_INTERVIEWER_AI_ID);
            return "";
        }
        // The backticks are not regex metacharacters, so this removes each literal ``` run and
        // keeps the text between the markers.
        syncGPTResult = syncGPTResult.replaceAll("```", "");
        return syncGPTResult;
    }


    /**
     * Resume concerns: uses the labelled param map and formatResult without line breaks.
     */
    public String getAIResumeConcert(DynamicObject appFile) {
        String input = ResManager.loadKDString("生成简历关注点", "InterviewAiService_3", "tsc-tsirm-formplugin");
        String syncGPTResult =
                ExtGptService.getInstance().getSyncGPTResult(DEFAULT_RESUME_CONCERN_ID, input, getAIConcernAndHighLightParam(appFile));
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " error by  promote id {0} deleted ", DEFAULT_RESUME_CONCERN_ID);
            return "";
        }
        syncGPTResult = formatResult(syncGPTResult, false);
        return syncGPTResult;
    }

    /**
     * Concern labels: uses the raw-value param map; updateAllAppFileAi then splits the reply into
     * a list with formatLabel.
     */
    public String getAIResumeConcertLabel(DynamicObject appFile) {
        String input = ResManager.loadKDString("生成简历关注点标签", "InterviewAiService_10", "tsc-tsirm-formplugin");
        String syncGPTResult =
                ExtGptService.getInstance().getSyncGPTResult(DEFAULT_RESUME_CONCERN_LABEL_ID, input, getAIConcernAndHighLightLabelParam(appFile));
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " error by  promote id {0} deleted ", DEFAULT_RESUME_CONCERN_LABEL_ID);
            return "";
        }
        syncGPTResult = formatResult(syncGPTResult, false);

        return syncGPTResult;

    }


    /**
     * Resume highlights: same flow as getAIResumeConcert with the highlight prompt id.
     */
    public String getAIResumeHighLight(DynamicObject appFile) {
        String input = ResManager.loadKDString("生成简历亮点", "InterviewAiService_4", "tsc-tsirm-formplugin");
        String syncGPTResult =
                ExtGptService.getInstance().getSyncGPTResult(DEFAULT_RESUME_HIGHLIGHT_ID, input, getAIConcernAndHighLightParam(appFile));
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " error by  promote id {0} deleted ", DEFAULT_RESUME_HIGHLIGHT_ID);
            return "";
        }
        syncGPTResult = formatResult(syncGPTResult, false);
        return syncGPTResult;
    }

    /**
     * Highlight labels: same flow as getAIResumeConcertLabel with the highlight label prompt id.
     */
    public String getAIResumeHighLightLabel(DynamicObject appFile) {
        String input = ResManager.loadKDString("生成简历亮点标签", "InterviewAiService_11", "tsc-tsirm-formplugin");
        String syncGPTResult = ExtGptService.getInstance()
                .getSyncGPTResult(DEFAULT_RESUME_HIGHLIGHT_LABEL_ID, input, getAIConcernAndHighLightLabelParam(appFile));
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " error by  promote id {0} deleted ", DEFAULT_RESUME_HIGHLIGHT_LABEL_ID);
            return "";
        }
        syncGPTResult = formatResult(syncGPTResult, false);
        return syncGPTResult;
    }




    /**
     * Returns immediately; when the "interviewerairesume" switch from AiConfigHelper is off, no
     * request is made at all.
     */
    public void updateAllAppFileAi(DynamicObject appFile) {
        if (!AiConfigHelper.getInstance().getIfOpen("interviewerairesume")) {
            return;
        }
        // The four requests run one after another on a pool thread, so the caller does not wait
        // for them.
        ThreadPools.executeOnce("updateAllAppFileAi", () -> {
                    try {
                        String aiResumeConcert = getAIResumeConcert(appFile);
                        // 简历关注点标签
                        String aiResumeConcertLabel = getAIResumeConcertLabel(appFile);
                        List<String> aiResumeConcertLabelList = formatLabel(aiResumeConcertLabel);
                        String aiResumeHighLight = getAIResumeHighLight(appFile);
                        String aiResumeHighLightLabel = getAIResumeHighLightLabel(appFile);
                        List<String> aiResumeHighLightLabelList = formatLabel(aiResumeHighLightLabel);
                        // Stores all four results together, only after all four requests have
                        // completed.
                        AppFileHelper.updateAiHighLightAndConcern(appFile, aiResumeHighLight, aiResumeHighLightLabelList,
                                aiResumeConcert, aiResumeConcertLabelList);
                    } catch (Exception e) {
                        LOG.error("AppFileHelper.updateAiHighLightAndConcern fail", e);
                    }

                }
        );


    }

    /**
     * Splits on "\n" and drops blank lines: "A\n\n B" gives ["A", " B"] (kept lines are not
     * trimmed), and "" gives an empty list.
     */
    public List<String> formatLabel(String label) {
        List<String> list = Arrays.asList(label.split("\n"));
        List<String> labelList = new ArrayList<>(list.size());
        list.forEach(strLabel -> {
            if (HRStringUtils.isBlank(strLabel)) {
                return;
            }
            labelList.add(strLabel);
        });
        return labelList;
    }

    /**
     * 去除反斜杠和引号，如有```代码块，取代码块中的内容
     *
     * @return 结果
     */
    public String formatResult(String result, boolean needBr) {
        // A null or whitespace-only result is returned unchanged.
        if (HRStringUtils.isBlank(result)) {
            return result;
        }

        // Backslashes and double quotes are removed before the text is split on ``` fences.
        result = result.replace("\\", "").replace("\"", "");
        String[] split = result.split("```");
        // One piece means no fence split the text, so the whole cleaned text is returned.
        if (split.length == 1) {
            if (needBr) {
                return result.replaceAll("\n", "</br>");
            }
            return result;
        }
        // Two pieces: a blank first piece ("```x" gives ["", "x"]) selects the text after the
        // fence; otherwise the text before it is used.
        if (split.length == 2) {
            result = HRStringUtils.isBlank(split[0]) ? split[1] : split[0];
        }
        // Three pieces ("a```b```c") select the middle one, "b"; four or more pieces leave result
        // as the whole cleaned text.
        if (split.length == 3) {
            result = split[1];
        }
        result = result.replaceAll("\"", "");
        // When needBr is true, newlines become "</br>"; every caller in this class passes false.
        if (needBr) {

            return result.replaceAll("\n", "</br>");
        }

        return result;
    }

}
