/*
 * Runnable that creates a given number of sample candidates and applies each one to a single
 * position. For each candidate it builds a talent account relation and an empty talent resume,
 * links the resume id into the relation's entry rows, and saves both. It then builds an
 * application resume from fixed sample data, sets the relation's empid on it, and passes it with
 * the position to AddResumeHandleService. The two class-level service helpers, the sample dates
 * and the position type are static and shared by all jobs; the other helpers and the timestamp
 * belong to one job.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import com.google.common.collect.ImmutableList;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.business.domain.stdrsm.util.ResumeUtil;
import kd.tsc.tsirm.common.enums.RsmTypeEnum;
import kd.tsc.tsirm.common.constants.stdrsm.TSTPMStdRsmBizAppConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public class GenerateCandidateJob implements Runnable{

    private static final Log logger = LogFactory.getLog(GenerateCandidateJob.class);

    private static HRBaseServiceHelper EMPCVREL_SERVICEHELPER = new HRBaseServiceHelper("tsirm_empcvrel");
    private static HRBaseServiceHelper EMPCV_SERVICEHELPER = new HRBaseServiceHelper("tsirm_empcv");
    private int number;
    private String positionIdStr;
    /**
     * Fixed sample dates reused for every generated resume; startDate and endDate bound both the
     * education entry and the work experience entry.
     */
    private static Date birthDay = ResumeUtil.getSpecifyDate(1996, 11, 11);
    private static Date startDate = ResumeUtil.getSpecifyDate(2010, 1, 1);
    private static Date endDate = ResumeUtil.getSpecifyDate(2011, 2, 1);
    private HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tsirm_srrsm");
    private HRBaseServiceHelper rsmEduHelper = new HRBaseServiceHelper("tsirm_srrsmeduexp");
    private HRBaseServiceHelper rsmPosOrgRelHelper = new HRBaseServiceHelper("tsirm_srrsmposorgrel");
    /**
     * Set once at the start of run and put in front of every generated full name, with i numbering
     * the names within the run.
     */
    private long currentTimeMillis;
    /**
     * Loaded once when the class initializes and shared by every job.
     */
    private static DynamicObject posTypeDy = HRBaseServiceHelper.create("hbss_postype").loadSingle(1010L);

    public GenerateCandidateJob(int number, String positionIdStr) {
        this.number = number;
        this.positionIdStr = positionIdStr;
    }

    @Override
    public void run() {
        // A malformed id throws here, outside the per-candidate try, so the job ends before
        // creating anything. The position is loaded once and reused for every candidate.
        long positionId = Long.parseLong(positionIdStr);
        DynamicObject positionDy = PositionMService.queryOneByPositionId(positionId);
        currentTimeMillis = System.currentTimeMillis();
        for(int i = 0 ; i < number; i++){
            try{
                // The order matters: the resume id must be linked into the relation before the
                // relation is saved, and the empid is read from the relation afterwards. A failure
                // in any step is logged and the loop goes on to the next candidate, so records
                // saved earlier in that iteration remain.
                DynamicObject relDy = assambleAccountRel(ID.genLongId());
                KResumeBO KResumeBO = assambleEmpCVBO(relDy);
                syncEmpCV2Rel(relDy, KResumeBO);
                saveAccountRel(relDy);
                saveEmpCv(KResumeBO);
                AppResumeBo appResumeBo = getAppResumeBo(i);
                appResumeBo.setEmpId(relDy.getLong("empid"));
                AddResumeHandleService.getInstance().handle(appResumeBo, positionDy, false, ResumeTypeEnum.FROM);

            }catch (Exception exception){
                logger.error(exception);
            }
        }
        logger.info("number:{}, positionId:{}", number, positionId);
    }

    private AppResumeBo getAppResumeBo(int i) {
        AppResumeBo appResumeBo = new AppResumeBo();
        Long media = 1050L;
        Long appmthd = 1010L;
        Long resacqMthd = 1050L;
        Long recruchnlnm= 1160L;
        DynamicObject deliveryDy = AddResumeService.generateDeliveryDt(media, appmthd, resacqMthd, recruchnlnm);
        DynamicObject rsmDy = rsmHelper.generateEmptyDynamicObject();
        long rsmId = ID.genLongId();
        rsmDy.set("id", rsmId);
        // The full name joins the run's start millis, the literal text and the index, for example
        // <millis>工具生成3 for i = 3.
        rsmDy.set("fullname", currentTimeMillis+"工具生成"+i);

        rsmDy.set("birthday", birthDay);
        rsmDy.set("age", 27);
        rsmDy.set("type", "A");
        appResumeBo.setRsm(rsmDy);
        initEduExp(appResumeBo, rsmId);
        initPosOrgRelExp(appResumeBo, rsmId);
        appResumeBo.setDelivery(deliveryDy);
        appResumeBo.setRsmPubScope("A");
        appResumeBo.setCurrDepartment(0L);
        return appResumeBo;
    }

    private void initPosOrgRelExp(AppResumeBo appResumeBo, long rsmId) {
        DynamicObject posOrgRelDy = rsmPosOrgRelHelper.generateEmptyDynamicObject();
        posOrgRelDy.set("startdate", startDate);
        posOrgRelDy.set("endingdate", endDate);
        posOrgRelDy.set("company", 100000L);
        posOrgRelDy.set("adminorg", 100000L);
        posOrgRelDy.set("postype", posTypeDy);
        posOrgRelDy.set("duration", 13);
        posOrgRelDy.set("rsm", rsmId);
        posOrgRelDy.set("isrecent", true);
        posOrgRelDy.set("isprimary", 1);
        // Stored as a single-row immutable list under the entry entity key; the row points back to
        // the resume through the rsm id generated in getAppResumeBo.
        appResumeBo.setEntry("tsirm_srrsmposorgrel", ImmutableList.of(posOrgRelDy));
    }

    private void initEduExp(AppResumeBo appResumeBo, long rsmId) {
        DynamicObject rsmEduDy = rsmEduHelper.generateEmptyDynamicObject();
        rsmEduDy.set("startdate", startDate);
        rsmEduDy.set("endingdate", endDate);
        rsmEduDy.set("schoolname", TSTPMStdRsmBizAppConstants.Id_OTHER_SCHOOL);
        rsmEduDy.set("othschname", "中北大学");
        rsmEduDy.set("education", 1010L);
        rsmEduDy.set("educationform", 1010L);
        rsmEduDy.set("lengthofstudy", 13);
        rsmEduDy.set("rsm", rsmId);
        rsmEduDy.set("ishighestedu", true);
        rsmEduDy.set("specialtyname", "计算机科学与技术");
        appResumeBo.setEntry("tsirm_srrsmeduexp", ImmutableList.of(rsmEduDy));
    }

    /**
     * userId is stored as the account, and a separately generated id becomes empid; the relation
     * starts with isopen false.
     */
    protected DynamicObject assambleAccountRel(Long userId) {
        // 拼装人才简历账号关系数据
        DynamicObject relDyn = EMPCVREL_SERVICEHELPER.generateEmptyDynamicObject();
        relDyn.set("account", userId);
        relDyn.set("empid", ID.genLongId());
        relDyn.set("isopen", false);
        relDyn.set("createtime", new Date());
        // 设置基础字段初始值
        EmpCVHelper.setBaseFields(relDyn);
        return relDyn;
    }

    protected KResumeBO assambleEmpCVBO(DynamicObject rel) {
        KResumeBO empCVBo = new KResumeBO();
        DynamicObject empCV = EMPCV_SERVICEHELPER.generateEmptyDynamicObject();
        // The id is assigned here, before any save, so syncEmpCV2Rel can copy it into the relation
        // while both objects are still unsaved.
        empCV.set("id", ORM.create().genLongId("tsirm_empcv"));
        empCV.set("type", RsmTypeEnum.TYPE_EMPCV.getType());
        empCV.set("rsmpubscope", "A");
        empCV.set("isshldctorg", Boolean.FALSE);
        empCV.set("rsmupdatetime", new Date());
        // 设置基础字段初始值
        EmpCVHelper.setBaseFields(empCV);
        empCVBo.setData(empCV);
        return empCVBo;
    }

    private void saveAccountRel(DynamicObject rel) {
        EMPCVREL_SERVICEHELPER.saveOne(rel);
    }

    /***
     * 保存人才原始简历
     *
     * @param KResumeBO
     *            简历业务对象
     */
    private Long saveEmpCv(KResumeBO KResumeBO) {
        return EmpCVHelper.saveEmpCV(KResumeBO);
    }

    /**
     * 回写简历到人才简历账号（entryentity）
     *
     * @param rel
     *            人才简历账号业务对象
     * @param resumeBO
     *            简历业务对象 BO
     */
    private void syncEmpCV2Rel(DynamicObject rel, KResumeBO resumeBO) {
        DynamicObject empCV = resumeBO.getData();
        Long cvid = empCV.getLong("id");
        DynamicObjectCollection entryentity = rel.getDynamicObjectCollection("entryentity");
        // Each call adds one new entry row that holds only the cv id.
        DynamicObject dynamicObject = entryentity.addNew();
        dynamicObject.set("cvid", cvid);
    }
}
