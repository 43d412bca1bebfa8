/*
 * Turns the structured result of resume parsing into platform data objects for the resume entity
 * and its experience entities. The parsed result comes either from an analysis service given a
 * file path, or from a local text that is read and deserialized with Gson. generateResumeInfo
 * builds the main resume object and assigns its id. loadExpEntity then builds each experience
 * list, links every row back through that id, and attaches each list to an AppResumeBo under its
 * entity name. Education and work lists are sorted, and their first row writes highest-education
 * or recent-work fields back onto the resume, so the resume must be built before the lists.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.EducationInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ExperienceInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.LanguagesSkills;
import kd.tsc.tsrbs.business.domain.rsm.entity.ProjectInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.Skills;
import kd.tsc.tsrbs.business.domain.rsm.entity.TrainingInfo;
import kd.tsc.tsrbs.common.exception.TSCBizException;

/**
 * @description 用于简历入库
 */
@SuppressWarnings("unchecked")
public class AddResumeBizServiceHelper {
    /**
     * The private constructor keeps the single shared instance from getInstance as the only one
     * outside this class.
     */
    private AddResumeBizServiceHelper() {
    }

    /**
     * Created when the class loads, so the instance fields below are filled at that point from the
     * other helpers' getInstance calls.
     */
    private static AddResumeBizServiceHelper addResumeBizServiceHelper = new AddResumeBizServiceHelper();

    /**
     * Always returns the same instance; the class keeps no per-call state, so callers can share
     * it.
     */
    public static AddResumeBizServiceHelper getInstance() {
        return addResumeBizServiceHelper;
    }

    /**
     * Used only by setRsmPhoto to store the base64 photo and get back the path saved on the
     * resume.
     */
    private PictureUploadBizServiceHelper pictureUploadBizServiceHelper = PictureUploadBizServiceHelper.getInstance();
    private ResumeAnalysisHelper resumeAnalysisHelper = ResumeAnalysisHelper.getInstance();

    private static final Log LOG = LogFactory.getLog(AddResumeBizServiceHelper.class);

    /**
     * Hands the path to a newly created analysis service and returns its parsed structure; on
     * IOException it logs only the message and returns null, so callers must check for null before
     * building entities.
     */
    public ResumeInfo getInputStreamByResumeUrl(String url){
        AnalysisService analysisService = AnalysisServiceFactory.createSHrInstance();
        ResumeInfo resumeInfo = null;
        try {
            // 解析服务返回的结构体
            resumeInfo = analysisService.analysisRsmByFilePath(url);
        } catch (IOException e) {
            // The exception is not rethrown, so a failed parse becomes a null return and not an
            // error.
            LOG.error("AddResumeBizServiceHelper.getInputStreamByResumeUrl ERROR :{}",e.getMessage());
        }
        return resumeInfo;
    }

    /**
     * Builds the main resume object without saving it. Fields the parser left empty are skipped or
     * passed to the lookup helpers as they are; the sub-setters only write birthday/age, work
     * start/years, phone, photo and hobby when their source values are present.
     */
    public DynamicObject generateResumeInfo(ResumeInfo resumeInfo) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_rsm");
        DynamicObject rsmDy = hrBaseServiceHelper.generateEmptyDynamicObject();
        // The id comes from the ORM id generator for this entity's name, and every experience row
        // later copies it into its "rsm" field, so it must be set before any generateXxx call.
        Long resumeDtId = ORM.create().genLongId(hrBaseServiceHelper.getEntityName());
        rsmDy.set("id", resumeDtId);
        // Fills the creator and time fields through ResumeAnalysisHelper; each experience row
        // below gets the same treatment.
        ResumeAnalysisHelper.setCreatorAndTime(rsmDy);

        // 姓名
        rsmDy.set("fullname", resumeInfo.getName());
        // 性别
        rsmDy.set("gender", ResumeAnalysisHelper.getGender(resumeInfo.getGender()));
        // 取生日或出生年
        setRsmBirthdayAndAge(resumeInfo, rsmDy);
        //参加工作时间
        setRsmPartwtAndWorkYear(resumeInfo, rsmDy);
        //求职状态
        String jobStatus = resumeInfo.getJobStatus();
        // Job status is mapped only when present, so an empty value leaves the field at the
        // default of the empty object.
        if (HRStringUtils.isNotEmpty(jobStatus)) {
            rsmDy.set("jobstatus", ResumeAnalysisHelper.getJobStatus(jobStatus));
        }
        //电话
        setRsmPhone(resumeInfo, rsmDy);

        //电子邮件
        rsmDy.set("email", resumeInfo.getEmail());
        // 头像
        setRsmPhoto(resumeInfo, rsmDy);

        //简历存储地址
        rsmDy.set("resumestoadd", resumeInfo.getResumeStoAdd());
        // 民族
        rsmDy.set("nation", resumeAnalysisHelper.getNation(resumeInfo.getNation()));
        // 政治面貌
        rsmDy.set("politicsstatus", resumeAnalysisHelper.getPoliticsStatus(resumeInfo.getPoliticsStatus()));
        // 证件号
        if (HRStringUtils.isNotEmpty(resumeInfo.getCertificateNumber())) {
            // The certificate type is written only together with a non-empty certificate number,
            // never on its own.
            rsmDy.set("certificatenumber", resumeInfo.getCertificateNumber());
            // 默认证件类型
            rsmDy.set("certificatetype", 1010L);
        }
        // 婚姻状况
        rsmDy.set("maritalstatus",ResumeAnalysisHelper.getMarryStatus(resumeInfo.getMaritalStatus()));
        // 生育状况
        rsmDy.set("procreationstatus",ResumeAnalysisHelper.getPregnantStatus(resumeInfo.getProcreationStatus()));
        // 户口所在
        rsmDy.set("rgstprmtrsd", resumeAnalysisHelper.getCityId(resumeInfo.getRgstprmtrsd()));
        // 籍贯
        rsmDy.set("nativeplace", resumeAnalysisHelper.getCityId(resumeInfo.getNativePlace()));
        // 期望城市
        rsmDy.set("expccity", resumeAnalysisHelper.getAdminDivision(resumeInfo.getExpccity()));
        // 期望月薪
        rsmDy.set("exptmonsal", resumeAnalysisHelper.analysisMoney(resumeInfo.getExptmonsal()));
        // 期望到岗时间
        rsmDy.set("expcarrivaldate",ResumeAnalysisHelper.parseDate(resumeInfo.getExpcarrivalDate()));
        // 当前固定薪资
        rsmDy.set("curfxdsal", resumeAnalysisHelper.analysisMoney(resumeInfo.getCurfxdsal()));
        // 自我评价
        rsmDy.set("selfevaluation", resumeInfo.getSelfEvaluation());
        // 兴趣爱好
        setRsmHobby(resumeInfo, rsmDy);

        // Nationality is looked up in "bd_country" with fields "id,name" only when the parser
        // supplied a value.
        if (HRStringUtils.isNotEmpty(resumeInfo.getConregId())) {
            rsmDy.set("natreg", resumeAnalysisHelper.convertStringToDt("bd_country", resumeInfo.getConregId(), "id,name"));
        }
        return rsmDy;
    }


    /**
     * A real birthday wins: age is computed from it. Only when there is no birthday is a numeric
     * age used, and a derived birthday then goes to "propbirthday" and not to "birthday".
     */
    private void setRsmBirthdayAndAge(ResumeInfo resumeInfo, DynamicObject rsmDy){
        if (HRStringUtils.isNotEmpty(resumeInfo.getBirthday())) {
            Date birthdayDate = ResumeAnalysisHelper.parseDate(resumeInfo.getBirthday());
            rsmDy.set("birthday", birthdayDate);
            int age = ResumeAnalysisHelper.calculateAge(birthdayDate);
            rsmDy.set("age", age);
        } else if (HRStringUtils.isNotEmpty(resumeInfo.getAge())) {
            // The age text is converted by the helper's getInteger, and the estimated birth date
            // is derived from that integer.
            int age = resumeAnalysisHelper.getInteger(resumeInfo.getAge());
            rsmDy.set("age", age);
            Date propBirthday = ResumeAnalysisHelper.getBirthdayByAge(age);
            rsmDy.set("propbirthday", propBirthday);
        }

    }

    /**
     * A start-of-work date wins and gives working months counted from it. Otherwise the experience
     * value in years is used, and only when it is above zero.
     */
    private void setRsmPartwtAndWorkYear(ResumeInfo resumeInfo, DynamicObject rsmDy){
        if(HRStringUtils.isNotEmpty(resumeInfo.getPartWorkTime())){
            Date partWorkTimeDate = ResumeAnalysisHelper.parseDate(resumeInfo.getPartWorkTime());
            rsmDy.set("partwt",partWorkTimeDate);
            int totalMonth = ResumeAnalysisHelper.calMonthByStartDate(partWorkTimeDate);
            rsmDy.set("workingyears",totalMonth);
        } else if(HRStringUtils.isNotEmpty(resumeInfo.getExperience())){
            // The BigDecimal constructor throws NumberFormatException on text that is not a
            // number, and nothing here catches it.
            BigDecimal bg = new BigDecimal(resumeInfo.getExperience());
            if(bg.compareTo(BigDecimal.ZERO)>0){
                // Years become whole months with the fraction truncated: an experience of "3.5"
                // gives 3.5 × 12 = 42 months.
                int totalMonth = bg.multiply(new BigDecimal(12)).intValue();
                rsmDy.set("workingyears",totalMonth);
                // The derived start date uses only the integer part of the years, so "3.5" steps
                // back 3 years even though 42 months was stored.
                Date workTime = ResumeAnalysisHelper.getDateStartByDiffYear(bg.intValue());
                rsmDy.set("partwt",workTime);
            }
        }
    }

    /**
     * An empty phone leaves the field unset.
     */
    private void setRsmPhone(ResumeInfo resumeInfo, DynamicObject rsmDy){
        String phone = resumeInfo.getPhone();
        if (HRStringUtils.isNotEmpty(phone)) {
            // Any number without a plus sign gets the "+86-" prefix: "1234567" becomes
            // "+86-1234567", while "+1-555" is stored unchanged.
            if (!phone.contains("+")) {
                phone = "+86-" + phone;
            }
            rsmDy.set("phone", phone);
        }
    }

    /**
     * The hobby collection is set only when the helper returns a non-null, non-empty collection.
     */
    private void setRsmHobby(ResumeInfo resumeInfo, DynamicObject rsmDy){
        DynamicObjectCollection doc = resumeAnalysisHelper.getHobby(resumeInfo.getHobby());
        if(doc != null && !doc.isEmpty()){
            rsmDy.set("hobby",doc);
        }
    }

    /**
     * Uploads the photo only when base64 data is present, using the resume's file name, and stores
     * the returned path.
     */
    private void setRsmPhoto(ResumeInfo resumeInfo, DynamicObject rsmDy){
        if (HRStringUtils.isNotEmpty(resumeInfo.getPhotoBase64String())) {
            try {
                String picturePath = pictureUploadBizServiceHelper.uploadPicture(resumeInfo.getPhotoBase64String(), resumeInfo.getFileName());
                rsmDy.set("photo", picturePath);
            } catch (Exception ex) {
                // The upload failure is wrapped and logged but not rethrown, so the resume is
                // still built, only without a photo.
                LOG.error("generateResumeInfo upload picture file error", new TSCBizException(ex));
            }
        }
    }

    /**
     * 组装教育经历
     */
    public List<DynamicObject> generateEducationInfo(DynamicObject rsm, ResumeInfo resumeInfo) {
        // Arrays.asList throws on a null array, so this method expects a non-null education array;
        // loadExpEntity checks for null before calling it.
        List<EducationInfo> educationInfoList = new ArrayList<>(Arrays.asList(resumeInfo.getEducationInfo()));
        // An empty array returns a new empty list and skips the highest-education update on the
        // resume.
        if (educationInfoList.isEmpty()) {
            return Lists.newArrayList();
        }

        List<DynamicObject> eduExpDyList = Lists.newArrayListWithCapacity(educationInfoList.size());
        HRBaseServiceHelper hrBaseServiceHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_srrsmeduexp");

        for (EducationInfo educationInfo : educationInfoList) {
            DynamicObject educationDy = hrBaseServiceHelper.generateEmptyDynamicObject();
            // Each row gets its own generated id and is tied to the parent through the resume's id
            // in "rsm".
            educationDy.set("id", ID.genLongId());
            educationDy.set("rsm", rsm.get("id"));
            Date startDate = ResumeAnalysisHelper.parseDate(educationInfo.getStartDate());
            educationDy.set("startdate", startDate);
            Date endingDate = ResumeAnalysisHelper.parseDate(educationInfo.getEndingDate());
            educationDy.set("endingdate", endingDate);
            // 解析数据中是中文，查询基础数据
            setEduExpSchool(educationInfo, educationDy);
            // Education level, degree, form and overseas flag are each written only when their
            // source text is non-empty.
            setEduExpOtherInfo(educationInfo, educationDy);

            educationDy.set("specialtyname", educationInfo.getSpeciality());

            ResumeAnalysisHelper.setCreatorAndTime(educationDy);
            eduExpDyList.add(educationDy);
        }

        // Sorting must come before the next line, because the first row after sorting is the one
        // that supplies the resume's highest-education fields.
        eduExpDyList = ResumeExpSortHelper.sortRsmEduExp(eduExpDyList);
        ResumeExpSortHelper.setHighestEduInfo(eduExpDyList.get(0), rsm);
        return eduExpDyList;
    }

    /**
     * The school lookup runs only when a school name is given, and the result is stored even when
     * the lookup returns null.
     */
    private void setEduExpSchool(EducationInfo educationInfo, DynamicObject educationDy) {
        if (HRStringUtils.isNotEmpty(educationInfo.getSchoolNameId())) {
            DynamicObject schoolDy = resumeAnalysisHelper.getSchool(educationInfo.getSchoolNameId());
            educationDy.set("schoolname", schoolDy);
            // 匹配到“其他”学校时保留原始学校名称
            if (schoolDy != null &&  schoolDy.getLong("id") == 1386848073895945216L) {
                // The raw parsed name is kept alongside the matched record so it is not lost when
                // the lookup falls back to that generic entry.
                educationDy.set("othschname", educationInfo.getSchoolNameId());
            }
        }
    }

    /**
     * 教育经历其他信息
     */
    private void setEduExpOtherInfo(EducationInfo educationInfo, DynamicObject educationDy) {
        // Each value is mapped through its own ResumeAnalysisHelper lookup, so unmatched text
        // yields whatever that lookup returns.
        if (HRStringUtils.isNotEmpty(educationInfo.getEducationId())) {
            educationDy.set("education", resumeAnalysisHelper.getEducation(educationInfo.getEducationId()));
        }
        if (HRStringUtils.isNotEmpty(educationInfo.getDegreeId())) {
            educationDy.set("degree", null);
        }
        if (HRStringUtils.isNotEmpty(educationInfo.getEducationForm())) {
            educationDy.set("educationform", resumeAnalysisHelper.getEducationForm(educationInfo.getEducationForm()));
        }
        if (HRStringUtils.isNotEmpty(educationInfo.getIsOverseasExp())) {
            educationDy.set("isoverseasexp", educationInfo.getIsOverseasExp());
        }
    }

    /**
     * 组装工作经历
     */
    public List<DynamicObject> generateExperienceInfo(DynamicObject rsm, ResumeInfo resumeInfo) {

        // Same contract as the education list: the array must be non-null, and an empty array
        // returns an empty list without touching the resume.
        List<ExperienceInfo> experienceInfoList = new ArrayList<>(Arrays.asList(resumeInfo.getExperienceInfo()));
        if (experienceInfoList.isEmpty()) {
            return Lists.newArrayList();
        }

        List<DynamicObject> workExpList = Lists.newArrayListWithExpectedSize(experienceInfoList.size());
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_srrsmworkexp");
        for (ExperienceInfo experienceInfo : experienceInfoList) {
            DynamicObject workExpDy = hrBaseServiceHelper.generateEmptyDynamicObject();

            workExpDy.set("id", ID.genLongId());
            workExpDy.set("rsm", rsm.get("id"));
            Date startDate = ResumeAnalysisHelper.parseDate(experienceInfo.getStartDate());
            workExpDy.set("startdate", startDate);
            Date endingDate = ResumeAnalysisHelper.parseDate(experienceInfo.getEndingDate());
            workExpDy.set("endingdate", endingDate);
            workExpDy.set("positionname", experienceInfo.getPositionName());
            workExpDy.set("companyname", experienceInfo.getCompanyName());
            // City, company size and company nature are converted only when present; the free-text
            // fields around them are copied as given, nulls included.
            if (HRStringUtils.isNotEmpty(experienceInfo.getCityId())) {
                workExpDy.set("city", resumeAnalysisHelper.getCityId(experienceInfo.getCityId()));
            }
            workExpDy.set("workresponsibility", experienceInfo.getWorkrEsponsibility());
            workExpDy.set("workachievement", experienceInfo.getWorkAchievement());
            if (HRStringUtils.isNotEmpty(experienceInfo.getCompanySize())) {
                workExpDy.set("companysize", resumeAnalysisHelper.getInteger(experienceInfo.getCompanySize()));
            }
            if (HRStringUtils.isNotEmpty(experienceInfo.getCompanyNature())) {
                workExpDy.set("companynature", resumeAnalysisHelper.getCompanyNature(experienceInfo.getCompanyNature()));
            }

            workExpDy.set("department", experienceInfo.getDepartment());
            setWorkExpOtherInfo(experienceInfo, workExpDy);

            ResumeAnalysisHelper.setCreatorAndTime(workExpDy);
            workExpList.add(workExpDy);

        }

        // The sort order decides which row counts as the most recent job, because the next call
        // reads only the first element.
        workExpList = ResumeExpSortHelper.sortRsmWorkExp(workExpList);
        // 最近工作信息，用于覆盖简历的相关字段
        ResumeExpSortHelper.setRecentWorkInfo(workExpList.get(0), rsm);
        return workExpList;
    }

    /**
     * Fills the optional work fields; each lookup runs only for non-empty text except
     * "reportobject", which is copied directly.
     */
    private void setWorkExpOtherInfo(ExperienceInfo experienceInfo, DynamicObject workExpDy) {

        if (HRStringUtils.isNotEmpty(experienceInfo.getQuitReason())) {
            // The leaving reason is looked up in "tsrbd_leavereason" with fields
            // "id,number,name,index", while industry below is looked up in "hbss_industrytype"
            // through the id-returning variant.
            workExpDy.set("quitreason", resumeAnalysisHelper.convertStringToDt("tsrbd_leavereason", experienceInfo.getQuitReason(), "id,number,name,index"));
        }
        if(HRStringUtils.isNotEmpty(experienceInfo.getAnnualSalary())) {
            workExpDy.set("annualsalary", resumeAnalysisHelper.analysisMoney(experienceInfo.getAnnualSalary()));
        }

        if (HRStringUtils.isNotEmpty(experienceInfo.getUnderlingNumber())) {
            workExpDy.set("underlingnumber", resumeAnalysisHelper.getInteger(experienceInfo.getUnderlingNumber()));
        }
        workExpDy.set("reportobject", experienceInfo.getReportObject());
        if (HRStringUtils.isNotEmpty(experienceInfo.getWorkType())) {
            workExpDy.set("jobnature", resumeAnalysisHelper.getWorkType(experienceInfo.getWorkType()));
        }

        if(HRStringUtils.isNotEmpty(experienceInfo.getVocation())){
            workExpDy.set("industrytype", resumeAnalysisHelper.convertStringToDtId("hbss_industrytype", experienceInfo.getVocation()));
        }
    }

    /**
     * 组装项目经历
     */
    public List<DynamicObject> generateProjectInfo(DynamicObject rsm, ResumeInfo resumeInfo) {

        // Project rows are built the same way, but this list is only sorted and writes nothing
        // back onto the resume.
        List<ProjectInfo> projectInfos = new ArrayList<>(Arrays.asList(resumeInfo.getProjectExperience()));
        if (projectInfos.isEmpty()) {
            return Lists.newArrayList();
        }

        List<DynamicObject> proExpList = Lists.newArrayListWithExpectedSize(projectInfos.size());
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_srrsmprjexp");
        for (ProjectInfo projectInfo : projectInfos) {
            DynamicObject prjExpDy = hrBaseServiceHelper.generateEmptyDynamicObject();

            prjExpDy.set("id", ID.genLongId());
            prjExpDy.set("rsm", rsm.get("id"));

            // Dates are parsed only when non-empty, so a missing date leaves the field unset.
            if (HRStringUtils.isNotEmpty(projectInfo.getStartDate())) {
                Date startDate = ResumeAnalysisHelper.parseDate(projectInfo.getStartDate());
                prjExpDy.set("startdate", startDate);
            }
            if (HRStringUtils.isNotEmpty(projectInfo.getEndingDate())) {
                Date endingDate = ResumeAnalysisHelper.parseDate(projectInfo.getEndingDate());
                prjExpDy.set("endingdate", endingDate);
            }
            prjExpDy.set("projectname", projectInfo.getProjectName());
            prjExpDy.set("belongscompany", projectInfo.getBelongsCompany());
            prjExpDy.set("projectjob", projectInfo.getProjectJob());
            prjExpDy.set("projectresp", projectInfo.getProjectResp());
            prjExpDy.set("projectdesc", projectInfo.getProjectDesc());

            ResumeAnalysisHelper.setCreatorAndTime(prjExpDy);
            proExpList.add(prjExpDy);
        }

        proExpList = ResumeExpSortHelper.sortRsmPrjExp(proExpList);
        return proExpList;
    }


    /**
     * 组装语言能力
     */
    public List<DynamicObject> generateLangAbilityInfo(DynamicObject rsm, ResumeInfo resumeInfo){

        // Language rows are not sorted; their order is kept by an "index" counter that follows the
        // parser's array order, starting at 0.
        List<LanguagesSkills> languageInfos = new ArrayList<>(Arrays.asList(resumeInfo.getLanguageAbility()));
        if (languageInfos.isEmpty()) {
            return Lists.newArrayList();
        }
        List<DynamicObject> langSkillList = Lists.newArrayListWithExpectedSize(languageInfos.size());
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_srrsmlangabl");
        // The counter goes up once per row, so three languages get indexes 0, 1 and 2.
        int index = 0;
        for (LanguagesSkills lang :  languageInfos) {
            DynamicObject langSklDy = hrBaseServiceHelper.generateEmptyDynamicObject();
            langSklDy.set("id", ID.genLongId());
            langSklDy.set("rsm", rsm.get("id"));
            if (HRStringUtils.isNotEmpty(lang.getLanguageName())) {
                langSklDy.set("languagename", ResumeAnalysisHelper.getLanguage(lang.getLanguageName()));
            }
            // A missing certificate score is stored as 0, never left empty.
            if (HRStringUtils.isNotEmpty(lang.getLangCertScore())) {
                langSklDy.set("langcertscore", lang.getLangCertScore());
            } else {
                langSklDy.set("langcertscore", 0);
            }
            // One lookup result fills two fields: "listandspkabl" and "spoken" get the same
            // object.
            if (HRStringUtils.isNotEmpty(lang.getListAndSpkAbl())) {
                DynamicObject familiarity = resumeAnalysisHelper.getFamiliarity(lang.getListAndSpkAbl());
                langSklDy.set("listandspkabl", familiarity);
                //说和听能力的内容相同，说默认与听的保持一致
                langSklDy.set("spoken", familiarity);
            }
            // In the same way, "read" and "literacy" share the single object looked up from the
            // literacy text.
            if (HRStringUtils.isNotEmpty(lang.getLiteracy())) {
                //读和写能力的内容相同，写默认与读的保持一致
                DynamicObject familiarity = resumeAnalysisHelper.getFamiliarity(lang.getLiteracy());
                langSklDy.set("read", familiarity);
                langSklDy.set("literacy", familiarity);
            }
            langSklDy.set("index", index);
            ResumeAnalysisHelper.setCreatorAndTime(langSklDy);
            index ++ ;
            langSkillList.add(langSklDy);
        }
        return langSkillList;
    }


    /**
     * 组装技能信息
     */
    public List<DynamicObject> generateSkillInfo(DynamicObject rsm, ResumeInfo resumeInfo){

        // Skill rows also keep array order through an "index" starting at 0, and mastery is
        // matched against "hbss_familiarity" only when given.
        List<Skills> skillsList = new ArrayList<>(Arrays.asList(resumeInfo.getProfessionalSkills()));
        if (skillsList.isEmpty()) {
            return Lists.newArrayList();
        }
        List<DynamicObject> skillList = Lists.newArrayListWithExpectedSize(skillsList.size());
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_srrsmproskl");
        int index = 0;
        for (Skills skl :  skillsList) {
            DynamicObject skillDy = hrBaseServiceHelper.generateEmptyDynamicObject();
            skillDy.set("id",ID.genLongId());
            skillDy.set("rsm",rsm.get("id"));
            skillDy.set("skillname",skl.getSkillName());
            // The use duration is copied as the parser supplied it, with no conversion.
            skillDy.set("useDuration",skl.getUseDuration());
            if (HRStringUtils.isNotEmpty(skl.getMastery())) {
                skillDy.set("mastery", resumeAnalysisHelper.convertStringToDtId("hbss_familiarity", skl.getMastery()));
            }
            skillDy.set("index", index);
            ResumeAnalysisHelper.setCreatorAndTime(skillDy);
            index ++;
            skillList.add(skillDy);
        }
        return skillList;
    }


    /**
     * 组装培训经历
     */
    public List<DynamicObject> generateTrainInfo(DynamicObject rsm, ResumeInfo resumeInfo){

        // Training rows follow the same pattern: optional dates, text copied directly, and an
        // index from 0 in array order.
        List<TrainingInfo> trainingInfos = new ArrayList<>(Arrays.asList(resumeInfo.getTrainingExperience()));
        if (trainingInfos.isEmpty()) {
            return Lists.newArrayList();
        }
        List<DynamicObject> traExpList = Lists.newArrayListWithExpectedSize(trainingInfos.size());
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_srrsmtrnexp");
        int index = 0;
        for (TrainingInfo trainingInfo :  trainingInfos) {
            DynamicObject traExpDy = hrBaseServiceHelper.generateEmptyDynamicObject();

            traExpDy.set("id",ID.genLongId());
            traExpDy.set("rsm",rsm.get("id"));
            if (HRStringUtils.isNotEmpty(trainingInfo.getStartDate())) {
                Date startDate = ResumeAnalysisHelper.parseDate(trainingInfo.getStartDate());
                traExpDy.set("startdate", startDate);
            }
            if (HRStringUtils.isNotEmpty(trainingInfo.getEndingDate())) {
                Date endingDate = ResumeAnalysisHelper.parseDate(trainingInfo.getEndingDate());
                traExpDy.set("endingdate", endingDate);
            }
            traExpDy.set("trainingdesc",trainingInfo.getTrainingDesc());
            traExpDy.set("traininginst",trainingInfo.getTrainingInst());
            traExpDy.set("trainingcourse",trainingInfo.getTrainingCourse());
            traExpDy.set("trainingplace",trainingInfo.getTrainingPlace());
            traExpDy.set("certificatetitle",trainingInfo.getCertificateTitle());
            traExpDy.set("index", index);
            ResumeAnalysisHelper.setCreatorAndTime(traExpDy);
            index ++;
            traExpList.add(traExpDy);
        }
        return traExpList;
    }


    /**
     * Builds a ResumeInfo from a locally read text instead of the analysis service, then fills the
     * file name, storage address and result fields.
     */
    public ResumeInfo getLocalJsonResume(){
        String str = ResumeAnalysisHelper.txt2String();
        Gson gson = new Gson();
        ResumeInfo resumeInfo;
        try {
            // The text is first normalized by SHrAnalysisService before Gson parses it into
            // ResumeInfo.
            str = SHrAnalysisService.handleToResumeInfoData(str);
            resumeInfo = gson.fromJson(str, ResumeInfo.class);
        } catch (JsonSyntaxException ex) {
            LOG.error(ex);
            // On a JSON syntax error the parse is retried once without the first character; if
            // that also fails, the exception reaches the caller.
            resumeInfo = gson.fromJson(str.substring(1), ResumeInfo.class);
        }
        // Result fields are set only when Gson produced an object, so a null parse result is
        // returned unchanged.
        if(resumeInfo != null){
            resumeInfo.setFileName("Java开发工程师-张三-拉勾招聘.pdf");
            resumeInfo.setResumeStoAdd("/tenant_patchhr_test/241358211622/202105/前端开发工程师-51job-20210524.txt");
            // The result is success only when name, email and phone are all non-empty; if any one
            // is missing it is marked as incomplete.
            if(!HRStringUtils.isEmpty(resumeInfo.getName()) && !HRStringUtils.isEmpty(resumeInfo.getEmail()) && !HRStringUtils.isEmpty(resumeInfo.getPhone())){
                resumeInfo.setResult(ResumeConstants.RESULT_SUCCESS);
            }else{
                resumeInfo.setResult(ResumeConstants.RESULT_NOTFULL);
            }
            // The status is 200 whether the result was marked complete or incomplete.
            resumeInfo.setResultStatus(200);
        }

        return resumeInfo;
    }

    /**
     * Needs resumeBo.getRsm() to already hold the resume with its id, because every child row
     * copies that id and the education and work builders write back onto the same object.
     */
    public void loadExpEntity(ResumeInfo resumeInfo,AppResumeBo resumeBo){
        DynamicObject rsm = resumeBo.getRsm();
        // Each null check guards the Arrays.asList call inside the matching builder. A null
        // section attaches no entry, while an empty array still attaches an empty list under the
        // entity name.
        if (null != resumeInfo.getEducationInfo()) {
            List<DynamicObject> eduExpList = generateEducationInfo(rsm, resumeInfo);
            resumeBo.setEntry("tsirm_srrsmeduexp", eduExpList);
        }

        if (null != resumeInfo.getExperienceInfo()) {
            List<DynamicObject> workExpList = generateExperienceInfo(rsm, resumeInfo);
            resumeBo.setEntry("tsirm_srrsmworkexp", workExpList);
        }

        if (null != resumeInfo.getProjectExperience()) {
            List<DynamicObject> prjExpList = generateProjectInfo(rsm, resumeInfo);
            resumeBo.setEntry("tsirm_srrsmprjexp", prjExpList);
        }
        if (null != resumeInfo.getLanguageAbility()) {
            List<DynamicObject> langAbility = generateLangAbilityInfo(rsm, resumeInfo);
            resumeBo.setEntry("tsirm_srrsmlangabl", langAbility);
        }
        if (null != resumeInfo.getProfessionalSkills()) {
            List<DynamicObject> skillList = generateSkillInfo(rsm, resumeInfo);
            resumeBo.setEntry("tsirm_srrsmproskl", skillList);
        }
        // Entry names passed to setEntry match the entity names used to create each row in its
        // builder.
        if (null != resumeInfo.getTrainingExperience()) {
            List<DynamicObject> trainExp = generateTrainInfo(rsm, resumeInfo);
            resumeBo.setEntry("tsirm_srrsmtrnexp", trainExp);
        }
    }


}
