/*
 * Builds a JSON snapshot of one resume and publishes it on a message queue for AI labelling. Every
 * lookup table is a two-slot array indexed by the caller's type (0 talent resume, 1 standard
 * resume): slot 0 or 1 picks the entity helper, the foreign-key field and the label object type.
 * The caller's path is publishMsg, then buildAILabelData, then one private builder per section.
 * Slots holding null mark sections that only the talent resume has, and those are skipped. The
 * work and project rows fetched for their own sections are reused to assemble the raw text.
 */
package kd.tsc.tsirm.business.domain.rsm.common.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

/**
 * <p>AI标签的消息工具类</p>
 *
 */
public class AILabelMsgHelper {
    private static final Log LOG = LogFactory.getLog(AILabelMsgHelper.class);

    /**
     * Maps the stored gender code to its display text; a code outside the three keys yields null
     * in the payload.
     */
    private static final Map<String, String> GENDER_MAP = new HashMap<>(3);

    /**
     * Resume header helpers, [0] talent, [1] standard; every HELPER array below follows the same
     * index order so one type value addresses a matching set.
     */
    private static final HRBaseServiceHelper[] BASIC_HELPER;

    private static final HRBaseServiceHelper[] EDU_HELPER;

    private static final HRBaseServiceHelper[] WORKEXP_HELPER;

    private static final HRBaseServiceHelper[] PRJEXP_HELPER;

    private static final HRBaseServiceHelper[] PATINV_HELPER;

    private static final HRBaseServiceHelper[] LANG_HELPER;

    private static final HRBaseServiceHelper[] CERT_HELPER;

    private static final HRBaseServiceHelper[] PROFSKL_HELPER;

    private static final String[] RSM_FIELD;

    private static final Long[] RSM_LABEL_TYPE;

    static {
        GENDER_MAP.put("0", "男");
        GENDER_MAP.put("1", "女");
        GENDER_MAP.put("2", "未知");

        BASIC_HELPER = new HRBaseServiceHelper[]{
                new HRBaseServiceHelper("tsirm_rsm"),
                new HRBaseServiceHelper("tsirm_stdrsm")};

        EDU_HELPER = new HRBaseServiceHelper[]{
                new HRBaseServiceHelper("tsirm_srrsmeduexp"),
                new HRBaseServiceHelper("tsirm_stdeduexp")};

        WORKEXP_HELPER = new HRBaseServiceHelper[]{
                new HRBaseServiceHelper("tsirm_srrsmworkexp"),
                new HRBaseServiceHelper("tsirm_stdworkexp")};

        PRJEXP_HELPER = new HRBaseServiceHelper[]{
                new HRBaseServiceHelper("tsirm_srrsmprjexp"),
                new HRBaseServiceHelper("tsirm_stdprjexp")};

        // Slot 1 is null because the standard resume has no patent entity; buildAILabelData checks
        // for null and then omits the section.
        PATINV_HELPER = new HRBaseServiceHelper[]{
                new HRBaseServiceHelper("tsirm_srrsmpatinv"),
                null};

        LANG_HELPER = new HRBaseServiceHelper[]{
                new HRBaseServiceHelper("tsirm_srrsmlangabl"),
                new HRBaseServiceHelper("tsirm_stdlangabl")
        };

        CERT_HELPER = new HRBaseServiceHelper[]{
                new HRBaseServiceHelper("tsirm_srrsmawrhon"),
                null
        };

        PROFSKL_HELPER = new HRBaseServiceHelper[]{
                new HRBaseServiceHelper("tsirm_srrsmproskl"),
                null
        };

        // Name of the child-table field that points back to the resume, per type; used to filter
        // every child query.
        RSM_FIELD = new String[]{"rsm", "stdrsm"};

        // Label object type id sent with the message, chosen by the same type index.
        RSM_LABEL_TYPE = new Long[]{
                LabelTagObjTypeEnum.IN_RESUME.getId(), LabelTagObjTypeEnum.IN_STDRSM.getId()};
    }

    private AILabelMsgHelper() {
    }

    /**
     * mq消息
     *
     * @param rsmId     简历id
     * @param type 0 人才 1 标准简历
     */
    public static void publishMsg(Long rsmId, Integer type) {
        // Declared outside the try so finally can close it; it stays null if creation fails, so
        // close is skipped then.
        MessagePublisher pub = null;
        try {
            // A new publisher is opened and closed on every call; nothing is cached between
            // messages.
            pub = MQFactory.get().createSimplePublisher(
                    "tsc",
                    "tsc.tspr.ailabel_queue");
            // Three entries: the resume id, the JSON-serialized payload, and the object type id
            // looked up by type.
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
            params.put("tagobjid", rsmId);
            params.put("data", SerializationUtils.toJsonString(buildAILabelData(rsmId, type)));
            params.put("tagobjtypeid", RSM_LABEL_TYPE[type]);

            pub.publish(params);

        } catch (Exception ex) {
            LOG.error("AILabel.publish.failed", ex);
        } finally {
            if (pub != null) {
                pub.close();
            }

        }
    }

    /**
     * 构建数据mq消息数据
     *
     * @param rsmId     简历Id
     * @param type      0 人才 1 标准简历
     * @return 数据
     */
    public static Map<String, Object> buildAILabelData(Long rsmId, Integer type) {
        Map<String, Object> dataMap = Maps.newHashMap();
        // 基础信息
        DynamicObject rsm = BASIC_HELPER[type].queryOne(rsmId);
        dataMap.put("basics", buildBasicData(rsm));

        // One filter is shared by all child queries: rows whose resume-link field (rsm or stdrsm)
        // equals rsmId.
        QFilter[] qFilters = {new QFilter(RSM_FIELD[type], "=", rsmId)};
        // 教育经历
        String queryEduProp = "startdate,endingdate,specialtyname,education.name,degree.name,schoolname.name,educationform.name";
        DynamicObjectCollection edus = EDU_HELPER[type].queryOriginalCollection(queryEduProp, qFilters);
        dataMap.put("educations", buildEduData(edus));

        // 工作经历
        String queryWorkProp ="startdate,endingdate,companyname,positionname,underlingnumber,workresponsibility,workachievement";
        DynamicObjectCollection workExps = WORKEXP_HELPER[type].queryOriginalCollection(queryWorkProp, qFilters);
        dataMap.put("employments", buildWorkExpData(workExps));

        // 项目经历
        String queryPrjExp ="startdate,endingdate,projectname,belongscompany,projectjob,projectdesc,projectresp";
        DynamicObjectCollection prjExps = PRJEXP_HELPER[type].queryOriginalCollection(queryPrjExp, qFilters);
        dataMap.put("projects", buildProExpData(prjExps));

        // 研究成果，标准简历没有
        HRBaseServiceHelper patInvsDao = PATINV_HELPER[type];
        if (null != patInvsDao){
            DynamicObjectCollection patInvs = patInvsDao.queryOriginalCollection("patentname", qFilters);
            dataMap.put("achievements", buildPatInvData(patInvs));
        }
        // The skills map is always put into the payload, even when every sub-section is skipped;
        // for type 1 it ends up holding only languages.
        Map<String, Object> skillMap = Maps.newHashMapWithExpectedSize(3);
        // 语言能力
        HRBaseServiceHelper langDao = LANG_HELPER[type];
        if (null != langDao) {
            DynamicObjectCollection langs = langDao.queryOriginalCollection("languagename.name,listandspkabl.name,literacy.name", qFilters);
            skillMap.put("languages", buildLangData(langs));
        }
        // 证书荣誉, 标准简历没有
        HRBaseServiceHelper certDao = CERT_HELPER[type];
        if (null != certDao){
            DynamicObjectCollection certs = certDao.queryOriginalCollection("awardname", qFilters);
            skillMap.put("certificates", buildCertData(certs));
        }
        // 专业技能, 标准简历没有
        HRBaseServiceHelper jobSkillDao = PROFSKL_HELPER[type];
        if (null != jobSkillDao) {
            DynamicObjectCollection jobSkills = jobSkillDao.queryOriginalCollection("skillname,mastery.name", qFilters);
            skillMap.put("job_skills", buildJobSkillData(jobSkills));
        }
        dataMap.put("skills", skillMap);
        // Reuses the already fetched workExps and prjExps rather than querying again.
        dataMap.put("raw_text", buildRawTextData(rsm, workExps, prjExps) );
        return dataMap;
    }

    private static Object buildJobSkillData(DynamicObjectCollection jobSkills) {
        // Each skill becomes a two-key entry; the level is the name of the linked mastery record.
        List<Map<String, Object>> jobSkillData = Lists.newArrayListWithCapacity(jobSkills.size());
        for (DynamicObject jobSkill : jobSkills) {
            Map<String, Object> jobSkillMap = Maps.newHashMapWithExpectedSize(2);
            jobSkillMap.put("skill_name", jobSkill.getString("skillname"));
            jobSkillMap.put("skill_level", jobSkill.getString("mastery.name"));
            jobSkillData.add(jobSkillMap);
        }
        return jobSkillData;
    }

    private static Object buildCertData(DynamicObjectCollection certs) {
        // A flat list of award names, one per row, in query order.
        List<String> certNames = Lists.newArrayListWithCapacity(certs.size());
        for (DynamicObject cert : certs) {
            certNames.add(cert.getString("awardname"));
        }
        return certNames;
    }

    /**
     * Each language row expands to two entries that share its name, one for listening/speaking and
     * one for reading/writing, so n languages give 2n entries.
     */
    private static Object buildLangData(DynamicObjectCollection langs) {
        List<Map<String, Object>> langData = Lists.newArrayListWithCapacity(langs.size());
        for (DynamicObject lang : langs) {
            Map<String, Object> listenJobSkillMap = Maps.newHashMapWithExpectedSize(3);
            String languageName = lang.getString("languagename.name");
            listenJobSkillMap.put("name", languageName);
            // The prop label is loaded through the resource manager, so its text follows the
            // current locale.
            listenJobSkillMap.put("prop", ResManager.loadKDString("听说", "AILabelMsgHelper_0", "tsc-tsirm-business"));
            listenJobSkillMap.put("level", lang.getString("listandspkabl.name"));
            langData.add(listenJobSkillMap);
            Map<String, Object> readJobSkillMap = Maps.newHashMapWithExpectedSize(3);
            readJobSkillMap.put("name", languageName);
            readJobSkillMap.put("prop", ResManager.loadKDString("读写", "AILabelMsgHelper_1", "tsc-tsirm-business"));
            readJobSkillMap.put("level", lang.getString("literacy.name"));

            langData.add(readJobSkillMap);
        }
        return langData;
    }

    private static Object buildPatInvData(DynamicObjectCollection patInvs) {
        // Patent names are wrapped under a single "patents" key instead of being returned as a
        // bare list.
        Map<String, Object> patInvMap = Maps.newHashMapWithExpectedSize(1);
        List<String> patInvNames = Lists.newArrayListWithCapacity(patInvs.size());
        for (DynamicObject patInv : patInvs) {
            patInvNames.add(patInv.getString("patentname"));
        }
        patInvMap.put("patents", patInvNames);
        return patInvMap;
    }

    private static Object buildProExpData(DynamicObjectCollection proExps) {
        List<Map<String, Object>> data = Lists.newArrayListWithCapacity(proExps.size());
        for (DynamicObject proExp : proExps) {
            Map<String, Object> row = Maps.newHashMap();
            // Dates are cut to their first seven characters, e.g. "2020-03-15 00:00:00" becomes
            // "2020-03"; a non-empty value shorter than seven characters would throw here.
            String startDate = proExp.getString("startdate");
            if (HRStringUtils.isNotEmpty(startDate)) {
                startDate = startDate.substring(0, 7);
            }
            row.put("start_date", startDate);
            String endDate = proExp.getString("endingdate");
            if (HRStringUtils.isNotEmpty(endDate)) {
                endDate = endDate.substring(0, 7);
            }
            row.put("end_date", endDate);
            // Raw field values are copied with get, not getString, so their runtime types pass
            // through to serialization unchanged.
            row.put("project_name", proExp.get("projectname"));
            row.put("project_company_name", proExp.get("belongscompany"));
            row.put("project_role", proExp.get("projectjob"));
            row.put("project_description", proExp.get("projectdesc"));
            row.put("project_work", proExp.get("projectresp"));
            data.add(row);
        }
        return data;
    }

    private static Object buildWorkExpData(DynamicObjectCollection workExps) {
        List<Map<String, Object>> workExpDataList = Lists.newArrayListWithCapacity(workExps.size());
        for (DynamicObject workExp : workExps) {
            // Each entry holds the company, month-precision dates, the title and the headcount.
            Map<String, Object> eduData = Maps.newHashMap();
            eduData.put("company_name", workExp.getString("companyname"));
            String startDate = workExp.getString("startdate");
            if (HRStringUtils.isNotEmpty(startDate)) {
                startDate = startDate.substring(0, 7);
            }
            eduData.put("start_date", startDate);
            String endDate = workExp.getString("endingdate");
            if (HRStringUtils.isNotEmpty(endDate)) {
                endDate = endDate.substring(0, 7);
            }
            eduData.put("end_date", endDate);
            eduData.put("title", workExp.getString("positionname"));
            // getInt is used for the headcount, so the entry always holds a number rather than a
            // possible null.
            eduData.put("underling_number", workExp.getInt("underlingnumber"));
            workExpDataList.add(eduData);
        }
        return workExpDataList;
    }

    private static Object buildEduData(DynamicObjectCollection edus) {
        List<Map<String, Object>> eduDataList = Lists.newArrayListWithCapacity(edus.size());
        for (DynamicObject edu : edus) {
            Map<String, Object> eduData = Maps.newHashMap();
            String startDate = edu.getString("startdate");
            if (HRStringUtils.isNotEmpty(startDate)) {
                startDate = startDate.substring(0, 7);
            }
            eduData.put("start_date", startDate);
            String endDate = edu.getString("endingdate");
            if (HRStringUtils.isNotEmpty(endDate)) {
                endDate = endDate.substring(0, 7);
            }
            eduData.put("end_date", endDate);

            // Major and degree are wrapped in one-element lists, and their keys are left out
            // entirely when the value is null, unlike the other fields, which are put even when
            // null.
            String specialtyname = edu.getString("specialtyname");
            List<String> specialtynames = new ArrayList<>(1);
            if (null != specialtyname) {
                specialtynames.add(specialtyname);
                eduData.put("major_name", specialtynames);
            }

            eduData.put("education", edu.getString("education.name"));

            String degree = edu.getString("degree.name");
            List<String> degrees = new ArrayList<>(1);
            if (null != degree) {
                degrees.add(degree);
                eduData.put("degree", degrees);
            }

            eduData.put("school_name", edu.getString("schoolname.name"));
            eduData.put("education_form", edu.getString("educationform.name"));

            eduDataList.add(eduData);
        }
        return eduDataList;
    }

    /**
     * Expects a non-null resume record; optional reference fields (nationality, nation, political
     * status) are added only when the reference is set.
     */
    private static Map<String, Object> buildBasicData(DynamicObject rsm) {
        Map<String, Object> basicData = Maps.newHashMap();
        String birthday = rsm.getString("birthday");
        if (HRStringUtils.isNotEmpty(birthday)) {
            birthday = birthday.substring(0, 10); // 去除时间只拿日期部分"yyyy-MM-dd"
        }
        basicData.put("age", rsm.getInt("age"));
        DynamicObject natreg = rsm.getDynamicObject("natreg");
        if (null != natreg) {
            basicData.put("nationality", natreg.getString("name"));
        }

        DynamicObject nationObj = rsm.getDynamicObject("nation");
        if (null != nationObj) {
            basicData.put("nation", nationObj.getString("name"));
        }

        basicData.put("gender", GENDER_MAP.get(rsm.getString("gender")));
        String nativePlaceId = rsm.getString("nativeplace");
        // Passes the stored id string to the ORM helper, which resolves it to a full
        // administrative-division name.
        basicData.put("native_place", ORMUtil.getAdminDivisionFullName(nativePlaceId));
        DynamicObject politicalObj = rsm.getDynamicObject("politicsstatus");
        if (null != politicalObj) {
            basicData.put("political_status", politicalObj.getString("name"));
        }

        // partwt is the work start date; both the duration and start_work_time stay null when it
        // is empty.
        String startWorkTime = rsm.getString("partwt");
        Float duration = null;
        if (HRStringUtils.isNotEmpty(startWorkTime)) {
            String partwt = startWorkTime.substring(0, 10); // 去除时间只拿日期部分"yyyy-MM-dd"
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate partwtDate = LocalDate.parse(partwt, dateTimeFormatter);
            // Counts only whole months up to today, e.g. a date two weeks short of a full month
            // adds nothing to the count.
            long months = ChronoUnit.MONTHS.between(partwtDate, LocalDate.now());

            // Months become years rounded half-up to one decimal, e.g. 77 months gives 6.4166… and
            // then 6.4, and 78 gives 6.5.
            float years = months / 12.0f;
            BigDecimal bigDecimal = BigDecimal.valueOf(years);
            duration = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            // Reported at month precision, like the experience dates, after the full date has been
            // used for the duration.
            startWorkTime = startWorkTime.substring(0, 7);
        }
        basicData.put("total_work_duration", duration);

        basicData.put("start_work_time", startWorkTime);

        return basicData;
    }

    /**
     * Joins free text into one string: the self-evaluation, then per work row its responsibility
     * and achievement, then per project row its responsibility and description.
     */
    private static Object buildRawTextData(DynamicObject rsm, DynamicObjectCollection workExps,
                                     DynamicObjectCollection prjExps) {
        // A null value becomes an empty string, but its '。' separator is still appended, so every
        // piece always contributes exactly one separator.
        StringBuilder rawTextDataStr = new StringBuilder(Objects.toString(rsm.getString("selfevaluation"), ""));
        rawTextDataStr.append('。');
        for (DynamicObject workExp : workExps) {
            rawTextDataStr.append(Objects.toString(workExp.getString("workresponsibility"), ""));
            rawTextDataStr.append('。');
            rawTextDataStr.append(Objects.toString(workExp.getString("workachievement"), ""));
            rawTextDataStr.append('。');
        }

        for (DynamicObject prjExp : prjExps) {
            rawTextDataStr.append(Objects.toString(prjExp.getString("projectresp"), ""));
            rawTextDataStr.append('。');
            rawTextDataStr.append(Objects.toString(prjExp.getString("projectdesc"), ""));
            rawTextDataStr.append('。');
        }

        // Returns the builder itself, not a String; the caller stores it under raw_text as is.
        return rawTextDataStr;
    }
}
