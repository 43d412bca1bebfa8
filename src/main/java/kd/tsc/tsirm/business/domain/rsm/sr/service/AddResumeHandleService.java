/*
 * Adds an incoming application resume (AppResumeBo) to the standard resume it matches, creating
 * the standard resume when no match exists, linking an application file for a position and saving
 * the resume row. The public entry points open a transaction and can take resume locks; the locks
 * are released only after the transaction handle is closed. The private branch handlers build
 * their outcome through initSaveCandidateResult. After the transaction, work such as the interview
 * AI refresh and the AfterTransHandlerService runs, the handler asynchronously on a thread pool.
 * The static update paths rebuild the resume and share rsmUpdateTx, which saves the delivery,
 * resume, sub-forms and optional application file before diff-updating the standard resume.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.InterviewAiService;
import kd.tsc.tsirm.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RDeliveryHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.common.constants.rsm.ResumeConstants;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveAppFileResult;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;
import kd.tsc.tsrbs.common.exception.TSCBizException;

public class AddResumeHandleService {

    private static final Log logger = LogFactory.getLog(AddResumeHandleService.class);

    /**
     * Public pool that handleNoUpdateStdRsm uses for its after-transaction handler; handle submits
     * to ResumeConstants.threadPool instead.
     */
    public static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("AddResumeHandleService", 2, 20, "tsc");

    /**
     * Eagerly built shared instance; the class has no instance fields, so every caller of
     * getInstance works on the same stateless object.
     */
    private static AddResumeHandleService addResumeHandleService = new AddResumeHandleService();

    public static AddResumeHandleService getInstance() {
        return addResumeHandleService;
    }

    /**
     * 这些简历来源在已存在标准简历时不更新标准简历
     */
    private static final Set<String> RSM_SOURCE_NOT_UPDATE_STD = Sets.newHashSet(RsmSourceEnum.TP.getCode(), RsmSourceEnum.RP.getCode());

    /**
     * 添加简历处理方法
     *
     * @param resumeBo   简历对象
     * @param positionDt 岗位对象
     * @return 添加简历结果
     */
    public SaveCandidateResult handle(AppResumeBo resumeBo, DynamicObject positionDt, Boolean isLock) {
        // Passes a null resume type on to addStandResume or diffUpdateStandResume.
        return handle(resumeBo, positionDt, isLock, null);
    }

    /**
     * Finds or creates the standard resume, then calls the matching branch handler, all inside one
     * new transaction. Post-commit work runs only when the transaction ends without an exception.
     */
    public SaveCandidateResult handle(AppResumeBo resumeBo, DynamicObject positionDt, Boolean isLock, ResumeTypeEnum resumeTypeEnum) {
        TXHandle txHandle;
        boolean isExist;
        DynamicObject rsm = resumeBo.getRsm();
        SaveCandidateResult result;
        List<String> lockKeyList = null;
        // requiresNew suspends any caller transaction, so this work commits or rolls back on its
        // own.
        txHandle = TX.requiresNew();
        try {
            // 加锁，锁住整个事务
            if (Boolean.TRUE.equals(isLock)) {
                // The keys are stored before locking, so the finally block can release them on any
                // exit path.
                lockKeyList = ResumeLockService.getLockKey(rsm);
                ResumeLockService.lock(lockKeyList);
            }
            // 按新增状态保存简历
            rsm.getDataEntityState().setFromDatabase(false);
            ResumeUtilsHelper.log(resumeBo, "AddResumeHandleService.handle");
            //是否存在标准简历
            DynamicObject stdRsmDy = AddResumeService.isExistStandResume(resumeBo);
            // The position is set before either branch so the application file and resume saves
            // can read it from the bo.
            resumeBo.setPosition(positionDt);
            isExist = stdRsmDy != null;
            if (isExist) {
                //当标准简历已存在时
                Long candidateId = ResumeUtilsHelper.getId(stdRsmDy);
                // The stdrsm link must be set before the branch handler saves the resume row.
                resumeBo.getRsm().set("stdrsm", candidateId);
                result = handleHaveCandidate(resumeBo, positionDt, candidateId);
                // The standard resume is diff-updated only for a successful save from a source
                // outside TP and RP. For example, a TP resume whose application file saved is
                // linked, but the existing standard resume keeps its data.
                if (!(RSM_SOURCE_NOT_UPDATE_STD.contains(resumeBo.getRsm().getString("rsmsource"))) && result.isSuccess()) {
                    //自动更新标准简历
                    AddResumeService.diffUpdateStandResume(candidateId, resumeBo, resumeTypeEnum);
                }
            } else {
                //当标准简历不存在时
                Map<String, Long> saveResult = AddResumeService.addStandResume(resumeBo, resumeTypeEnum);
                // addStandResume reports the new standard resume id under the key "id".
                Long candidateId = saveResult.get("id");
                resumeBo.getRsm().set("stdrsm", candidateId);
                result = handleNotHaveCandidate(resumeBo, positionDt, candidateId);
            }
        } catch (Exception e) {
            logger.error("AddResumeHandleService.handle.error", e);
            // Rolls back, then rethrows wrapped, so callers always get a TSCBizException carrying
            // the original cause.
            txHandle.markRollback();
            throw new TSCBizException(e);
        } finally {
            // The handle is closed before unlocking, so another locked caller cannot start until
            // this transaction is finished.
            txHandle.close();
            if (null != lockKeyList) {
                ResumeLockService.unLock(lockKeyList);
            }
        }
        // Runs after commit and reloads the application file. The branch handlers also trigger
        // this refresh inside the transaction.
        Long appFileId = result.getAppFileId();
        if (appFileId != null) {
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            InterviewAiService.getInstance().updateAllAppFileAi(appFile);
        }
        AfterTransHandlerService handlerAfterAddRsm = new AfterTransHandlerService(result, positionDt, resumeBo, isExist);
        // isExist tells the async handler whether the standard resume existed before this call.
        ResumeConstants.threadPool.execute(handlerAfterAddRsm);
        return result;
    }

    /**
     * 外端上岗，后台正式上岗之前
     * <pre>
     *     只处理 投递关联 指定岗位，和 简历表
     * </pre>
     */
    public SaveCandidateResult handleNoUpdateStdRsm(AppResumeBo resumeBo, DynamicObject positionDt, Boolean isLock) {
        // Uses the stdrsm id already on the resume, and never creates or diff-updates a standard
        // resume. TX.required joins a caller transaction when one is open.
        Long candidateId = resumeBo.getRsm().getLong("stdrsm");
        SaveCandidateResult saveCandidateResult = null;
        List<String> lockKeyList = null;
        TXHandle tx = TX.required();
        try {
            if (Boolean.TRUE.equals(isLock)) {
                lockKeyList = ResumeLockService.getLockKey(resumeBo.getRsm());
                ResumeLockService.lock(lockKeyList);
            }
            logger.info("AddResumeService.manualSaveAppFile start");
            long start = System.currentTimeMillis();
            SaveAppFileResult saveAppFileRes = AddResumeService.manualSaveAppFile(candidateId, resumeBo, positionDt);
            logger.info("AddResumeService.manualSaveAppFile cost {}", System.currentTimeMillis() - start);
            // A failed application-file save returns at once without saving the resume; finally
            // still closes the transaction and unlocks. Because the return happens inside try, the
            // after-transaction handler is skipped.
            if (!saveAppFileRes.isSuccess()) {
                saveCandidateResult = initSaveCandidateResult(false, saveAppFileRes.getAppFileId(), resumeBo.getRsm().getLong("id"), candidateId);
                return saveCandidateResult;
            }
            // The application file id is set first so the saved resume row points to it.
            resumeBo.getRsm().set("appfile", saveAppFileRes.getAppFileId());
            AddResumeService.saveAppRsm(resumeBo);
            saveCandidateResult = initSaveCandidateResult(true, saveAppFileRes.getAppFileId(), resumeBo.getRsm().getLong("id"), candidateId);
        } catch (Exception ex) {
            logger.error("AddResumeHandleService.handleNoUpdateStdRsm.error", ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
            if (null != lockKeyList) {
                ResumeLockService.unLock(lockKeyList);
            }
        }
        // isExist is passed as true because the standard resume is taken as already existing.
        AfterTransHandlerService handlerAfterAddRsm = new AfterTransHandlerService(saveCandidateResult, positionDt, resumeBo, true);
        THREAD_POOL.execute(handlerAfterAddRsm);
        return saveCandidateResult;
    }

    /**
     * 当标准简历已存在时处理方法
     *
     * @param resumeBo    简历对象
     * @param positionDt  岗位对象
     * @param candidateId 标准简历id
     * @return 添加简历结果
     */
    private SaveCandidateResult handleHaveCandidate(AppResumeBo resumeBo, DynamicObject positionDt, Long candidateId) {
        // With a position, success depends on the application-file save, except for EMAIL sources,
        // which always succeed. Without a position, the resume is saved with no application file
        // and the result is always success.
        String rsmSource = resumeBo.getRsm().getString("rsmsource");
        SaveCandidateResult result;
        long rsmId = resumeBo.getRsm().getLong("id");
        if (positionDt != null) {
            SaveAppFileResult saveAppFileRes = AddResumeService.manualSaveAppFile(candidateId, resumeBo, positionDt);
            //处理“列表”展示问题
            long appFileId = saveAppFileRes.getAppFileId();
            // The display flag is set from the application file id before success is checked, so
            // it also runs for a failed save.
            ResumeBoHelper.setDeliveryIsDisplayNew(appFileId, resumeBo);
            if (saveAppFileRes.isSuccess()) {
                resumeBo.getRsm().set("appfile", appFileId);
                AddResumeService.saveAppRsm(resumeBo);
                result = initSaveCandidateResult(true, appFileId, rsmId, candidateId);
            } else {
                // For EMAIL sources, the resume is saved and success is reported even though the
                // application file failed. This branch leaves the appfile field unset.
                if (RsmSourceEnum.EMAIL.getCode().equals(rsmSource)) {
                    AddResumeService.saveAppRsm(resumeBo);
                    result = initSaveCandidateResult(true, appFileId, rsmId, candidateId);
                } else {
                    logger.error("AddResumeHandleService.handleHaveCandidate add appfile fail");
                    // Any other source with a failed application file gets a failure result, and
                    // its resume row is not saved.
                    result = initSaveCandidateResult(false, appFileId, rsmId, candidateId);
                }
            }
        } else {
            logger.error("AddResumeHandleService.handleHaveCandidate have no position");
            if (RsmSourceEnum.EMAIL.getCode().equals(rsmSource)) {
                logger.error("AddResumeHandleService.handleHaveCandidate have no position,Rsm Source Email");
                // 0L stands in for "no application file" when setting the display flag.
                ResumeBoHelper.setDeliveryIsDisplayNew(0L, resumeBo);
                AddResumeService.saveAppRsm(resumeBo);
                logger.error("AddResumeHandleService.handleHaveCandidate have no position,Rsm Source Email handler Success");
            } else {
                // Non-email resumes with no position are saved with an explicitly cleared
                // application-file link.
                resumeBo.getRsm().set("appfile", null);
                AddResumeService.saveAppRsm(resumeBo);
            }
            result = initSaveCandidateResult(true, null, rsmId, candidateId);
        }
        // rsmId comes from a primitive long and is never null here, so the refresh depends only on
        // whether an application file id is present.
        if (result.getAppFileId() != null && result.getRsmId() != null) {
            DynamicObject appFile = AppFileHelper.queryOne(result.getAppFileId());
            InterviewAiService.getInstance().updateAllAppFileAi(appFile);
        }
        return result;
    }

    /**
     * 当标准简历不存在时处理方法
     *
     * @param resumeBo    简历对象
     * @param positionDt  岗位对象
     * @param candidateId 标准简历id
     * @return 添加简历结果
     */
    private SaveCandidateResult handleNotHaveCandidate(AppResumeBo resumeBo, DynamicObject positionDt, Long candidateId) {
        // Always reports success, whatever the application-file save returned. With no position,
        // the delivery is hidden from the list and appFileId stays null.
        Long appFileId = null;
        if (positionDt != null) {
            SaveAppFileResult saveAppFileRes = AddResumeService.manualSaveAppFile(candidateId, resumeBo, positionDt);
            appFileId = saveAppFileRes.getAppFileId();
            resumeBo.getRsm().set("appfile", saveAppFileRes.getAppFileId());
        } else {
            //处理“列表”展示问题
            ResumeBoHelper.setDeliveryDisplayFalse(resumeBo);
        }
        // The resume is saved after the appfile link is set, so the row references the new
        // application file.
        AddResumeService.saveAppRsm(resumeBo);
        SaveCandidateResult result = initSaveCandidateResult(true, appFileId, resumeBo.getRsm().getLong("id"), candidateId);
        if (result.getAppFileId() != null && result.getRsmId() != null) {
            DynamicObject appFile = AppFileHelper.queryOne(result.getAppFileId());
            InterviewAiService.getInstance().updateAllAppFileAi(appFile);
        }
        return result;
    }

    /**
     * 生成处理结果结果对象
     *
     * @param isSuccess   是否成功
     * @param appFileId   附件id
     * @param rsmId       简历库id
     * @param stdRsmId    标准简历id
     * @return 处理结果
     */
    private SaveCandidateResult initSaveCandidateResult(boolean isSuccess, Long appFileId, Long rsmId, Long stdRsmId) {
        // 返回消息，成功：申请已提交；失败：申请提交失败，同一个候选人不可重复申请
        SaveCandidateResult result = new SaveCandidateResult();
        // The failure message says the same candidate cannot apply twice, and error type "C" goes
        // with it.
        if (isSuccess) {
            result.setMessage(SrRsmKDString.submitSuccess());
        } else {
            result.setMessage(SrRsmKDString.submitFailRepeat());
            result.setErrorType("C");
        }
        result.setSuccess(isSuccess);

        result.setAppFileId(appFileId);
        result.setRsmId(rsmId);
        result.setStdRsmId(stdRsmId);
        return result;
    }


    /**
     * <pre>
     *     处理外端候选人未分配的信息 - 多职位候选人能够上岗
     * </pre>
     *
     * @param rsmId       简历库id
     * @param positionIds 岗位Ids
     */
    public List<SaveCandidateResult> handleUnAllocatedRsm(Long rsmId, List<Long> positionIds) {
        // Assigns one stored resume to several positions, one resume copy per position, inside one
        // transaction. Returns an empty list when no resume exists for rsmId.
        AppResumeBo appResumeBo = ResumeBoHelper.getAppResumeBo(rsmId);
        if (appResumeBo == null) {
            return Lists.newArrayList();
        }
        ResumeBoHelper.loadAllListData(appResumeBo);
        // Each loaded entry list for these page keys is replaced by a copied list before the bo is
        // duplicated.
        List<String> pageKeyList = ResumeMetadataService.getAllEntry("tsirm_srrsm", "3");
        for (String pageKey : pageKeyList) {
            List<DynamicObject> rsmExps = appResumeBo.getEntryListIR(pageKey);
            rsmExps = ResumeUtilsHelper.copyDynamicObject(rsmExps);
            appResumeBo.setEntry(pageKey, rsmExps);
        }
        Long stdRsmId = appResumeBo.getRsm().getLong("stdrsm");
        DynamicObject[] positions = RsmPositionHelper.getPositionObjByPositionIds(positionIds);
        // Keeps the order of positionIds and maps an id with no loaded position to null. For
        // example, ids [5, 9] with only 5 found give [pos5, null]; the null then takes
        // handleHaveCandidate's no-position branch.
        List<DynamicObject> positionList = positionIds.stream()
                .map(id -> Arrays.stream(positions).filter(pos -> id.equals(pos.getLong("id"))).findFirst().orElse(null))
                .collect(Collectors.toList());
        // Set on the original bo before the copies are made.
        appResumeBo.getDelivery().set("isfiledisplay", Boolean.TRUE);
        List<AppResumeBo> appResumeBoList = Lists.newArrayList(appResumeBo);
        // 处理其他结果集
        for (int i = 1; i < positionList.size(); i++) {
            AppResumeBo copyResumeBo = ResumeBoHelper.copy(appResumeBo);
            // The copy's applytime is set explicitly from the original delivery.
            copyResumeBo.getDelivery().set("applytime", appResumeBo.getDelivery().get("applytime"));
            appResumeBoList.add(copyResumeBo);
        }
        List<SaveCandidateResult> results = new ArrayList<>(appResumeBoList.size());
        // try-with-resources closes the transaction; a RuntimeException marks rollback and is
        // rethrown unwrapped, unlike the other entry points.
        try (TXHandle tx = TX.required()) {
            try {
                int index = 0;
                for (AppResumeBo resumeBo : appResumeBoList) {
                    resumeBo.getDelivery().set("assignstatus", "1");
                    SaveCandidateResult saveCandidateResult = handleHaveCandidate(resumeBo, positionList.get(index), stdRsmId);
                    results.add(saveCandidateResult);
                    // 创建上岗信息
                    AppFileMService.afterAppFileSaveHandle(saveCandidateResult, positionList.get(index), resumeBo);
                    index++;
                }
            } catch (RuntimeException ex) {
                logger.error("handleUnAllocatedRsm.error", ex);
                tx.markRollback();
                throw ex;
            }
        }
        return results;
    }

    /**
     * 简历更新
     */
    public static void rsmUpdate(AppResumeBo resumeBo) {
        // Saves the edited resume over the stored row for the same id, then diff-updates its
        // standard resume.
        DynamicObject rsmDy = resumeBo.getRsm();
        long rsmId = rsmDy.getLong("id");
        DynamicObject oldRsmDy = RsmHelper.findOne(rsmId);
        // The stored row becomes the resume to save. The listed identity, numbering, creation and
        // link fields are left out of the copy.
        ResumeUtilsHelper.copyObj(rsmDy, oldRsmDy, Sets.newHashSet("id", "number", "createtime", "creator", "appfile", "delivery", "stdrsm", "rsmsource"));
        resumeBo.setRsm(oldRsmDy);

        //附件
        DynamicObject appFileDy = RsmAppFileHelper.findAppFileByRsmId(rsmId);
        RsmCommonService.updateAppFileByAppResume(appFileDy, resumeBo);

        ResumeUtilsHelper.setExpInfoRsmId(resumeBo);

        long stdRsmId = oldRsmDy.getLong("stdrsm");
        ResumeUtilsHelper.setModifyTime(oldRsmDy);
        rsmUpdateTx(appFileDy, resumeBo, stdRsmId, ResumeTypeEnum.INVITE_UPDATE, true);

        // Runs after rsmUpdateTx has closed its transaction.
        RsmCommonHelper.outTransaction(rsmId, true);
    }

    /**
     * 标准简历更新
     */
    public static void stdRsmUpdate(AppResumeBo resumeBo) {
        DynamicObject rsmDy = resumeBo.getRsm();
        // Here the incoming id is a standard resume id; it is replaced below by that record's mid.
        long stdRsmId = rsmDy.getLong("id");

        DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
        // If no standard resume is found, nothing is saved.
        if (null != stdRsmDy) {
            stdRsmId = stdRsmDy.getLong("mid");
            DynamicObject deliveryDy = RDeliveryHelper.getLastDeliveryByStdRsmId(stdRsmId);
            resumeBo.setDelivery(deliveryDy);

            // A fresh id makes this a new resume row tied to the latest delivery of the standard
            // resume.
            long rsmId = ID.genLongId();
            rsmDy.set("id", rsmId);
            rsmDy.set("delivery", deliveryDy);
            rsmDy.set("stdrsm", stdRsmId);

            ResumeUtilsHelper.setExpInfoRsmId(resumeBo);

            ResumeUtilsHelper.setCreateTime(rsmDy);

            // No application file is saved on this path, so null is passed.
            rsmUpdateTx(null, resumeBo, stdRsmId, ResumeTypeEnum.INVITE_UPDATE, true);
            RsmCommonHelper.outTransaction(rsmId, true);
        }
    }

    /**
     * 标准简历投递
     */
    public static void stdRsmDeliver(AppResumeBo resumeBo, Long positionId) {
        DynamicObject rsmDy = resumeBo.getRsm();
        // The incoming id is a standard resume id and is resolved to its mid below.
        Long stdRsmId = resumeBo.getRsm().getLong("id");

        DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
        stdRsmId = stdRsmDy.getLong("mid");

        //业务来源为标准简历投递的投递 bo
        DynamicObject deliveryDy = RDeliveryHelper.getStdRsmDeliverDelivery();

        long rsmId = ID.genLongId();
        rsmDy.set("id", rsmId);
        rsmDy.set("delivery", deliveryDy);
        ResumeUtilsHelper.setExpInfoRsmId(resumeBo);
        ResumeUtilsHelper.setCreateTime(rsmDy);

        resumeBo.setDelivery(deliveryDy);

        DynamicObject positionDy = RsmPositionHelper.queryOneById(positionId);
        resumeBo.setPosition(positionDy);

        // isUpdate stays true unless the standard resume is marked deleted. In that case a new
        // standard resume is created, the diff update is skipped, and the candidate is filed as
        // unclassified after commit.
        boolean isUpdate = true;
        TXHandle tx = TX.required();
        Long appFileId;
        try {
            String dataStatus = stdRsmDy.getString("datastatus");
            if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
                Map<String, Long> saveResult = AddResumeService.addStandResume(resumeBo, ResumeTypeEnum.INVITE);
                stdRsmId = saveResult.get("id");
                isUpdate = false;
            }
            rsmDy.set("stdrsm", stdRsmId);

            // Creates a new application file for the position under the resolved standard resume
            // id.
            SaveAppFileResult saveAppFileResult = AddResumeService.saveNewAppFile(stdRsmId, resumeBo, positionDy);
            appFileId = saveAppFileResult.getAppFileId();
            rsmDy.set("appfile", appFileId);
            if (appFileId != null) {
                DynamicObject appFile = AppFileHelper.queryOne(appFileId);
                InterviewAiService.getInstance().updateAllAppFileAi(appFile);
            }
            // Joins the transaction opened above, because rsmUpdateTx uses TX.required.
            rsmUpdateTx(null, resumeBo, stdRsmId, ResumeTypeEnum.INVITE, isUpdate);
        } catch (Exception ex) {
            logger.error("addresumehandleservice.stdRsmDeliver.e", ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
        //新增候选人时，将候选人存入未分类人员
        if (!isUpdate) {
            List<Long> stdRsmIds = new ArrayList<>(1);
            stdRsmIds.add(stdRsmId);
            TalentListFunService.saveCandidate2UnClassFy(stdRsmIds, TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED);
        }
        RsmCommonHelper.outTransaction(rsmId, true);
        if (appFileId != null) {
            // Skipped when no application file id was returned.
            AppFileMService.afterAppFileSaveHandle(appFileId, rsmId, positionDy, resumeBo);
        }
    }

    /**
     * 更新简历事务
     */
    private static void rsmUpdateTx(DynamicObject appFileDy, AppResumeBo resumeBo, long stdRsmId, ResumeTypeEnum resumeTypeEnum, boolean isUpdate) {
        // Saves in a fixed order: delivery, resume, sub-forms, the optional application file, then
        // the standard resume diff. It joins the caller's transaction when one is open, so a
        // failure here rolls back the whole caller transaction.
        TXHandle tx = TX.required();
        try {
            RDeliveryHelper.saveDelivery(resumeBo.getDelivery());
            ResumeBoHelper.saveOneRsm(resumeBo.getRsm());
            ResumeBoHelper.handlerSubForm(resumeBo);
            if (null != appFileDy) {
                AppFileMService.save(new DynamicObject[]{appFileDy});
            }
            if (isUpdate) {
                // The resume is flagged as loaded from the database before the diff update runs.
                resumeBo.getRsm().getDataEntityState().setFromDatabase(true);
                AddResumeService.diffUpdateStandResume(stdRsmId, resumeBo, resumeTypeEnum);
            }
        } catch (Exception ex) {
            logger.error("rsmUpdateTx.exception:", ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }
}
