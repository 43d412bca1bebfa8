/*
 * Recommends standard resumes to positions: for each accepted pair it copies the standard resume
 * into a new resume, adds a virtual delivery record and an application file, and saves them all in
 * one transaction. recommendPosition loads positions and standard resumes into id maps and hands
 * them to recommendPositionHandle. That method runs the view-permission, position-status and
 * employment checks, then the duplicate check against existing application files, and finally
 * doAfterCheckPass, which builds and saves the entities. Results are kept in a nested map from
 * position id to standard resume id. recommendPositionResultHandle turns each unsuccessful or
 * missing entry into the FailPosition list that is set back on the RsmRecommend argument. After a
 * commit, candidate counts, AI updates, stage traces and operation records run on a shared pool of
 * 10 threads, so they can finish after the caller has returned.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.ChangeStageStatusHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsirm.business.domain.intv.service.ai.InterviewAiService;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.rsm.service.AddResumeBizServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmRecommend;
import kd.tsc.tsirm.business.domain.stdrsm.handler.config.ResumeMapping;
import kd.tsc.tsirm.business.domain.stdrsm.helper.EventHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;
import kd.tsc.tsrbs.common.enums.rsm.YesOrNotEnum;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 对外的接口service
 */
public class RsmApiService {
    private static final Log LOG = LogFactory.getLog(RsmApiService.class);

    private AddResumeBizServiceHelper addResumeBizServiceHelper = AddResumeBizServiceHelper.getInstance();

    private AddResumeHandleService addResumeHandleService = new AddResumeHandleService();

    /**
     * Shared helpers used only for the batch saves inside the transaction in doAfterCheckPass:
     * application files, resumes and delivery records.
     */
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfile_view");


    private static final HRBaseServiceHelper RSM_HELPER = new HRBaseServiceHelper("tsirm_rsm");

    private static final HRBaseServiceHelper SRDELIVER_HELPER = new HRBaseServiceHelper("tsirm_srrdelivery");

    /**
     * One fixed pool of 10 threads shared by every call of the singleton, so post-commit tasks
     * from different recommendations queue behind each other and may run after recommendPosition
     * has returned.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool("RecommendToPositionOtherOp", 10);

    /**
     * Properties skipped when a standard-resume entry row is copied into a resume entry row; rsm
     * is excluded because copyStdExpToRsmExp sets it to the new resume id right after the copy.
     */
    private static final Set<String> RSM_EXP_NOT_COPY_PROP = Sets.newHashSet("showlengthofstudy",
            "showlengthofwork", "showprojectduration", "rsm", "operationstatus");

    /**
     * Eagerly created single instance; the private constructor keeps other code from making more,
     * so the instance fields above are shared by every caller.
     */
    private static RsmApiService rsmApiService = new RsmApiService();

    public static RsmApiService getInstance() {
        return rsmApiService;
    }

    private RsmApiService() {
    }

    /**
     * 手动简历推荐至职位
     *
     * @param rsmRecommend 简历推荐参数
     */
    public void recommendPosition(RsmRecommend rsmRecommend) {
        // The outcome is reported by side effect, through rsmRecommend.setFailPositions, and
        // nothing is returned.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        final List<Long> positionIds = rsmRecommend.getPositionIds();
        final List<Long> stdRsmIds = rsmRecommend.getStdRsmIds();
        // Returns before any query when either id list is empty; setFailPositions is then not
        // called, so the failure list keeps whatever value it already had.
        if (positionIds.isEmpty() || stdRsmIds.isEmpty()) {
            return;
        }

        // 获取职位信息
        DynamicObject[] positionArr = RsmPositionHelper.getPositionObjByPositionIds(positionIds);
        // Ids that match no stored position get no key, so later lookups by those ids return null.
        Map<Long, DynamicObject> positionMap = transArrayToMap(positionArr);

        // 获取标准简历
        DynamicObject[] stdRsmArr = StdRsmServiceHelper.getStdRsmDys(stdRsmIds);
        Map<Long, DynamicObject> stdRsmMap = transArrayToMap(stdRsmArr);

        //处理推荐
        long start = System.currentTimeMillis();
        // Keyed by position id, then by standard resume id; each value records whether that pair
        // succeeded and, if not, its error type.
        Map<Long, Map<Long, SaveCandidateResult>> futureMapMap =
                recommendPositionHandle(rsmRecommend, positionMap, stdRsmMap);
        LOG.info("recommend to position  recommendPositionHandle cost {} ", System.currentTimeMillis() - start);

        //先处理结果，封装成推荐失败的简历列表（如果有的话）
        start = System.currentTimeMillis();
        // Has to run after the handler because it reads futureMapMap; it writes its output into
        // rsmRecommend.
        recommendPositionResultHandle(rsmRecommend, positionMap, stdRsmMap, futureMapMap);

        LOG.info("recommend to position recommendPositionResultHandle cost {} ", System.currentTimeMillis() - start);

        stopWatch.stop();

    }

    /**
     * Builds a failed result that carries only the error type and the standard resume id, without
     * a message; the checks in recommendPositionCheck use it for their A, B and F failures.
     */
    private SaveCandidateResult initSaveCandidateResult(final Long stdRsmId, final String errorType) {
        final SaveCandidateResult result = new SaveCandidateResult();
        result.setErrorType(errorType);
        result.setSuccess(false);
        result.setStdRsmId(stdRsmId);
        return result;
    }


    /**
     * 校验1、拥有当前选中简历的查看权限
     * 2、当前选中的职位处于发布中、招聘中状态
     * 3、当前选中简历不为离职或未入职员工
     *
     * @param stdRsmDys            推荐简历列表(标准简历)
     * @param positions            目标对象列表(职位模板)
     * @param checkPassDyListMap 校验通过，将简历集合和职位集合放入checkPassDyListMap
     * @return 校验失败的结果
     */
    private List<SaveCandidateResult> recommendPositionCheck(final DynamicObject[] stdRsmDys,
                                                             final DynamicObject[] positions,
                                                             final Map<String, List<DynamicObject>> checkPassDyListMap) {

        // Only failures are returned; what passed is reported by filling checkPassDyListMap under
        // the keys tsirm_positiontpl and tsirm_stdrsm, which recommendPositionHandle reads back
        // with getOrDefault.
        final List<SaveCandidateResult> saveCandidateResults = new ArrayList<>(stdRsmDys.length);
        //1、简历查看权限校验
        final Map<Long, Boolean> stdRsmIdMap = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmDys);
        // If no resume is viewable, every resume gets error A, the status and employment checks
        // are skipped, and checkPassDyListMap stays empty.
        if (!stdRsmIdMap.containsValue(true)) {
            //抛出一个没有简历的查看权限的错误
            stdRsmIdMap.keySet().forEach(stdRsmId ->
                    saveCandidateResults.add(this.initSaveCandidateResult(stdRsmId, "A")));
            return saveCandidateResults;
        }

        // Ids of the resumes the user may view; only these take part in the employment check
        // below.
        final List<Long> stdRsmIdIdList = new ArrayList<>();
        stdRsmIdMap.forEach((key, value) -> {
            if (value) {
                stdRsmIdIdList.add(key);
            }
        });

        //2、职位状态的校验
        final boolean isPositionStatusNotRight =
                Arrays.stream(positions).map(temp -> temp.getString("positionstatus"))
                        .collect(Collectors.toList())
                        .stream()
                        .anyMatch(temp ->
                                ("A".equals(temp) || "C".equals(temp)));
        // The flag is true when at least one position has status A or C; only when none has one is
        // every resume failed with B at this point, including resumes that lack view permission.
        if (!isPositionStatusNotRight) {
            //抛出一个职位状态不是发布、招聘中
            stdRsmIdMap.keySet().forEach(stdRsmId ->
                    saveCandidateResults.add(this.initSaveCandidateResult(stdRsmId, "B")));
            return saveCandidateResults;
        }


        //3、离职的情况检验
        //3.1 收集有查看权限的简历对应的员工id
        final List<Long> empIdList =
                Arrays.stream(stdRsmDys)
                        .filter(temp -> stdRsmIdIdList.contains(temp.getLong("id")))
                        .filter(temp -> temp.getLong("empid") > 0)
                        .map(temp -> temp.getLong("empid"))
                        .collect(Collectors.toList());

        //3.2 员工id与标准简历的对应关系
        final Map<Long, DynamicObject> empStdRsmMap = Arrays.stream(stdRsmDys)
                .filter(temp -> stdRsmIdIdList.contains(temp.getLong("id")))
                .filter(temp -> temp.getLong("empid") > 0)
                .collect(Collectors.toMap(temp -> temp.getLong("empid"), temp -> temp, (v1, v2) -> v1));

        final Map<Long, DynamicObject> empStatusMap = BizHRPIEmployeeService.getEmployeeStatus(empIdList);
        final Map<Long, Boolean> stdRsmOnJobMap = new HashMap<>(empStdRsmMap.size());
        // Status entries whose employee maps to no resume are skipped; a null status or a
        // labrelstatusprd_id of 1020 stores true, meaning the resume is treated as out of work.
        empStatusMap.forEach((empId, empInfo) ->{
            final DynamicObject stdRsm = empStdRsmMap.get(empId);
            if(Objects.isNull(stdRsm)){
                return;
            }
            //离职或者未入职
            final boolean isOutWork = ((null == empInfo) || (empInfo.getLong("labrelstatusprd_id") == Long.parseLong("1020")));
            stdRsmOnJobMap.put(stdRsm.getLong("id"),isOutWork);
        });

        // These resumes are failed with F below and also passed to the asynchronous reserve-record
        // task.
        final List<Long> outJobStdRsmIdList = new ArrayList<>();
        stdRsmOnJobMap.forEach((key,value) -> {
            if(value){
                outJobStdRsmIdList.add(key);
            }
        });


        final List<DynamicObject> stdRsmList = new ArrayList<>();
        final List<DynamicObject> positionList = new ArrayList<>();
        // For each viewable resume not marked out of work, the resume is added to stdRsmList and
        // every position whose status is neither A nor C adds one B result for that resume. For
        // example, with positions P1 (status A) and P2 (status D), each such resume gains one B
        // result from P2 while positionList ends up holding only P1, and the resume still counts
        // as passed.
        stdRsmIdMap.forEach((stdRsmId, pass) -> {
            if (pass) {
                // Boolean.TRUE.equals also treats a missing entry (a resume with no employee
                // status) as working, so it passes this step.
                if(Boolean.TRUE.equals(stdRsmOnJobMap.get(stdRsmId))){
                    saveCandidateResults.add(this.initSaveCandidateResult(stdRsmId, "F"));
                    return;
                }
                // The unboxed id comparison adds every record carrying this id, once per pass of
                // the loop.
                stdRsmList.addAll(Arrays.stream(stdRsmDys)
                        .filter(temp -> stdRsmId == temp.getLong("id"))
                        .collect(Collectors.toList()));
                Arrays.stream(positions).forEach(position -> {
                    final String positionStatus = position.getString("positionstatus");
                    if (!"A".equals(positionStatus) && !"C".equals(positionStatus)) {
                        //抛出一个职位状态不是发布、招聘中
                        saveCandidateResults.add(this.initSaveCandidateResult(stdRsmId, "B"));
                        return;
                    }
                    // contains keeps each accepted position in the list once, even though the loop
                    // visits the positions again for each resume.
                    if (!positionList.contains(position)) {
                        positionList.add(position);
                    }
                });

            } else {
                saveCandidateResults.add(this.initSaveCandidateResult(stdRsmId, "A"));
            }
        });

        //4、离职或未入职的简历异步保存人才储备记录
        if(CollectionUtils.isNotEmpty(outJobStdRsmIdList)) {
            // Runs on a one-off background thread, so the reserve records are written apart from
            // the caller's flow and do not affect the results returned here.
            ThreadPools.executeOnce("saveReserveRecord", () -> TalentListFunService
                    .saveReserveRecord(outJobStdRsmIdList, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED));
        }

        // Keys are added only for non-empty lists; recommendPositionHandle falls back to empty
        // lists when a key is absent.
        if (CollectionUtils.isNotEmpty(positionList)) {
            checkPassDyListMap.put("tsirm_positiontpl", positionList);
        }
        if (CollectionUtils.isNotEmpty(stdRsmList)) {
            checkPassDyListMap.put("tsirm_stdrsm", stdRsmList);
        }
        return saveCandidateResults;

    }

    /**
     * 利用从数据库中获取的投递档案，初始化职位和标准简历的对应关系
     *
     * @param appFilesByStdMidAndPositions 投递档案对象
     * @return 职位id以及在该职位下的标准简历
     */
    private Map<Long, List<Long>> getExistsPositionAndStdRsmMap(final DynamicObject[] appFilesByStdMidAndPositions) {
        // Groups existing application files as position id to standard resume ids; for files
        // (P1,S1), (P1,S2) and (P2,S1) the result is {P1:[S1,S2], P2:[S1]}. A null array gives an
        // empty map, and repeated files only repeat ids in a list, which does not change later
        // contains checks.
        final Map<Long, List<Long>> existsPositionAndStdRsmMap = new HashMap<>();
        Optional.ofNullable(appFilesByStdMidAndPositions).ifPresent(arrays -> Arrays.stream(arrays)
                .forEach(dynamicObject -> {
                    final long positionId = dynamicObject.getLong("position.id");
                    List<Long> stdIdList = existsPositionAndStdRsmMap.get(positionId);
                    if (CollectionUtils.isEmpty(stdIdList)) {
                        stdIdList = new ArrayList<>();
                    }
                    final long stdRsmId = dynamicObject.getLong("stdrsm.mid");
                    stdIdList.add(stdRsmId);
                    existsPositionAndStdRsmMap.put(positionId, stdIdList);
                }));
        return existsPositionAndStdRsmMap;
    }

    /**
     * The error type is set only when it is non-empty, so success results built with null keep
     * whatever default SaveCandidateResult has.
     */
    private SaveCandidateResult setSaveResult(final String errorType, final Long stdRsmId, final String message
            , final boolean success) {
        final SaveCandidateResult result = new SaveCandidateResult();
        result.setMessage(message);
        if (HRStringUtils.isNotEmpty(errorType)) {
            result.setErrorType(errorType);
        }
        result.setSuccess(success);
        result.setStdRsmId(stdRsmId);
        return result;
    }

    /**
     * Fills the two caller-owned maps for the passing positions: position id to recruitment
     * process id, and position id to the initial stage as "stageId,jobStatusId", for example stage
     * 5 with first job status 7 giving "5,7". Positions without a position-manage record get
     * neither entry.
     */
    private void doRecAndStg(final Map<Long, Long> positionToRecMap,
                             final Map<Long, String> positionToStgAndJobStatusMap,
                             final List<Long> passPositionIds) {
        //获取招聘流程和对应阶段
        final HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tsirm_positionmanage");
        final DynamicObject[] positionManages = posHelper
                .query("recruproc,recruproc.entryentity,recruproc.entryentity.subentryentity,position",
                        new QFilter[]{new QFilter("position", "in", passPositionIds)});
        //定位到当前职位的初始阶段
        Optional.ofNullable(positionManages).ifPresent(positionManageArray -> {
            // toMap has no merge function here, so each position must have at most one
            // position-manage record or the collector throws IllegalStateException.
            positionToRecMap.putAll(Arrays.stream(positionManageArray)
                    .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("position.id")
                            , dynamicObject -> dynamicObject.getLong("recruproc.id"))));
            Arrays.stream(positionManageArray).forEach(positionManage -> {
                final long currentPositionId = positionManage.getLong("position.id");
                final DynamicObjectCollection stgCollection = positionManage.getDynamicObjectCollection("recruproc" +
                        ".entryentity");
                if (CollectionUtils.isEmpty(stgCollection)) {
                    return;
                }
                // Only the first stage entry of the process and the first job-status row of that
                // stage are used as the starting point.
                final DynamicObject firstStg = stgCollection.get(0);
                if (firstStg.getDynamicObject("rqmtstg") == null) {
                    return;
                }
                final long stgId = firstStg.getDynamicObject("rqmtstg").getLong("id");
                final DynamicObjectCollection jobStatusCollection = firstStg.getDynamicObjectCollection("subentryentity");
                if (CollectionUtils.isEmpty(jobStatusCollection)) {
                    // A stage without job-status rows is stored as the bare stage id; having no
                    // comma, it is skipped by dataCreate and saveStageTrace, which need exactly
                    // two parts, so those application files get no stage or status.
                    positionToStgAndJobStatusMap.put(currentPositionId, String.valueOf(stgId));
                    return;
                }
                // A first row without a job status leaves no entry at all, so not even the stage
                // is recorded for this position.
                if (jobStatusCollection.get(0).getDynamicObject("jobstatus") == null) {
                    return;
                }
                final long jobStatusId = jobStatusCollection.get(0).getDynamicObject("jobstatus").getLong("id");
                positionToStgAndJobStatusMap.put(currentPositionId, stgId + "," + jobStatusId);
            });
        });
    }

    /**
     * 创建递送记录（虚拟递送记录）
     *
     * @param nowTime    当前时间
     * @param idsQueue   id队列
     * @return 递送记录
     */
    private DynamicObject createDelivery(final Date nowTime, final Queue<Long> idsQueue) {
        // Takes an id from the pre-generated queue and generates one only when the queue is empty.
        // Creator, modifier and delivery person are the current user, and every delivery of one
        // call shares nowTime; recruchnlnm 1190 is the same value dataCreate writes into
        // stdInfoMap.
        final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_srrdelivery");
        final DynamicObject deliveryDt =
                hrBaseServiceHelper.generateEmptyDynamicObject();
        Long id = idsQueue.poll();
        if (null == id) {
            id = ID.genLongId();
        }
        deliveryDt.set("id", id);
        deliveryDt.set("applytime", nowTime);
        deliveryDt.set("recruchnlmedia", 1010L);
        deliveryDt.set("appmthd", 1040L);
        deliveryDt.set("resacqmthd", 1080L);
        deliveryDt.set("recruchnlnm", 1190L);
        deliveryDt.set("isfiledisplay", YesOrNotEnum.YES.toString());
        deliveryDt.set("deliveryper", TSCRequestContext.getUserId());
        deliveryDt.set("creator", TSCRequestContext.getUserId());
        deliveryDt.set("createtime", nowTime);
        deliveryDt.set("modifier", TSCRequestContext.getUserId());
        deliveryDt.set("modifytime", nowTime);
        return deliveryDt;
    }

    /**
     * Links the new application file to the standard resume, the delivery, the position and the
     * copied resume, with masterid equal to its own id and positionsnap taken from the position's
     * vid. The two RsmCommonService calls run last, so any field they also set ends up with their
     * value.
     */
    private DynamicObject createAppFile(final Long stdRsmId, final DynamicObject positionDy,
                                        final DynamicObject deliveryDt,
                                        final DynamicObject rsmDy, final AppResumeBo resumeBo, final Queue<Long> idsQueue) {
        final HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfile_view");
        final Long id = idsQueue.poll();
        // Uses the queued id when there is one, otherwise asks the ORM for a new id for the
        // application-file entity.
        final long appFileId = (id == null) ? ORM.create().genLongId(helper.getEntityName()) : id;

        //创建投递档案(tsirm_appfile_view)
        final DynamicObject appFileDt = helper.generateEmptyDynamicObject();
        appFileDt.set("id", appFileId);
        appFileDt.set("stdrsm", stdRsmId);
        appFileDt.set("deliveryrec", deliveryDt);
        appFileDt.set("position", positionDy);
        appFileDt.set("appres", rsmDy.getLong("id"));
        appFileDt.set("employeenum", resumeBo.getRsm().getString("employeenum"));//设置员工编号
        appFileDt.set("isbinddelyrec", "0");//设置为未绑定递送记录
        appFileDt.set("creator", TSCRequestContext.getUserId());//设置创建人
        // Uses a fresh current time, not the nowTime passed to the delivery, so createtime can
        // differ slightly from the delivery's times.
        appFileDt.set("createtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));//设置创建时间
        appFileDt.set("status", "C");
        appFileDt.set("masterid", appFileId);
        final long creatOrgId = positionDy.getLong("createorg.id");
        appFileDt.set("createorg", creatOrgId);
        appFileDt.set("adminorg", positionDy.getLong("adminorg.id"));
        appFileDt.set("positionsnap", positionDy.get("vid"));
        //投递档案归档属性状态
        appFileDt.set("filestatus", AppFileConstants.APP_FILE_STATUS_IN);

        // Reads the channel from the delivery that createDelivery built, so it follows the channel
        // written there.
        appFileDt.set("validrecruchnlnm", resumeBo.getDelivery().getLong("recruchnlnm.id"));

        RsmCommonService.updateAppFileByAppResume(appFileDt, resumeBo);
        RsmCommonService.updateAppFileDeliveryByAppResume(appFileDt, resumeBo);
        return appFileDt;
    }

    /**
     * Writes one stage trace call per "stageId,jobStatusId" key with all the application files
     * grouped under it; for key "5,7" with three files that is one call with stage 5, status 7 and
     * a three-element array. Blank or malformed keys are skipped without any trace.
     */
    private void saveStageTrace(final Map<String, List<DynamicObject>> stgJobStatusAppFileMap) {
        //记录流转履历
        stgJobStatusAppFileMap.forEach((stgAndJobStatusStr, appFiles) -> {
            if (HRStringUtils.isBlank(stgAndJobStatusStr)) {
                return;
            }
            if (stgAndJobStatusStr.split(",").length != 2) {
                return;
            }

            final String[] stgAndJobStatus = stgAndJobStatusStr.split(",");
            final String stgIdStr = stgAndJobStatus[0];
            final String jobStatusIdStr = stgAndJobStatus[1];
            ChangeStageStatusHelper.saveStageTraceNoUpdateAppFile(Long.parseLong(stgIdStr)
                    , Long.parseLong(jobStatusIdStr)
                    , 0L
                    , appFiles.toArray(new DynamicObject[0]));
        });
    }

    /**
     * 创建 app、简历、投递
     *
     * @param recommendParam     推荐参数
     * @param deliveryList         需要保存的递送记录
     * @param rsmList              需要保存的简历
     * @param notPassPositionAndStdRsmMap  不可操作集合
     * @param nowTime              投递时间
     */
    private void dataCreate(final RecommendParam recommendParam,
                            final List<DynamicObject> deliveryList,
                            final List<DynamicObject> rsmList,
                            final List<DynamicObject> appFileList,
                            final Map<Long, List<Long>> notPassPositionAndStdRsmMap,
                            final Date nowTime) {
        // Walks every requested position and standard resume pair, skips the ones that failed a
        // check, and appends the new resume, delivery and application file to the caller's lists.
        // It also fills the grouping maps held in recommendParam for later use.
        final List<Long> positionIds = recommendParam.getPositionIds();
        final Map<Long, DynamicObject> passPositionMap = recommendParam.getPassPositionMap();
        final List<Long> stdRsmIds = recommendParam.getStdRsmIds();
        final Map<Long, DynamicObject> passStdRsmMap = recommendParam.getPassStdRsmMap();
        final Map<String, Map<Long, List<DynamicObject>>> stdRsmListMap = recommendParam.getStdRsmListMap();
        final Map<String, String> resumeMapping = recommendParam.getResumeMapping();
        final Map<Long, Long> positionToRecMap = recommendParam.getPositionToRecMap();
        final Map<Long, String> positionToStgAndJobStatusMap = recommendParam.getPositionToStgAndJobStatusMap();
        final String[] rsmEntryName = recommendParam.getRsmEntryName();
        final Map<String, List<DynamicObject>> stgJobStatusAppFileMap = recommendParam.getStgJobStatusAppFileMap();
        final Map<Long, Map<String, String>> stdRsmInfoMap = recommendParam.getStdRsmInfoMap();
        List<AppResumeBo> rsmSubEntryList = recommendParam.getRsmSubEntryList();

        long start = System.currentTimeMillis();
        // Pre-generates positions × resumes × 10 ids in one call; for 2 positions and 3 resumes
        // that is 60. Each pair draws ids for the resume, the delivery, every entry row and the
        // application file, and the fallbacks generate single ids once the queue runs dry.
        // recommendPosition has already returned on empty lists, so the capacity passed to
        // ArrayBlockingQueue is above zero, as that class requires.
        int totalCount = positionIds.size() * stdRsmIds.size() * 10;
        Queue<Long> idsQueue = new ArrayBlockingQueue<>(totalCount);
        long[] longs = ID.genLongIds(totalCount);
        Arrays.stream(longs).forEach(idsQueue::add);
        LOG.info("recommend to position genLongIds cost {}", System.currentTimeMillis() - start);

        positionIds.forEach(positionId -> {
            // Positions that failed the checks are missing from passPositionMap, so every pair
            // with them is skipped.
            final DynamicObject positionDy = passPositionMap.get(positionId);
            if (null == positionDy) {
                return;
            }
            List<Long> notPassStadRsmIdList = notPassPositionAndStdRsmMap.get(positionId);
            stdRsmIds.forEach(stdRsmId -> {
                // Resumes that failed the checks are missing from passStdRsmMap; copyStdRsmToRsm
                // then returns null and the pair is skipped.
                final DynamicObject stdRsmDy = passStdRsmMap.get(stdRsmId);

                long start1 = System.currentTimeMillis();
                // The copy is made before the duplicate test below, so a pair skipped as a
                // duplicate still takes one id from the queue.
                DynamicObject rsmDy = copyStdRsmToRsm(stdRsmDy, idsQueue);
                if(null == rsmDy){
                    return;
                }
                LOG.info("recommend to position copyStdRsmToRsm cost {}", System.currentTimeMillis() - start1);

                // Pairs already recorded as duplicates for this position create no entities.
                if (CollectionUtils.isNotEmpty(notPassStadRsmIdList)) {
                    if (notPassStadRsmIdList.contains(stdRsmId)) {
                        //不通过的不用创建实体
                        return;
                    }
                }
                rsmList.add(rsmDy);


                start1 = System.currentTimeMillis();
                final DynamicObject deliveryDt = createDelivery(nowTime, idsQueue);
                LOG.info("recommend to position createDelivery cost {}", System.currentTimeMillis() - start1);
                deliveryList.add(deliveryDt);

                // Wraps the new resume and delivery; the entry rows, beforeSaveOpRsm and the later
                // batch sub-entry save all work through this object.
                AppResumeBo resumeBo = new AppResumeBo(rsmDy, deliveryDt);

                start1 = System.currentTimeMillis();
                // 子数据保存
                deaiWithRsmExp(stdRsmListMap, rsmEntryName, resumeMapping, stdRsmId, rsmDy, resumeBo, idsQueue);
                LOG.info("recommend to position deaiWithRsmExp cost {}", System.currentTimeMillis() - start1);

                start1 = System.currentTimeMillis();
                DynamicObject appFileDt = createAppFile(stdRsmId, positionDy, deliveryDt, rsmDy, resumeBo, idsQueue);
                LOG.info("recommend to position createAppFile cost {}", System.currentTimeMillis() - start1);

                // Links the resume back to its application file, which already points at the
                // resume through appres.
                rsmDy.set("appfile", appFileDt.getLong("id"));
                ResumeBoHelper.beforeSaveOpRsm(resumeBo);
                // 设置招聘流程
                Long procId = positionToRecMap.get(positionId);
                // A position without a recruitment process gets process id 0.
                if (procId == null) {
                    procId = 0L;
                }
                appFileDt.set("recruproc", procId);
                // 设置阶段和流程状态
                final String stgAndJobStatusStr = positionToStgAndJobStatusMap.get(positionId);
                // stdRsmInfoMap is keyed by standard resume id alone, so when one resume goes to
                // several positions, the map of the last position processed replaces the earlier
                // ones; for S1 sent to P1 and then P2, only P2's values remain.
                final Map<String, String> stdInfoMap = Maps.newHashMapWithExpectedSize(4);
                // Only a well-formed "stageId,jobStatusId" sets the stage and status and adds the
                // file to the group that saveStageTrace later records.
                if (HRStringUtils.isNotEmpty(stgAndJobStatusStr) && (stgAndJobStatusStr.split(",").length == 2)) {
                    List<DynamicObject> appFiles = stgJobStatusAppFileMap.get(stgAndJobStatusStr);
                    if (CollectionUtils.isEmpty(appFiles)) {
                        appFiles = new ArrayList<>();
                    }
                    appFiles.add(appFileDt);
                    stgJobStatusAppFileMap.put(stgAndJobStatusStr, appFiles);

                    final String[] stgAdnStatusArray = stgAndJobStatusStr.split(",");
                    appFileDt.set("recrustg", Long.parseLong(stgAdnStatusArray[0]));
                    appFileDt.set("recrustat", Long.parseLong(stgAdnStatusArray[1]));
                    stdInfoMap.put("recrustg", stgAdnStatusArray[0]);
                    stdInfoMap.put("recrustat", stgAdnStatusArray[1]);
                }

                //设置流程到达时间
                appFileDt.set("enterlinktime", nowTime);

                appFileList.add(appFileDt);
                stdInfoMap.put("position", String.valueOf(positionId));
                stdInfoMap.put("appfile", String.valueOf(appFileDt.getLong("id")));
                stdInfoMap.put("recruchnlnm", "1190");
                stdRsmInfoMap.put(stdRsmId,stdInfoMap);

                //收集待保存子表的简历
                rsmSubEntryList.add(resumeBo);
            });
        });

        start = System.currentTimeMillis();
        // Numbers for all application files are requested under the create organisation of the
        // first file in the list; resume numbers are requested without an organisation.
        batchSetNumber(appFileList, "tsirm_appfilemdl", String.valueOf(appFileList.get(0).getLong("createorg")));
        batchSetNumber(rsmList, "tsirm_rsm", null);
        LOG.info("recommend to position getBatchNumber cost {}", System.currentTimeMillis() - start);

    }

    /**
     * Requests list.size() codes for the entity, using the first object as the template, and
     * assigns them by index: the i-th code goes to the i-th object, and null objects are skipped.
     */
    private void batchSetNumber(List<DynamicObject> list, String entity, String orgId) {
        String[] batchNumber = CodeRuleServiceHelper.getBatchNumber(entity, list.get(0), orgId, list.size());
        for (int i = 0; i < batchNumber.length; i++) {
            if (i == list.size()) {
                continue;
            }
            String number = batchNumber[i];
            DynamicObject dynamicObject = list.get(i);
            if (null != dynamicObject) {
                dynamicObject.set("number", number);
            }
        }
    }

    /**
     * 封装一下所有通过校验的逻辑
     *
     * @param resumeService        简历服务
     * @param rsmRecommend         简历推荐参数
     * @param notPassPositionAndStdRsmMap 重复的标准简历和职位的对应关系
     * @param positionList         校验通过的职位
     * @param stdRsmList           校验通过的简历
     */
    private boolean doAfterCheckPass(final IResumeService resumeService,
                                  final RsmRecommend rsmRecommend,
                                  final Map<Long, List<Long>> notPassPositionAndStdRsmMap,
                                  final List<DynamicObject> positionList,
                                  final List<DynamicObject> stdRsmList) {
        // Builds lookup maps from the passing records, creates all entities through dataCreate,
        // saves them in one required transaction, and after a commit starts the follow-up updates.
        // It returns true only when the transaction committed.
        final List<Long> positionIds = rsmRecommend.getPositionIds();
        final List<Long> stdRsmIds = rsmRecommend.getStdRsmIds();
        long start = System.currentTimeMillis();
        // Resume entry names are read once per call; each copied resume and the batch sub-entry
        // save reuse them.
        final String[] rsmEntryName = ResumeMetadataService.getAllEntry("tsirm_srrsm", "3").toArray(new String[0]);//获取简历主表和子表
        final Map<String, String> resumeMapping = ResumeMapping.getResumeMapping(); //标准简历与简历实体间的关系

        final List<Long> passPositionIds = new ArrayList<>();
        final Map<Long, DynamicObject> passPositionMap = new HashMap<>();
        final Map<String, Map<Long, List<DynamicObject>>> stdRsmListMap = new HashMap<>(); //存放标准简历下的分录数据
        final Map<Long, DynamicObject> passStdRsmMap = new HashMap<>();

        if (CollectionUtils.isNotEmpty(positionList)) {
            passPositionIds.addAll(
                    positionList.stream().map(position -> position.getLong("id")).collect(Collectors.toList()));
            // On duplicate ids the merge keeps the first record.
            passPositionMap.putAll(
                    positionList.stream().collect(Collectors.toMap(position -> position.getLong("id"),
                            temp -> temp,
                            (v1, v2) -> v1)));
        }

        if (CollectionUtils.isNotEmpty(stdRsmList)) {
            passStdRsmMap.putAll(stdRsmList.stream().collect(Collectors.toMap(temp -> temp.getLong("id"),
                            temp -> temp,
                            (v1, v2) -> v1)));

            // Loads the entry rows of all passing standard resumes at once; the result is keyed by
            // standard entry name and then by standard resume id, and deaiWithRsmExp looks rows up
            // in that order.
            stdRsmListMap.putAll(resumeService.getStdRsmList(passStdRsmMap.values().toArray(new DynamicObject[0])));
        }

        // One timestamp for the whole batch, used for the delivery times and each application
        // file's enterlinktime.
        final Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());


        final Map<Long, Long> positionToRecMap = new HashMap<>();
        final Map<Long, String> positionToStgAndJobStatusMap = new HashMap<>();

        LOG.info("recommend to position beforeParam cost {}", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        doRecAndStg(positionToRecMap, positionToStgAndJobStatusMap, passPositionIds);
        LOG.info("recommend to position doRecAndStg cost {}", System.currentTimeMillis() - start);

        //生成递送记录、简历实体和投递档案
        start = System.currentTimeMillis();
        final List<DynamicObject> deliveryList = new ArrayList<>();
        final List<DynamicObject> rsmList = new ArrayList<>();
        final List<DynamicObject> appFileList = new ArrayList<>();
        final Map<String, List<DynamicObject>> stgJobStatusAppFileMap = new HashMap<>();
        final Map<Long, Map<String, String>> stdRsmInfoMap = new HashMap<>();
        List<AppResumeBo> rsmSubEntryList = new ArrayList<>();
        // The setters store the references they receive, so the lists and maps that dataCreate
        // fills (stgJobStatusAppFileMap, stdRsmInfoMap and rsmSubEntryList) are the same objects
        // read after the save.
        RecommendParam instance = RecommendParam.getInstance();
        instance.setPassStdRsmMap(passStdRsmMap)
                .setResumeMapping(resumeMapping)
                .setRsmEntryName(rsmEntryName)
                .setStdRsmIds(stdRsmIds)
                .setStdRsmListMap(stdRsmListMap)
                .setPositionToRecMap(positionToRecMap)
                .setPositionToStgAndJobStatusMap(positionToStgAndJobStatusMap)
                .setStgJobStatusAppFileMap(stgJobStatusAppFileMap)
                .setPositionIds(positionIds)
                .setPassPositionMap(passPositionMap)
                .setStdRsmInfoMap(stdRsmInfoMap)
                .setRsmSubEntryList(rsmSubEntryList);
        LOG.info("recommend to position recommendParam cost {}", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        dataCreate(instance, deliveryList, rsmList, appFileList, notPassPositionAndStdRsmMap, nowTime);
        LOG.info("recommend to position dataCreate cost {}", System.currentTimeMillis() - start);

        boolean commit = false;
        TXHandle required = TX.required();
        start = System.currentTimeMillis();
        try {
            // Saves only when all three lists are non-empty; otherwise the handle is closed
            // without a commit and false is returned. Application files, deliveries, resumes and
            // then the resume sub-entries are saved in that order, all in one transaction.
            if (CollectionUtils.isNotEmpty(appFileList) && CollectionUtils.isNotEmpty(deliveryList)
                    && CollectionUtils.isNotEmpty(rsmList)) {
                //批量保存投递档案、递送记录、新增简历实体
                APP_FILE_HELPER.save(appFileList.toArray(new DynamicObject[0]));
                SRDELIVER_HELPER.save(deliveryList.toArray(new DynamicObject[0]));
                RSM_HELPER.save(rsmList.toArray(new DynamicObject[0]));
                ResumeBoHelper.batchHandlerSubForm(rsmSubEntryList, rsmEntryName);
                LOG.info("recommend to position batch save cost {}", System.currentTimeMillis() - start);

                required.commit();
                commit = true;
            }
        } catch (Exception e) {
            // Any exception marks the transaction for rollback and is logged instead of rethrown,
            // so callers learn of the failure only through the false return.
            required.markRollback();
            LOG.error("recommend to positin error ", e);
        } finally {
            required.close();
        }
        // Runs after the transaction has closed, so failures in these steps do not undo the saved
        // records and do not change the returned value.
        if (commit) {
            start = System.currentTimeMillis();
            // 更新标准简历的投递职位数
            AppFileMService.updateStdRsmInfoPositionNum(stdRsmList, positionList.size());
            LOG.info("recommend to position updateStdRsmInfoPositionNum cost {}", System.currentTimeMillis() - start);
            //新开线程异步更新职位候选人数、发送ai消息
            start = System.currentTimeMillis();
            // Submits one pool task per position for the candidate count, plus one task that
            // updates AI data for each application file, then the standard resume info, then the
            // stage traces, then the operation record, in that order.
            positionList.forEach(position -> THREAD_POOL.execute(() -> AddResumeService.updatePositionCandidateNumber(position)));
            THREAD_POOL.execute(() -> {
                appFileList.forEach(appFile -> InterviewAiService.getInstance().updateAllAppFileAi(appFile));
                AppFileMService.updateStdRsmInfo(stdRsmInfoMap);
                saveStageTrace(stgJobStatusAppFileMap);
                //操作履历
                AppFileOpRecordService.getInstance()
                        .sendOpRecord(AppFileResManagerHelper.getRecRoleName(), OpDefEnum.TSIRM_CREATE, appFileList.stream()
                                .map(temp -> temp.getLong("id")).collect(Collectors.toList()), null);
            });

            LOG.info("recommend to position other ThreadPools cost {}", System.currentTimeMillis() - start);
        }
        return commit;
    }

    /**
     * 推荐到职位处理
     *
     * @param rsmRecommend 推荐参数
     * @param positionMap  职位
     * @param stdRsmMap    简历
     * @return 推荐结果
     */
    private Map<Long, Map<Long, SaveCandidateResult>> recommendPositionHandle(final RsmRecommend rsmRecommend, final Map<Long,
            DynamicObject> positionMap, final Map<Long,
            DynamicObject> stdRsmMap) {
        // Runs the checks, fills a result for every requested position and resume, and calls
        // doAfterCheckPass only when at least one pair passes. If the save does not commit, all
        // results are turned into failures.
        LOG.info("recommendPositionHandle set param start ");

        final List<Long> positionIds = rsmRecommend.getPositionIds();

        //初始化简历服务
        final IResumeService resumeService = new IResumeService();
        // Points the resume service at the standard-resume entity, so getStdRsmList in
        // doAfterCheckPass reads standard-resume entries.
        resumeService.setMainEntryNumber("tsirm_stdrsm");


        final Map<Long, Map<Long, SaveCandidateResult>> futureMapMap = Maps.newHashMapWithExpectedSize(positionIds.size());

        final Map<String, List<DynamicObject>> passList = new HashMap<>();
        long start = System.currentTimeMillis();
        // Only records that were actually loaded are checked; requested ids with no stored record
        // get no result here and are later reported through getFutureResult's exception path.
        final List<SaveCandidateResult> results = recommendPositionCheck(stdRsmMap.values().toArray(new DynamicObject[0]),
                positionMap.values().toArray(new DynamicObject[0]), passList);
        LOG.info("recommend to position recommendPositionCheck cost {}", System.currentTimeMillis() - start);


        //校验不通过，例如：无查看权限、职位状态不符
        final boolean allNotHaveViewRight = !results.isEmpty() &&
                results.stream().map(SaveCandidateResult::getErrorType)
                        .allMatch(temp -> "A".equals(temp));

        List<DynamicObject> positionList = passList.getOrDefault("tsirm_positiontpl", new ArrayList<>());
        List<DynamicObject> stdRsmList = passList.getOrDefault("tsirm_stdrsm", new ArrayList<>());
        // True when no position passed and every result is B.
        final boolean allPositionStatusNotRight = positionList.isEmpty() && results.stream().map(SaveCandidateResult::getErrorType)
                .allMatch(temp -> "B".equals(temp));

        // Every requested position gets its own map of the check results; a resume with several
        // results, such as several B results, keeps the last one put.
        positionIds.forEach(positionId -> {
                    final Map<Long, SaveCandidateResult> map = new HashMap<>();
                    results.forEach(temp -> map.put(temp.getStdRsmId(), temp));
                    futureMapMap.put(positionId, map);
                }
        );
        //校验不通过，直接返回校验结果
        if (allNotHaveViewRight || allPositionStatusNotRight || (positionList.isEmpty() && stdRsmList.isEmpty())) {
            return futureMapMap;
        }

        final List<Long> passPositionIdList = positionList.stream().map(temp -> temp.getLong("id")).collect(Collectors.toList());
        final List<Long> passStdRsmIdList = stdRsmList.stream().map(temp -> temp.getLong("id")).collect(Collectors.toList());


        start = System.currentTimeMillis();
        //4 校验不允许重复
        final DynamicObject[] appFilesByStdMidAndPositions = RsmHelper.getAppFilesByStdMidAndPositionId(passStdRsmIdList,
                passPositionIdList, HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        //4.1 初始化已经存在的职位ID和标准简历对应的的Map
        final Map<Long, List<Long>> existsPositionAndStdRsmMap = getExistsPositionAndStdRsmMap(appFilesByStdMidAndPositions);

        final Map<Long, List<Long>> notPassPositionAndStdRsmMap = new HashMap<>();

        //校验重复
        final List<Boolean> passOrNotList = new ArrayList<>(passPositionIdList.size() * passStdRsmIdList.size());
        // Each passing position and resume pair gets either a C duplicate result or a success
        // result, replacing any earlier check result for that resume in that position's map. For
        // example, a resume with a B result from failing position P2 becomes a success under
        // passing position P1, while P2's map keeps the B.
        passPositionIdList.forEach(positionId -> {
            final List<Long> existsStdRsmIdList = existsPositionAndStdRsmMap.get(positionId);
            passStdRsmIdList.forEach(stdRsmId -> {
                //存在推荐记录,为不通过
                if (CollectionUtils.isNotEmpty(existsStdRsmIdList) && existsStdRsmIdList.contains(stdRsmId)) {
                    //将标准简历id不通过的id加入到全局变量中
                    List<Long> notPassStdRsmIdList = notPassPositionAndStdRsmMap.get(positionId);
                    if (CollectionUtils.isEmpty(notPassStdRsmIdList)) {
                        notPassStdRsmIdList = new ArrayList<>();
                    }
                    notPassStdRsmIdList.add(stdRsmId);

                    final SaveCandidateResult result =
                            this.setSaveResult("C", stdRsmId,
                                    SrRsmKDString.submitFailRepeat(), false);

                    Map<Long, SaveCandidateResult> map = futureMapMap.get(positionId);
                    if (HRMapUtils.isEmpty(map)) {
                        map = new HashMap<>();
                    }

                    map.put(result.getStdRsmId(), result);
                    futureMapMap.put(positionId, map);


                    notPassPositionAndStdRsmMap.put(positionId, notPassStdRsmIdList);
                    passOrNotList.add(false);
                } else {

                    final SaveCandidateResult result =
                            this.setSaveResult(null, stdRsmId,
                                    SrRsmKDString.submitSuccess(), true);
                    Map<Long, SaveCandidateResult> map = futureMapMap.get(positionId);
                    if (HRMapUtils.isEmpty(map)) {
                        map = new HashMap<>();
                    }

                    map.put(result.getStdRsmId(), result);
                    futureMapMap.put(positionId, map);

                    passOrNotList.add(true);
                }
            });
        });
        LOG.info("recommend to position exist appFile cost {}", System.currentTimeMillis() - start);
        //都不通过，直接返回
        if (!passOrNotList.contains(true)) {
            return futureMapMap;
        }
        passOrNotList.clear();

        start = System.currentTimeMillis();
        // When the save does not commit, every result of every position is marked failed while its
        // error type is kept, so former successes become failures with no error type.
        if (!doAfterCheckPass(resumeService, rsmRecommend, notPassPositionAndStdRsmMap, positionList, stdRsmList)) {
            futureMapMap.values().forEach(map -> map.values().forEach(result -> result.setSuccess(false)));
        }
        LOG.info("recommend to position doAfterCheckPass cost {}", System.currentTimeMillis() - start);
        return futureMapMap;
    }

    /**
     * For each resume entry name, looks up the mapped standard entry and copies this resume's rows
     * from it into the business object. Entries with no mapping are left unset, and a mapped entry
     * with no rows for this resume is set to an empty list.
     */
    private void deaiWithRsmExp(final Map<String, Map<Long, List<DynamicObject>>> stdRsmList,
                                final String[] rsmEntryName,
                                final Map<String, String> resumeMapping,
                                final Long stdRsmId,
                                final DynamicObject rsmDy,
                                final AppResumeBo resumeBo,
                                final Queue<Long> idsQueue) {
        for (final String entryNumber : rsmEntryName) {

            final String stdEntryNumber = resumeMapping.get(entryNumber);
            final Map<Long, List<DynamicObject>> listMap = stdRsmList.get(stdEntryNumber);
            if (!Objects.isNull(stdEntryNumber) && !listMap.isEmpty()) {
                final List<DynamicObject> rsmEntryDys =
                        copyStdExpToRsmExp(listMap.get(stdRsmId), rsmDy.getLong("id"), entryNumber, idsQueue);

                resumeBo.setEntry(entryNumber, rsmEntryDys);

            }
        }
    }

    /**
     * 汇总推荐失败的职位和简历
     *
     * @param rsmRecommend  简历推荐参数
     * @param positionMap   职位
     * @param stdRsmMap     简历
     * @param futureMapMap 推荐结果
     */
    private void recommendPositionResultHandle(final RsmRecommend rsmRecommend,
                                               final Map<Long,
                                                       DynamicObject> positionMap,
                                               final Map<Long, DynamicObject> stdRsmMap,
                                               final Map<Long, Map<Long, SaveCandidateResult>> futureMapMap) {
        // Walks the requested positions and resume ids in order, not only the loaded or passing
        // ones, and keeps only positions that have at least one failed resume. A position id with
        // no stored record yields a FailPosition whose position object is null.
        final List<Long> positionIds = rsmRecommend.getPositionIds();
        final List<Long> stdRsmIds = rsmRecommend.getStdRsmIds();

        final List<RsmRecommend.FailPosition> failPositions = Lists.newArrayListWithExpectedSize(positionIds.size());
        for (final Long positionId : positionIds) {
            final RsmRecommend.FailPosition failPosition = new RsmRecommend.FailPosition();
            final DynamicObject positionDy = positionMap.get(positionId);
            failPosition.setPositionDy(positionDy);

            final Map<Long, SaveCandidateResult> futureMap = futureMapMap.get(positionId);
            for (final Long stdRsmId : stdRsmIds) {
                // stdRsmDy is null for requested ids that had no stored record, and that null is
                // what gets added to the failure list.
                getFutureResult(stdRsmMap, stdRsmId, futureMap,failPosition);
            }

            if (!failPosition.getStdRsmDys().isEmpty()) {
                failPositions.add(failPosition);
            }
        }
        rsmRecommend.setFailPositions(failPositions);
    }

    /**
     * A resume is added as failed when its result says so, along with its error type. A missing
     * position map or missing result raises an exception inside the try, which is logged and
     * recorded as a failure without an error type.
     */
    private static void getFutureResult(Map<Long, DynamicObject> stdRsmMap, Long stdRsmId, Map<Long, SaveCandidateResult> futureMap, RsmRecommend.FailPosition failPosition) {
        DynamicObject stdRsmDy = stdRsmMap.get(stdRsmId);
        try {
            LOG.info("getFutureResult get future start ");
            long start = System.currentTimeMillis();
            SaveCandidateResult saveResult = futureMap.get(stdRsmId);
            LOG.info("getFutureResult get future cost {}", System.currentTimeMillis() - start);

            if (!saveResult.isSuccess()) {
                failPosition.addFailStdRsm(stdRsmDy);
                failPosition.getCandidateErrorTypeMap().put(stdRsmId, saveResult.getErrorType());
            }
        } catch (Exception ex) {
            LOG.error("recommendPosition error", ex);
            failPosition.addFailStdRsm(stdRsmDy);
        }
    }

    /**
     * Reads the stdrsm field of the resume with the given id and passes that standard resume id,
     * with "1", to EventHelper.queryBoEvent; the first returned row is read directly, so the
     * resume has to exist.
     */
    public static void publishRsmMsgToAILabel(final Long rsmId) {
        final DynamicObject[] rsmDy = RsmHelper.findRsmById(rsmId, "stdrsm");
        final Long stdRsmId = rsmDy[0].getLong("stdrsm");
        EventHelper.queryBoEvent(stdRsmId, "1");
    }


    /**
     * 这里的逻辑是，先找到源实体对象，将其内容都复制到一个新建的目标实体对象
     *
     * @param stdExpDyList 标准简历DY
     * @param rsmId      简历id
     * @param entityId   目标实体的id
     * @param idsQueue   id队列
     * @return 简历经历DY表的集合
     */
    private List<DynamicObject> copyStdExpToRsmExp(final List<DynamicObject> stdExpDyList,
                                                   final Long rsmId,
                                                   final String entityId,
                                                   final Queue<Long> idsQueue) {
        // A null or empty row list gives a new empty list. Otherwise each standard row becomes a
        // new empty row of the target entity, filled by copying every property except
        // RSM_EXP_NOT_COPY_PROP, then linked to the resume and given a queued id; three standard
        // rows yield three new rows and take three ids.
        if (stdExpDyList == null || stdExpDyList.isEmpty()) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        final List<DynamicObject> rsmExpDyList = Lists.newArrayListWithExpectedSize(stdExpDyList.size());
        for (final DynamicObject stdExpDy : stdExpDyList) {
            final DynamicObject rsmExpDy = ServiceHelperCache.getHrBaseServiceHelper(entityId)
                    .generateEmptyDynamicObject(); //空对象

            HRDynamicObjectUtils.copy(stdExpDy, rsmExpDy,
                    RSM_EXP_NOT_COPY_PROP);
            rsmExpDy.set("rsm", rsmId);
            Long id = idsQueue.poll();
            if (null == id) {
                id = ID.genLongId();
            }
            rsmExpDy.set("id", id);
            rsmExpDyList.add(rsmExpDy);
        }
        return rsmExpDyList;
    }

    /**
     * 将标准简历数据复制给简历
     *
     * @param stdRsmDy 标准简历
     * @param idsQueue id队列
     * @return 简历对象
     */
    private DynamicObject copyStdRsmToRsm(final DynamicObject stdRsmDy, final Queue<Long> idsQueue) {
        // Copies only the properties whose names exist on both entity types; a property found only
        // on the resume keeps its empty default. The id and stdrsm values copied by the loop are
        // then overwritten, with id taken from the queue and stdrsm set to the standard resume's
        // own id.
        if (stdRsmDy == null) {
            return null;
        }
        final DynamicObject rsmDy = ServiceHelperCache.getHrBaseServiceHelper("tsirm_rsm").generateEmptyDynamicObject();

        //获取简历实体的所有属性名称
        Set<String> rsmPropNameList = rsmDy.getDataEntityType().getProperties().stream()
                .map(IMetadata::getName).collect(Collectors.toSet());
        Set<String> stdRsmPropNameList = stdRsmDy.getDataEntityType().getProperties()
                .stream().map(IMetadata::getName).collect(Collectors.toSet());

        for (final String propName : rsmPropNameList) {
            //若标准简历中含有此属性，则赋值给简历
            if (stdRsmPropNameList.contains(propName)) {
                rsmDy.set(propName, stdRsmDy.get(propName));
            }
        }
        Long id = idsQueue.poll();
        if (null == id) {
            id = ID.genLongId();
        }
        rsmDy.set("id", id);
        rsmDy.set("stdrsm", stdRsmDy.get("id"));//设置关联的标准简历
        rsmDy.set("rsmsource", RsmSourceEnum.RP.getCode());//设置简历来源
        ResumeAnalysisHelper.setCreatorAndTime(rsmDy);
        return rsmDy;
    }

    /**
     * 将动态对象数组转化成Map<id,DynamicObject>型
     *
     * @param dyArr 动态对象数组
     * @return 动态对象Map
     */
    private Map<Long, DynamicObject> transArrayToMap(final DynamicObject[] dyArr) {
        // Null or empty input gives an empty map; when two records share an id, put keeps the last
        // one.
        if (dyArr == null || dyArr.length == 0) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        final Map<Long, DynamicObject> dyMap = Maps.newHashMapWithExpectedSize(dyArr.length);
        for (final DynamicObject dy : dyArr) {
            dyMap.put(dy.getLong("id"), dy);
        }
        return dyMap;
    }

    /**
     * Mutable parameter holder for dataCreate, created fresh by getInstance and filled by fluent
     * setters. It carries both the inputs and the output collections that dataCreate fills.
     */
    private static class RecommendParam {
        /**
         * The requested position ids, including ones that failed the checks; dataCreate filters
         * them through passPositionMap.
         */
        private List<Long> positionIds;
        private Map<Long, DynamicObject> passPositionMap;
        private List<Long> stdRsmIds;
        private Map<Long, DynamicObject> passStdRsmMap;
        private Map<String, Map<Long, List<DynamicObject>>> stdRsmListMap;
        private String[] rsmEntryName;
        private Map<String, String> resumeMapping;
        private Map<Long, Long> positionToRecMap;
        /**
         * Position id to "stageId,jobStatusId", or a bare stage id when the first stage has no
         * job-status row.
         */
        private Map<Long, String> positionToStgAndJobStatusMap;
        /**
         * Filled by dataCreate and read by saveStageTrace: application files grouped by their
         * "stageId,jobStatusId" key.
         */
        private Map<String, List<DynamicObject>> stgJobStatusAppFileMap;
        /**
         * Standard resume id to the position, application file, channel and, when known, stage and
         * status values written for its last processed pair.
         */
        private Map<Long, Map<String, String>> stdRsmInfoMap;
        /**
         * Business objects whose sub-entry rows are saved in one batch inside the transaction.
         */
        private List<AppResumeBo> rsmSubEntryList;


        /**
         * Returns a new holder on each call, unlike the outer class's getInstance, so separate
         * recommendations never share parameter state.
         */
        public static RecommendParam getInstance() {
            return new RecommendParam();
        }

        public RecommendParam setStdRsmInfoMap(final Map<Long, Map<String, String>> stdRsmInfoMap) {
            this.stdRsmInfoMap = stdRsmInfoMap;
            return this;
        }

        public RecommendParam setPositionIds(final List<Long> positionIds) {
            this.positionIds = positionIds;
            return this;
        }

        public RecommendParam setPassPositionMap(final Map<Long, DynamicObject> passPositionMap) {
            this.passPositionMap = passPositionMap;
            return this;
        }

        public RecommendParam setStdRsmIds(final List<Long> stdRsmIds) {
            this.stdRsmIds = stdRsmIds;
            return this;
        }

        public RecommendParam setPassStdRsmMap(final Map<Long, DynamicObject> passStdRsmMap) {
            this.passStdRsmMap = passStdRsmMap;
            return this;
        }

        public RecommendParam setStdRsmListMap(final Map<String, Map<Long, List<DynamicObject>>> stdRsmListMap) {
            this.stdRsmListMap = stdRsmListMap;
            return this;
        }

        public RecommendParam setRsmEntryName(final String[] rsmEntryName) {
            this.rsmEntryName = rsmEntryName;
            return this;
        }

        public RecommendParam setResumeMapping(final Map<String, String> resumeMapping) {
            this.resumeMapping = resumeMapping;
            return this;
        }

        public RecommendParam setPositionToRecMap(final Map<Long, Long> positionToRecMap) {
            this.positionToRecMap = positionToRecMap;
            return this;
        }

        public RecommendParam setPositionToStgAndJobStatusMap(final Map<Long, String> positionToStgAndJobStatusMap) {
            this.positionToStgAndJobStatusMap = positionToStgAndJobStatusMap;
            return this;
        }

        public RecommendParam setStgJobStatusAppFileMap(final Map<String, List<DynamicObject>> stgJobStatusAppFileMap) {
            this.stgJobStatusAppFileMap = stgJobStatusAppFileMap;
            return this;
        }

        public List<Long> getPositionIds() {
            return positionIds;
        }

        public Map<Long, DynamicObject> getPassPositionMap() {
            return passPositionMap;
        }

        public List<Long> getStdRsmIds() {
            return stdRsmIds;
        }

        public Map<Long, DynamicObject> getPassStdRsmMap() {
            return passStdRsmMap;
        }

        public Map<String, Map<Long, List<DynamicObject>>> getStdRsmListMap() {
            return stdRsmListMap;
        }

        public String[] getRsmEntryName() {
            return rsmEntryName;
        }

        public Map<String, String> getResumeMapping() {
            return resumeMapping;
        }


        public Map<Long, Long> getPositionToRecMap() {
            return positionToRecMap;
        }

        public Map<Long, String> getPositionToStgAndJobStatusMap() {
            return positionToStgAndJobStatusMap;
        }

        public Map<String, List<DynamicObject>> getStgJobStatusAppFileMap() {
            return stgJobStatusAppFileMap;
        }

        public Map<Long, Map<String, String>> getStdRsmInfoMap() {
            return stdRsmInfoMap;
        }

        public List<AppResumeBo> getRsmSubEntryList() {
            return rsmSubEntryList;
        }

        public RecommendParam setRsmSubEntryList(List<AppResumeBo> rsmSubEntryList) {
            this.rsmSubEntryList = rsmSubEntryList;
            return this;
        }
    }
}
