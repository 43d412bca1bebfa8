/*
 * Creates and maintains interview arrangements ("tsirm_argintv") along with their interviewer
 * tasks, evaluation sheets and candidate application tasks. It can split one arrangement into one
 * copy per candidate. When an arrangement is modified, ArgIntvUpdateHelper works out which
 * interviewers changed, and new tasks are generated only for those who are not unchanged. It also
 * cancels arrangements, hands interview tasks over to another person, and keeps Yzj meetings in
 * step when the system parameter "checkyzjofintvcal" is on; meeting creation and cancellation run
 * on a shared pool. generateFlowOfIntv stores the old tasks it deleted or changed in an instance
 * field, and arrangeInterviewExecuteTasks later reads that field, so both calls must be made on
 * the same instance and in that order.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsirm.business.domain.intv.service.calendar.ChannelRelationServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.calendar.NotifyYzjOperateHelper;
import kd.tsc.tsirm.business.domain.intv.service.interveranswer.HandOverWorkflowAndMailEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailCommonHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailUrgedHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMsgArrangementHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvTaskChangeEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateParamEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.business.domain.intv.service.task.ArgIntvFreeFlowTask;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.constants.oprecord.ORStructText;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.calendar.YzjCreateMeetingBean;
import kd.tsc.tsirm.common.entity.intv.calendar.YzjMeetingBean;
import kd.tsc.tsirm.common.entity.intv.calendar.YzjModifyMeetingBean;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.business.domain.config.service.ConfigSysCfgParamHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @description 执行 面试实体 的helper类
 */
public class ArgIntvHelper {

    /**
     * Matches only rows whose enable field is "1". getArrangerId uses it to skip disabled
     * arrangements.
     */
    private static final QFilter enableFilter = new QFilter("enable", "=", "1");

    /**
     * Bound to the arrangement entity. Every arrangement query, load and update in this class goes
     * through this one static helper.
     */
    private static final HRBaseServiceHelper argIntvServiceHelper = new HRBaseServiceHelper("tsirm_argintv");
    /**
     * Bound to the application file entity. Resume, position and candidate lookups below read
     * through it.
     */
    private static final HRBaseServiceHelper appFileServiceHelper = new HRBaseServiceHelper("tsirm_appfilemdl");

    public static final String BD_ADMINDIVISION = "bd_admindivision";
    public static final String ARG_INTV_HELPER = "ArgIntvHelper";

    public static final String INTV_UPDATA_CHANGETYPE_ADD = "Add";
    public static final String INTV_UPDATA_CHANGETYPE_DELETE = "Delete";
    public static final String INTV_UPDATA_CHANGETYPE_NOCHANGE = "NoChange";

    /**
     * Ten fixed threads shared by asynchronous Yzj meeting creation (generateFlowOfIntv) and
     * cancellation (setCancelStatus), so the caller does not wait for those remote calls.
     */
    public static final ThreadPool INTV_THREAD_POOL = ThreadPools.newFixedThreadPool("tsirm-arrangeInterviewExecuteTasks", 10);

    /**
     * Shared instance returned by getInstance. The class still has the implicit public
     * constructor, so each separate instance keeps its own deleteOrChangeIntvTasks.
     */
    public static final ArgIntvHelper INSTANCE = new ArgIntvHelper();

    public static ArgIntvHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new, unsaved arrangement object of the "tsirm_argintv" type. Because it only uses
     * the static helper, any instance gives the same kind of result.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return argIntvServiceHelper.generateEmptyDynamicObject();
    }

    /**
     * Collects the distinct values of the column named by arrangerCol across enabled arrangements.
     * The caller chooses which id column to read.
     */
    public static Set<Long> getArrangerId(String arrangerCol) {
        Set<Long> resultSet = Sets.newHashSet();
        // Both DataSets sit in try-with-resources, so the grouped result and the raw query are
        // closed even if reading a row fails.
        try (DataSet rows = argIntvServiceHelper.queryDataSet(
                "ArgIntvHelper_0", arrangerCol, enableFilter.toArray())) {
            // A groupBy with no aggregate gives one row per distinct value, so each id is read
            // once before it reaches the set.
            try (DataSet dataSet = rows.groupBy(new String[] {arrangerCol}).finish()) {
                for (Row row : dataSet) {
                    Long arrangeId = row.getLong(arrangerCol);
                    resultSet.add(arrangeId);
                }
            }
        }
        return resultSet;
    }


    /**
     * Loads only id and interviewstatus. The caller always gets a non-null object: when no row
     * matches, it gets a freshly generated blank arrangement instead of a loaded one.
     */
    public DynamicObject selectIntvStatusById(Long id) {
        DynamicObject[] dynamicObjects = argIntvServiceHelper.query("id,interviewstatus",
                new QFilter[] { new QFilter("id", "=", id) });
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            return argIntvServiceHelper.generateEmptyDynamicObject();
        }
        return dynamicObjects[0];
    }

    /**
     * @param taskId 任务Id
     * @descriptor 通过taskId查询面试评价
     * */
    public static DynamicObjectCollection selectIntvEvlByTaskId(Long taskId,List<String> queryColumnList){
        // Delegates to IntvEvlHelper. The caller picks the columns that are returned.
        return IntvEvlHelper.getInstance().queryOriginalCollection(taskId,queryColumnList);
    }


    /**
     * Builds a new helper for whatever entity name is passed, then loads a single record by
     * primary key.
     */
    public static DynamicObject selectById(Long id, String entityName) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);

        return helper.queryOne(id);
    }

    /**
     * Loads full arrangement objects for all the given ids in one call. ids must not be null
     * because it is converted to an array.
     */
    public static DynamicObject[] getInterviews(Collection<Long> ids) {
        return argIntvServiceHelper.loadDynamicObjectArray(ids.toArray());
    }


    /**
     * @description 通过简历Id获取简历信息
     * */
    public DynamicObject getAppFileByAppFileId(Long appFileId){
        // Despite taking an application file id, this returns that file's "appres" (resume)
        // reference by way of getAppFile(QFilter), not the application file record itself.
        QFilter qFilter = new QFilter("id","=",appFileId);
        return getAppFile(qFilter);
    }

    /**
     * @description 通过简历Id获取简历信息
     * */
    public DynamicObject getAppFile(Long appFileId){
        // Unlike getAppFileByAppFileId, this returns the application file record itself, loaded by
        // primary key.
        return appFileServiceHelper.queryOne(appFileId);
    }

    public DynamicObject getPositionByAppFileId(Long appFileId){
        QFilter qFilter = new QFilter("id","=",appFileId);
        // Loads the full application file matching the id and returns only its "position"
        // reference.
        return appFileServiceHelper.loadDynamicObject(qFilter).getDynamicObject("position");
    }

    public DynamicObject getRecrustgByAppFileId(Long appFileId){
        QFilter qFilter = new QFilter("id","=",appFileId);
        // Same load as getPositionByAppFileId, but returns the "recrustg" reference instead.
        return appFileServiceHelper.loadDynamicObject(qFilter).getDynamicObject("recrustg");
    }

    public DynamicObject getAppFile(QFilter qFilters){
        // Accepts any filter. It loads the single matching application file and hands back its
        // "appres" reference.
        return appFileServiceHelper.loadDynamicObject(qFilters).getDynamicObject("appres");
    }

    public DynamicObject getIntvMethod(Long id){
       // Creates a helper for "tsrbd_intvmthd" on every call and loads the record with the given
       // id.
       return new HRBaseServiceHelper("tsrbd_intvmthd").loadSingle(id);
    }


    public DynamicObject[] getAppFile(List<Long> appFileIds){
        QFilter qFilter = new QFilter("id","in",appFileIds);

        // The returned objects carry only the listed properties, including the nested appres.photo
        // and appres.fullname, so other fields read from them are not loaded.
        return appFileServiceHelper.query("id,number,name,status,filestatus,appres.photo,appres.fullname",qFilter.toArray());

    }

    /**
     * Full load of one arrangement with all its entries, unlike the column-limited queries above.
     */
    public DynamicObject getIntvDataEntiry(Long id){
        return argIntvServiceHelper.loadSingle(id);
    }


    public DynamicObject[] getAppFileAllFields(List<Long> appFileIds){
        QFilter qFilter = new QFilter("id","in",appFileIds);

        // A wider field set than getAppFile(List): it adds the position, appres and gender
        // references for the same id filter.
        return appFileServiceHelper.query("id,number,name,status,position,appres,gender", qFilter.toArray());

    }

    private static final Log logger = LogFactory.getLog(ArgIntvHelper.class);

    //修改或删除的面试任务
    private DynamicObject[] deleteOrChangeIntvTasks;

    /**
     * 拷贝小组信息list
     * @param dataEntity
     * @param argIntvHelper
     * @return
     */
    @NotNull
    public List<DynamicObject> getDynamicObjects(DynamicObject dataEntity, ArgIntvHelper argIntvHelper) {
        // Splits an arrangement with N entries in "intvcandate" into N arrangements. Copy i keeps
        // only candidate i and only group i of the first round. There must be at least one round,
        // and that round must have at least N groups, because get(i) is called on each copy's
        // group list. Copy 0 keeps the original id and number, so saving it updates the existing
        // record; copies 1..N-1 get fresh ids and code-rule numbers. Nothing is saved here.
        DynamicObjectCollection intvcandate = dataEntity.getDynamicObjectCollection("intvcandate");
        int size = intvcandate.size();
        // Three id arrays are generated in batches of N. Slot 0 of intvIds is never used because
        // the first copy keeps dataEntity's id.
        long[] intvIds = ID.genLongIds(size);
        long[] roundIds = ID.genLongIds(size);
        long[] groupIds = ID.genLongIds(size);

        List<DynamicObject> argIntvDataEntitys = Lists.newArrayListWithExpectedSize(size);
        for (int i = 0; i < size; i++) {

            long intvId = intvIds[i];
            long roundId = roundIds[i];
            long groupId = groupIds[i];

            DynamicObject argIntvDataEntity = argIntvHelper.generateEmptyDynamicObject();
            // Each copy starts from all of dataEntity's values. The steps below then cut its
            // collections down to one round, one group and one candidate.
            HRDynamicObjectUtils.copy(dataEntity, argIntvDataEntity);
            argIntvDataEntity.set("id", i == 0 ? dataEntity.getLong("id") : intvId);

            // 安排面试的编码
            if (i > 0) {
                // Clearing number on copies after the first lets
                // CodeRuleServiceHelper.injectNumbers fill in new numbers below. Copy 0 keeps the
                // original number.
                argIntvDataEntity.set("number", null);
            }

            DynamicObjectCollection roundCollections = argIntvDataEntity.getDynamicObjectCollection("tsirm_intvroundentry");
            // Only the first round is kept, and it gets a new id so the copies do not share a
            // round id.
            DynamicObject round = roundCollections.get(0);
            round.set("id", roundId);

            DynamicObjectCollection groupEntry = round.getDynamicObjectCollection("tsirm_intvgroupentry");

            // Group i has to be taken before the entry list is cleared. For 3 candidates, copies
            // 0, 1 and 2 keep groups 0, 1 and 2 respectively.
            DynamicObject group = groupEntry.get(i);

            group.set("id", groupId);

            // 为了将拆分后的小组信息保留到对应的面试中
            groupEntry.clear();
            groupEntry.add(0, group);
            round.set("tsirm_intvgroupentry", groupEntry);

            // 为了将拆分后的面试轮次信息保留到对应的面试中
            roundCollections.clear();
            roundCollections.add(0, round);

            argIntvDataEntity.set("tsirm_intvroundentry", roundCollections);

            // 为了将拆分后的面试人员保存到对应面试和小组中
            DynamicObjectCollection dynamicObjectCollection = argIntvDataEntity.getDynamicObjectCollection("intvcandate");
            // The candidate is read from dataEntity's own list, not from the copy, so index i
            // always refers to the original order.
            dynamicObjectCollection.clear();
            DynamicObject groupCandate = intvcandate.get(i);
            dynamicObjectCollection.add(groupCandate);
            argIntvDataEntity.set("intvcandate", dynamicObjectCollection);

            // The title becomes "<candidate name> - <old title>". For example, a 10-character name
            // and a 95-character title give 10+3+95 = 108 characters, which are then cut to the
            // first 100.
            String name = groupCandate.getDynamicObject("fbasedataid").getString("name");
            String oldTitle = argIntvDataEntity.getString("interviewtitle");

            argIntvDataEntity.set("interviewtitle", name + " - " + oldTitle);
            String newTitle = argIntvDataEntity.getString("interviewtitle");
            if (newTitle.length() > 100) {
                argIntvDataEntity.set("interviewtitle", newTitle.substring(0, 100));
            }

            argIntvDataEntitys.add(argIntvDataEntity);
        }

        // 批量为拆分面试分配指定的编码
        if (argIntvDataEntitys.size() > 1) {
            // subList(1, size) skips the first copy, so only the copies whose number was cleared
            // receive new numbers.
            List<DynamicObject> dynamicObjects = argIntvDataEntitys.subList(1, argIntvDataEntitys.size());
            CodeRuleServiceHelper.injectNumbers("tsirm_argintv", dynamicObjects);
        }
        return argIntvDataEntitys;
    }

    /**
     * Holds the old tasks that the last modification through generateFlowOfIntv on this instance
     * deleted or changed. Only the modify path sets it; arrangeInterviewExecuteTasks passes it to
     * ArgIntvFreeFlowTask.abandon.
     */
    public DynamicObject[] getDeleteOrChangeIntvTasks() {
        return deleteOrChangeIntvTasks;
    }

    public void setDeleteOrChangeIntvTasks(DynamicObject[] deleteOrChangeIntvTasks) {
        this.deleteOrChangeIntvTasks = deleteOrChangeIntvTasks;
    }
    /**
     * Builds the tasks for the first round's groups and fills result with message parameters. It
     * creates one interviewer task per interviewer, one evaluation per interviewer and candidate,
     * and, for a new arrangement, one application task per candidate. On modify, it first diffs
     * the old active tasks against the new rounds, updates or disables the old records, and then
     * generates tasks only for interviewers that did not stay unchanged.
     */
    public void generateFlowOfIntv(DynamicObject dataEntity, boolean isAddNew, Map<String, List<Map<String, String>>> result) {

        // 准备面试任务
        QFilter qFilterTask = new QFilter("argintv", "=", dataEntity.getLong("id")).and("taskstatus", "=", "A");
        DynamicObject[] intvTasksOld = IntvTaskHelper.getInstance().getIntvTasks(qFilterTask);

        // 准备面试评价单
        DynamicObject[] intvelDOs = ArgIntvUpdateHelper.getIntvIntvels(dataEntity.getLong("id"));

        // 准备候选人应聘任务
        DynamicObject[] appfileTaskDOs = ArgIntvUpdateHelper.getAppfileTasks(dataEntity.getLong("id"));

        DynamicObjectCollection roundCollections = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry");
        // Stays empty for a new arrangement. The add path still passes this list on, but no group
        // id will match in it.
        List<ArgIntvUpdateResultEntity> argIntvUpdateResult=Lists.newArrayListWithCapacity(10);
        // 更新 面试任务、面试评价单 （修改面试才需要）
        if(!isAddNew){
            ArgIntvUpdateParamEntity argIntvUpParamm = new ArgIntvUpdateParamEntity();
            argIntvUpParamm.setArgIntvId(dataEntity.getLong("id"));
            argIntvUpParamm.setRoundsNew(roundCollections);
            argIntvUpParamm.setIntvTasksOld(intvTasksOld);
            argIntvUpParamm.setIntvelsOld(intvelDOs);
            argIntvUpParamm.setAppfileTaskDOs(appfileTaskDOs);

            // 计算需要新增的、修改的、保持原样的面试官
            argIntvUpdateResult = ArgIntvUpdateHelper.getIntvChange(argIntvUpParamm);

            DynamicObject[] deleteOrChangeIntvTasksParams = ArgIntvUpdateHelper.getDeleteIntvTask(argIntvUpdateResult);
            DynamicObject[] deleteOrChangeIntvels = ArgIntvUpdateHelper.getDeleteIntvels(argIntvUpdateResult);
            // 用于 流程通知
            setDeleteOrChangeIntvTasks(deleteOrChangeIntvTasksParams);

            ArgIntvTaskChangeEntity argIntvTaskChange = ArgIntvUpdateHelper.getIntvTaskChange(argIntvUpdateResult);


            // 更新面试任务、面试评价单
            ArgIntvUpdateHelper.updateIntvTasks(argIntvTaskChange);
            ArgIntvUpdateHelper.updateIntvels(deleteOrChangeIntvels);

            // 重置面试任务
            ArgIntvUpdateHelper.resetTask(argIntvUpdateResult);
        }



        // Only the first round is processed. Its groups drive every task created in this call.
        DynamicObject round = roundCollections.get(0);
        DynamicObjectCollection groupCollections = round.getDynamicObjectCollection("tsirm_intvgroupentry");

        List<DynamicObject> intvTaskList = Lists.newArrayList();
        List<DynamicObject> intvevlDynamicObjectLists = Lists.newArrayList();
        List<DynamicObject> appfileTaskLists = Lists.newArrayList();

        // 批量为会议和面试小组的关联记录生成id
        long[] channelRelationIds = ID.genLongIds(groupCollections.size());
        AtomicInteger idx = new AtomicInteger(0);

        for (DynamicObject groupAdd : groupCollections) {
            // On modify, a new object of the same type receives the copied values and the original
            // group id. removeGroupNoChangeInterViewer then trims that object rather than the
            // entry held in roundCollections.
            DynamicObject group = new DynamicObject(groupAdd.getDynamicObjectType());
            // 修改面试才需要
            if(!isAddNew){
                // 把修改后保持不变的面试官从新组信息中移除
                HRDynamicObjectUtils.copy(groupAdd,group);
                group.set("id",groupAdd.getLong("id"));

                // After this call, "intver" holds only the interviewers who need new tasks and
                // evaluations.
                group = ArgIntvUpdateHelper.removeGroupNoChangeInterViewer(group, argIntvUpdateResult);
            } else {
                group = groupAdd;
            }

            DynamicObjectCollection groupCandates = group.getDynamicObjectCollection("groupcandate");

            DynamicObjectCollection intverCollections = group.getDynamicObjectCollection("intver");
            DynamicObjectCollection intverHrCollections = group.getDynamicObjectCollection("intverhr");

            // 为候选人应聘任务生成id
            long[] appfileTaskIds = ArgIntvUpdateHelper.getGroupAppfileTaskIds(appfileTaskDOs, groupCandates, isAddNew);

            // The lambdas below capture this effectively final reference, because group is
            // reassigned above.
            DynamicObject finalGroup = group;
            // 新增面试才需要
            if(isAddNew){
                // 生成候选人应聘任务
                generateAppfileTask(dataEntity, round, group, groupCandates, appfileTaskLists, appfileTaskIds);

                //判断是否打开了面试日历的开关
                Boolean check = (Boolean) ConfigSysCfgParamHelper.getTSRBDSystemParameter("checkyzjofintvcal");

                if(check){
                    // Meeting creation runs on INTV_THREAD_POOL. A relation record is saved only
                    // when the remote call returns a non-empty meeting id.
                    INTV_THREAD_POOL.execute(() -> {
                        //使用云之家创建会议
                        String meetingId = notifyYzjCreateMeeting(dataEntity, round, finalGroup, intverCollections);
                        if(HRStringUtils.isNotEmpty(meetingId)){
                            //生成云之家会议和面试业务关联记录
                            generateChannelRelation(dataEntity,round,finalGroup,channelRelationIds[idx.getAndIncrement()],meetingId);
                        }

                    });

                }


            } else {
                // 更新小组下面的候选人应聘任务的面试时间
                updateAppfileTaskIntvTime(group, groupCandates);

                //判断是否打开了面试日历的开关
                Boolean check = (Boolean) ConfigSysCfgParamHelper.getTSRBDSystemParameter("checkyzjofintvcal");

                if(check){
                    // On modify, the meeting update runs synchronously on the caller's thread, and
                    // only for the result entry with the same group id.
                    argIntvUpdateResult.forEach(argIntvUpdateResultEntity -> {

                        if(argIntvUpdateResultEntity.getGroupId() == finalGroup.getLong("id")){
                            List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdAdd();
                            List<Long> interViewerIdDel = argIntvUpdateResultEntity.getInterViewerIdDelete();
                            boolean groupIntvTimeChange = argIntvUpdateResultEntity.isGroupIntvTimeChange();
                            // The meeting is touched only when interviewers were added or removed,
                            // or the group's time changed. A group with no such change makes no
                            // remote call.
                            if(CollectionUtils.isNotEmpty(interViewerIdAdd) || CollectionUtils.isNotEmpty(interViewerIdDel) || groupIntvTimeChange){
                                notifyYzjModifyMeeting(dataEntity, round, finalGroup, intverCollections,interViewerIdAdd,interViewerIdDel);
                            }
                        }

                    });
                }

            }

            // 生成面试任务、面试评价单
            extracted(dataEntity, intvTaskList, intvevlDynamicObjectLists, round, group, intverCollections, intverHrCollections, appfileTaskIds);
        }

        // 保存面试任务、面试评价单
        IntvTaskHelper.getInstance().save(intvTaskList);
        // Evaluations are saved after the tasks that they reference by id.
        IntvEvlHelper.getInstance().saveIntvevls(intvevlDynamicObjectLists.toArray(new DynamicObject[0]));

        // 更新应聘任务
        IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(appfileTaskLists.toArray(new DynamicObject[0]));
        if (isAddNew) {
            // For a new arrangement, the ADD notice model and the variable info go into result,
            // together with the new tasks and the application tasks.
            InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.ADD);
            IntvMsgArrangementHelper.generateArrangementMsgParam(dataEntity, IntvVariableInfoHelper.getVariableInfo(dataEntity),
                    intvTaskList, appfileTaskLists, true, null, interviewNoticeModel, result);
        } else {
            // When a modification created no new tasks (for example, only the time changed), every
            // task of the arrangement is loaded regardless of status, so that the message still
            // has tasks to work from.
            if (intvTaskList.isEmpty()) {
                DynamicObject[] intvTasks = IntvTaskHelper.getInstance().getIntvTasks(new QFilter("argintv", "=", dataEntity.getLong("id")));
                intvTaskList = Arrays.stream(intvTasks).collect(Collectors.toList());
            }
            // appfileTaskLists is always empty on the modify path, so this branch always loads the
            // arrangement's application tasks from the database.
            if (appfileTaskLists.isEmpty()) {
                DynamicObject[] taskLists = IntvAppfileTaskHelper.getInstance().getAppfileTasks(new QFilter("argintv", "=", dataEntity.getLong("id")));
                appfileTaskLists = Arrays.stream(taskLists).collect(Collectors.toList());
            }
            IntvMsgArrangementHelper.modifyArrangementMsgParam(dataEntity, intvTaskList, appfileTaskLists, IntvVariableInfoHelper.getVariableInfo(dataEntity), argIntvUpdateResult, result);
        }
    }

    /**
     * Runs after generateFlowOfIntv on the same instance. It abandons the flows of the tasks
     * recorded there, binds resumes for the candidates, caches the arranging org id, starts the
     * free flows and writes an operation record.
     */
    public void arrangeInterviewExecuteTasks(DynamicObject dataEntity) {
        // 调用abandon方法以处理被删除候选人和面试官
        ArgIntvFreeFlowTask.abandon(getDeleteOrChangeIntvTasks());

        // 为候选人生成绑定简历关系
        DynamicObjectCollection intvCandate = dataEntity.getDynamicObjectCollection("intvcandate");
        List<DynamicObject> appFileObjects = Lists.newArrayListWithCapacity(intvCandate.size());
        // Takes the "fbasedataid" reference of each entry in "intvcandate", so one object is
        // passed per listed candidate.
        for (DynamicObject dynamicObject : intvCandate) {
            appFileObjects.add(dynamicObject.getDynamicObject("fbasedataid"));
        }
        AppFileHelper.bindAppFileResume(appFileObjects.toArray(new DynamicObject[0]));

        // 将安排面试的组织id存缓存
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // The key is "INTERVIEWARRANGERORGID_" plus the arrangement id, and the value is the
        // current org id as a string. The timeout is Integer.MAX_VALUE days.
        cache.put("INTERVIEWARRANGERORGID_" + dataEntity.getLong("id"), RequestContext.get().getOrgId()+"", Integer.MAX_VALUE, TimeUnit.DAYS);

        // 启动自由流程,通知信息等逻辑
        ArgIntvFreeFlowTask.buildFreeFlowTask(dataEntity);

        String interviewtitle = dataEntity.getString("interviewtitle");
        DistributeSessionlessCache appCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // Reads a flag that was cached under "tsirm_isAddNew_Intv" plus the id. Only the exact
        // string "true" counts as a new arrangement; a missing value or any other value is
        // recorded as a modification.
        String isAddNew_intv = (String) appCache.get("tsirm_isAddNew_Intv" + dataEntity.getLong("id"));

        // These candidates come from every round's groups, not from "intvcandate".
        List<DynamicObject> candates = getCandates(dataEntity);

        if ("true".equals(isAddNew_intv)) {
            IntvOpRecordService.getInstance().intvCommonOR(candates, OpDefEnum.TSIRM_ARG_INTV, ORStructText.ARG_INTV, interviewtitle);
        } else {
            IntvOpRecordService.getInstance().intvCommonOR(candates, OpDefEnum.TSIRM_MODIFY_INTV, ORStructText.MODIFY_INTV, interviewtitle);
        }
    }

    /**
     * 获取候选人collections
     * @param dataEntity 面试实体
     * @return 所有候选人collections
     */
    private List<DynamicObject> getCandates(DynamicObject dataEntity) {
        // Walks every round and collects the candidates of all its groups in order. A candidate
        // who appears in two groups is added twice.
        List<DynamicObject> candates = Lists.newArrayListWithExpectedSize(16);
        DynamicObjectCollection roundCollections = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry");
        for (DynamicObject round : roundCollections) {
            DynamicObjectCollection groupCollections = round.getDynamicObjectCollection("tsirm_intvgroupentry");
            getCandate(candates, groupCollections);
        }
        return candates;
    }

    /**
     * Appends the "fbasedataid" reference of each "groupcandate" row. The caller's list is filled
     * in place.
     */
    private void getCandate(List<DynamicObject> candates, DynamicObjectCollection groupCollections) {
        for (DynamicObject groupAdd : groupCollections) {
            DynamicObjectCollection groupCandates = groupAdd.getDynamicObjectCollection("groupcandate");
            for (DynamicObject groupCandate : groupCandates) {
                DynamicObject candate = groupCandate.getDynamicObject("fbasedataid");
                candates.add(candate);
            }
        }
    }

    /**
     * 抽取生成面试任务、面试评价单
     * @param dataEntity                面试实体
     * @param intvTaskList              将要保存的面试任务
     * @param intvevlDynamicObjectLists 将要保存的面试评价单
     * @param round                     面试轮次单
     * @param group                     面试小组单
     * @param intverCollections         intver面试官
     * @param intverHrCollections       intverHr面试官
     * @param appfileTaskIds            候选人应聘任务id
     */
    private void extracted(DynamicObject dataEntity, List<DynamicObject> intvTaskList, List<DynamicObject> intvevlDynamicObjectLists, DynamicObject round, DynamicObject group, DynamicObjectCollection intverCollections, DynamicObjectCollection intverHrCollections, long[] appfileTaskIds) {
        int idx = 0;
        // Creates one task per interviewer, each with a new id, and one evaluation per candidate
        // of the group under that task. For example, 2 interviewers and 3 candidates give 2 tasks
        // and 6 evaluations. The local idx is counted but never read.
        for (DynamicObject interviewer : intverCollections) {
            DynamicObject intver = interviewer.getDynamicObject("fbasedataid");
            long taskId = ID.genLongId();
            DynamicObject intvTaskDynamicObject = generateIntvTask(dataEntity, round, group, intver, taskId);

            DynamicObjectCollection groupCandateCollections = group.getDynamicObjectCollection("groupcandate");
            DynamicObjectCollection taskIntvevlEntryCollection = intvTaskDynamicObject.getDynamicObjectCollection("tsirm_intvevlentry");
            int size = groupCandateCollections.size();
            List<DynamicObject> intvevlDynamicObjects = Lists.newArrayListWithExpectedSize(size);
            // Bundles the shared inputs. generateIntvevl writes each new evaluation into
            // intvevlDynamicObjects and into the task's "tsirm_intvevlentry".
            IntvevlEntity intvevlEntity = new IntvevlEntity(dataEntity, round, group, intver, groupCandateCollections, taskIntvevlEntryCollection, intvevlDynamicObjects);
            intvevlEntity.setTaskId(taskId);
            // Index i is candidate i of the group, and it also picks appfileTaskIds[i], so that
            // array must be at least as long as the candidate list.
            IntStream.range(0, size).forEach(index -> generateIntvevl(intvevlEntity, index, appfileTaskIds));
            intvTaskList.add(intvTaskDynamicObject);
            intvevlDynamicObjectLists.addAll(intvevlDynamicObjects);
            idx++;
        }
    }


    /**
     * @descpition 生成会议和面试小组关联
     * */
    public void generateChannelRelation(DynamicObject dataEntity,DynamicObject round,DynamicObject group,long channelRelationId,String meetingId){
        // Saves one relation record at once, linking the Yzj meeting id to the arrangement, round
        // and group. When meetings are created in generateFlowOfIntv, this runs on a pool thread.
        DynamicObject channelRelationObject = ChannelRelationServiceHelper.generateEmptyDynamicObject();
        channelRelationObject.set("id",channelRelationId);
        channelRelationObject.set("argintv",dataEntity);
        channelRelationObject.set("round",round);
        channelRelationObject.set("intvgroup",group);
        channelRelationObject.set("channel",meetingId);
        ChannelRelationServiceHelper.save(channelRelationObject);
    }

    /**
     * Builds the meeting data. The organizer is the arranger's useropenid, the title is used
     * twice, and the start and end come from the group's date and times. The attendees are the
     * open ids of the users in intverCollections. Returns null when no attendee open id is found,
     * and both callers then skip the remote call.
     */
    public YzjMeetingBean generateYzjMeeting(DynamicObject dataEntity,DynamicObject round,DynamicObject group,DynamicObjectCollection  intverCollections){
        //召开人的useropenid
        long interviewArrangerId = dataEntity.getDynamicObject("interviewarranger").getLong("id");
        DynamicObject useropenid = UserServiceHelper.getUserInfoByID(interviewArrangerId, "useropenid");
        String openId = useropenid.getString("useropenid");
        //标题
        String interviewTitle = dataEntity.getString("interviewtitle");

        //地址
        String interviewLocation;
        Long interviewMethodId = round.getDynamicObject("interviewmethod").getLong("id");
        // The location depends on the round's interview method: KEY_1010 uses the group's
        // "interviewlocation", KEY_1040 uses "intvervedioaddress", and any other method gets an
        // empty string.
        if(TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId)){
            interviewLocation = group.getString("interviewlocation");
        } else if(TSIRMPreDataEnum.KEY_1040.getId().equals(interviewMethodId)){
            interviewLocation = group.getString("intvervedioaddress");
        } else {
            interviewLocation = "";
        }

        //面试日期和时间
        Date intvDate = group.getDate("intvdate");
        long startTime = group.getLong("intvstarttime");
        long endTime = group.getLong("intvendtime");
        // Joins the group date with each time value through IntvDateUtil, so start and end become
        // single long values.
        long startLong = IntvDateUtil.getLocalDateTimeOfLong(intvDate, startTime);
        long endLong = IntvDateUtil.getLocalDateTimeOfLong(intvDate, endTime);

        //与会者
        List<Long> appfileIds = intverCollections.stream().map(groupCandate -> groupCandate.getLong("fbasedataid_id")).collect(Collectors.toList());
        DynamicObject[] queryOpenIdsByUserIds = BosUserServiceHelper.queryOpenIdsByUserIds(appfileIds);
        List<String> userOpenIds = Arrays.stream(queryOpenIdsByUserIds).map(userIds -> userIds.getString("useropenid")).collect(Collectors.toList());
        // An empty attendee list ends here, so no meeting is created or modified for a group with
        // no resolvable interviewer.
        if(CollectionUtils.isEmpty(userOpenIds)){
            return null;
        }
        // 15 is passed to the bean as noticeTime.
        int noticeTime = 15;
        //构造yzjBean
        YzjMeetingBean yzjMeetingBean = new YzjMeetingBean(openId, interviewTitle, interviewTitle, interviewLocation, startLong, endLong, "", noticeTime, 1, userOpenIds, false);
        return yzjMeetingBean;
    }

    /**
     * 云之家新建会议
     * @param dataEntity
     * @param round
     * @param group
     * @return 会议Id
     */
    public String notifyYzjCreateMeeting(DynamicObject dataEntity,DynamicObject round,DynamicObject group,DynamicObjectCollection  intverCollections){
        // A null meeting bean means no attendees, so null is returned and the caller saves no
        // relation record.
        YzjMeetingBean yzjMeetingBean = generateYzjMeeting(dataEntity, round, group, intverCollections);

        if(HRObjectUtils.isEmpty(yzjMeetingBean)){
            return null;
        }
        //构建创建yzjBean
        YzjCreateMeetingBean yzjCreateMeetingBean = new YzjCreateMeetingBean(yzjMeetingBean,null);

        // Returns the meeting id from the remote call. generateFlowOfIntv stores it in a relation
        // record only when it is non-empty.
        return NotifyYzjOperateHelper.createMeeting(yzjCreateMeetingBean);
    }

    /**
     * Updates an existing meeting. It returns quietly when there are no attendees or no relation
     * record for the group. addList and delList hold user ids, which are converted to open ids
     * before the call.
     */
    public void notifyYzjModifyMeeting(DynamicObject dataEntity,DynamicObject round,DynamicObject group,DynamicObjectCollection  intverCollections,List<Long> addList,List<Long> delList){
        YzjMeetingBean yzjMeetingBean = generateYzjMeeting(dataEntity, round, group, intverCollections);

        if(HRObjectUtils.isEmpty(yzjMeetingBean)){
            return;
        }

        // The relation record saved at creation supplies the channel, which is the meeting id to
        // modify.
        DynamicObject channelObject = ChannelRelationServiceHelper.queryByGroup(group);
        if(HRObjectUtils.isEmpty(channelObject)){
            return;
        }
        String channelId = channelObject.getString("channel");
        // Each list is mapped through the users' open ids, so users without a returned row do not
        // appear in the actor lists.
        List<String> addActors = Arrays.stream(BosUserServiceHelper.queryOpenIdsByUserIds(addList)).map(mValue -> mValue.getString("useropenid")).collect(Collectors.toList());
        List<String> delActors = Arrays.stream(BosUserServiceHelper.queryOpenIdsByUserIds(delList)).map(mValue -> mValue.getString("useropenid")).collect(Collectors.toList());
        //构建修改日历Bean
        YzjModifyMeetingBean yzjModifyMeetingBean = new YzjModifyMeetingBean(yzjMeetingBean,channelId,addActors,delActors);

        NotifyYzjOperateHelper.modifyMeeting(yzjModifyMeetingBean);
    }

    /***
     * @descriptor 取消面试安排时，远程取消云之家各个小组的会议
     * @return void
     * @param argIntv 面试安排实体
     */
    public void cancelMeetingByArgIntv(DynamicObject argIntv){
        // Cancels the meeting of every relation record under this arrangement, acting as the
        // arrangement's arranger.
        long interviewArrangerId = argIntv.getDynamicObject("interviewarranger").getLong("id");

        DynamicObject[] queryByIntvs = ChannelRelationServiceHelper.queryByIntv(argIntv);
        for(DynamicObject queryByIntv:queryByIntvs){
            NotifyYzjOperateHelper.cancelMeeting(queryByIntv.getString("channel"), interviewArrangerId);
        }

    }
    /**
     * The argument is a group. Its relation record is looked up, and the arrangement is reloaded
     * through that record to find the arranger. A relation record must exist for the group,
     * because its result is used without a check.
     */
    public void cancelMeetingByRound(DynamicObject group){
        DynamicObject queryByGroup = ChannelRelationServiceHelper.queryByGroup(group);
        DynamicObject relatedArgIntv = argIntvServiceHelper.queryOne(queryByGroup.getDynamicObject("argintv").getLong("id"));
        long interviewArrangerId = relatedArgIntv.getDynamicObject("interviewarranger").getLong("id");

        NotifyYzjOperateHelper.cancelMeeting(queryByGroup.getString("channel"), interviewArrangerId);

    }

    /**
     * 生成应聘任务
     * @param dataEntity
     * @param round
     * @param group
     * @param groupCandates
     * @param appfileTaskLists
     * @param appfileTaskIds
     */
    public void generateAppfileTask(DynamicObject dataEntity, DynamicObject round, DynamicObject group, DynamicObjectCollection groupCandates, List<DynamicObject> appfileTaskLists, long[] appfileTaskIds) {
        // Builds one unsaved application task per group candidate. Each uses the preset id at the
        // same index, sets its statuses to "A" and takes its interview time from the group's date
        // and start time. The tasks are appended to appfileTaskLists, which the caller saves
        // later.
        int index = 0;
        List<Long> appfileLongIds = Lists.newArrayListWithCapacity(groupCandates.size());
        for (DynamicObject groupCandate : groupCandates) {
            DynamicObject candate = groupCandate.getDynamicObject("fbasedataid");
            long taskId = appfileTaskIds[index];
            index++;
            DynamicObject candateTaskDynamicObject = IntvAppfileTaskHelper.getInstance().generateEmptyDynamicObject();
            candateTaskDynamicObject.set("id", taskId);
            candateTaskDynamicObject.set("application", candate);
            candateTaskDynamicObject.set("intverstatus", "A");
            candateTaskDynamicObject.set("argintv", dataEntity);
            candateTaskDynamicObject.set("round", round);
            candateTaskDynamicObject.set("intvgroup", group);
            candateTaskDynamicObject.set("signinstatus", "A");
            candateTaskDynamicObject.set("applicationanswer", "A");
            candateTaskDynamicObject.set("taskstatus", "A");
            // For the same group, this combined value is identical for every candidate.
            candateTaskDynamicObject.set("intvtime", IntvDateUtil.getIntvDateTime(group.getDate("intvdate"), group.getLong("intvstarttime")));
            candateTaskDynamicObject.set("enable", "1");
            candateTaskDynamicObject.set("interviewarranger", dataEntity.getDynamicObject("interviewarranger"));
            appfileTaskLists.add(candateTaskDynamicObject);

            appfileLongIds.add(candate.getLong("id"));
        }

        //这里需要将候选人锁定，以便于后续进行业务操作
        AppFileService.getInstance().lockAppFiles(appfileLongIds, TSCRequestContext.getUserId());
    }

    /**
     * 修改应聘任务的面试时间
     * @param group             面试小组
     * @param groupCandates     小组应聘简历
     */
    private void updateAppfileTaskIntvTime(DynamicObject group,DynamicObjectCollection groupCandates) {
        // Finds this group's existing application tasks for these candidates, sets their
        // "intvTime" from the group's new date and start time, and saves them at once.
        List<Long> appfileIds =groupCandates.stream()
                .map(groupCandate -> groupCandate.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
        // detailId is the group id and is used as the group filter for the lookup.
        long detailId = group.getLong("id");
        DynamicObject[] groupIdAndAppfileId = IntvAppfileTaskHelper.getInstance().getAppfileTaskIntvTimeByGroupIdAndAppfileId(appfileIds, detailId);
        Date intvdate = group.getDate("intvdate");
        Long intvStartTime = group.getLong("intvstarttime");
        Date intvDateTime = IntvDateUtil.getIntvDateTime(intvdate, intvStartTime);
        for(DynamicObject dynamicObject:groupIdAndAppfileId){
            dynamicObject.set("intvTime",intvDateTime);
        }
        IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(groupIdAndAppfileId);

    }

    /**
     * Builds one unsaved task for a single interviewer, copying the group's date, times, address,
     * room and video addresses. If the arrangement's title is longer than 100 characters, it is
     * shortened in place on dataEntity, so the arrangement itself changes too.
     */
    public DynamicObject generateIntvTask(DynamicObject dataEntity, DynamicObject round, DynamicObject group, DynamicObject intver, long taskId) {
        DynamicObject intvTaskDynamicObject = IntvTaskHelper.getInstance().generateEmptyDynamicObject();
        intvTaskDynamicObject.set("id", taskId);
        intvTaskDynamicObject.set("argintv", dataEntity);
        intvTaskDynamicObject.set("round", round);
        intvTaskDynamicObject.set("intvgroup", group);
        intvTaskDynamicObject.set("taskstatus", "A");

        String intvTitle = dataEntity.getString("interviewtitle");
        if(intvTitle.length() > 100) {
           dataEntity.set("interviewtitle", intvTitle.substring(0, 100));
        }

        // Reads the title after the possible truncation, so task names never exceed 100
        // characters.
        intvTaskDynamicObject.set("name", dataEntity.get("interviewtitle"));
        intvTaskDynamicObject.set("interviewer", intver);
        intvTaskDynamicObject.set("enable", "1");
        intvTaskDynamicObject.set("interveranswer", "A");
        intvTaskDynamicObject.set("intvdate", group.getDate("intvdate"));
        intvTaskDynamicObject.set("intvstarttime", group.get("intvstarttime"));
        intvTaskDynamicObject.set("intvendtime", group.get("intvendtime"));
        intvTaskDynamicObject.set("addressdetail", group.getDynamicObject("addressdetail"));
        //兼容脚本拆分面试
        intvTaskDynamicObject.set("interviewroom", group.getLocaleString("interviewroom") == null ? "" : group.getLocaleString("interviewroom").getLocaleValue());
        intvTaskDynamicObject.set("intvervedioaddress", group.getString("intvervedioaddress"));
        intvTaskDynamicObject.set("candatevedioaddress", group.getString("candatevedioaddress"));
        return intvTaskDynamicObject;
    }

    /**
     * Creates the evaluation for the candidate at index under one task. It appends the evaluation
     * to the bundle's list and adds a new row to the task's "tsirm_intvevlentry" pointing to it.
     * Each evaluation gets its own new id.
     */
    public void generateIntvevl(IntvevlEntity intvevlEntity, int index, long[] appfileTaskIds) {
        DynamicObject dataEntity = intvevlEntity.getDataEntity();
        DynamicObject round = intvevlEntity.getRound();
        DynamicObject group = intvevlEntity.getGroup();
        DynamicObject intver = intvevlEntity.getIntver();
        long taskId = intvevlEntity.getTaskId();
        DynamicObjectCollection groupCandateCollections = intvevlEntity.getGroupCandateCollections();
        DynamicObjectCollection taskIntvevlEntryCollection = intvevlEntity.getTaskIntvevlEntryCollection();
        List<DynamicObject> intvevlDynamicObjects = intvevlEntity.getIntvevlDynamicObjects();

        DynamicObject groupCandate = groupCandateCollections.get(index).getDynamicObject("fbasedataid");

        DynamicObject intvevlDynamicObject = IntvEvlHelper.getInstance().generateEmptyDynamicObject();
        Long intvevlId = ID.genLongId();
        intvevlDynamicObject.set("id", intvevlId);
        intvevlDynamicObject.set("argintv", dataEntity);
        intvevlDynamicObject.set("round", round);
        intvevlDynamicObject.set("intvgroup", group);
        // The application task is set by raw id taken from appfileTaskIds at the same index as the
        // candidate.
        intvevlDynamicObject.set("appfiletask", appfileTaskIds[index]);
        intvevlDynamicObject.set("application", groupCandate);
        // The resume comes from the candidate's "appres" reference.
        intvevlDynamicObject.set("resume", groupCandate.getDynamicObject("appres"));
        intvevlDynamicObject.set("intvtask", taskId);
        intvevlDynamicObject.set("interviewer", intver);
        intvevlDynamicObject.set("interviewstatus", "A");
        intvevlDynamicObject.set("handlestatus", "A");
        intvevlDynamicObject.set("enable", "1");
        intvevlDynamicObjects.add(intvevlDynamicObject);

        DynamicObject dynamicObject = taskIntvevlEntryCollection.addNew();
        dynamicObject.set("intvevl", intvevlDynamicObject);
    }

    /**
     * @param argIntvId 安排面试id
     * @descriptor 根据安排面试id查询所有面试任务
     */
    public static DynamicObject[] findIntvTaskByArgIntvId(Long argIntvId) {
        // Returns every task of the arrangement through getIntvTasks, with no status condition
        // added here.
        return IntvTaskHelper.getInstance().getIntvTasks(new QFilter("argintv", "=", argIntvId));
    }

    /**
     * @param argIntvId 安排面试id
     * @descriptor 根据安排面试id查询所有是disable的面试任务
     */
    public static DynamicObject[] findAllDisIntvTaskByArgIntvId(Long argIntvId) {

        // Same filter, but it goes through getDisIntvTasks.
        return IntvTaskHelper.getInstance().getDisIntvTasks(new QFilter("argintv", "=", argIntvId));
    }

    /**
     * @param argintv 安排面试
     * @param status  状态
     * @descriptor 更新安排面试状态
     */
    public Object updateArgintvStatus(DynamicObject argintv, String status) {
        // Changes the status on the caller's object and saves that single object. The helper's
        // result is returned unchanged.
        argintv.set("interviewstatus", status);
        return argIntvServiceHelper.updateOne(argintv);
    }

    /**
     * @param argintvs 安排面试
     * @param status   状态
     * @descriptor 更新安排面试状态
     */
    public void updateArgintvStatus(List<DynamicObject> argintvs, String status) {
        // Sets the status on every object in the list, then saves them in one batch.
        argintvs.forEach(argintv -> argintv.set("interviewstatus", status));
        argIntvServiceHelper.update(argintvs.toArray(new DynamicObject[0]));
    }

    /**
     * @param argIntv 安排面试
     * @param status  状态
     * @descriptor 更新安排面试下所有面试任务的状态
     */
    public Object[] updateIntvTasks(DynamicObject argIntv, String status) {
        // Loads all tasks of the arrangement and sets their status. Their flows are abandoned
        // before the updated tasks are saved.
        QFilter qFilter = new QFilter("argintv", "=", argIntv.get("id"));
        DynamicObject[] intvTasks = IntvTaskHelper.getInstance().getIntvTasks(qFilter);
        for(DynamicObject intvTask:intvTasks){
            intvTask.set("taskstatus", status);
        }
        //调用abandon
        ArgIntvFreeFlowTask.abandon(intvTasks);
        return IntvTaskHelper.getInstance().updateTasks(intvTasks);
    }

    /**
     * @param argIntvs 安排面试
     * @param status   状态
     * @descriptor 更新安排面试下所有面试任务的状态(批量)
     */
    public Object[] updateIntvTasks(List<DynamicObject> argIntvs, String status) {
        // Batch form: one "in" query covers the tasks of all the arrangements; then the status is
        // set, the flows are abandoned and the tasks are saved.
        List<Long> argIntvIdList = argIntvs.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("argintv", "in", argIntvIdList);
        DynamicObject[] intvTasks = IntvTaskHelper.getInstance().getIntvTasks(qFilter);
        for(DynamicObject intvTask:intvTasks){
            intvTask.set("taskstatus", status);
        }
        //调用abandon
        ArgIntvFreeFlowTask.abandon(intvTasks);
        return IntvTaskHelper.getInstance().updateTasks(intvTasks);
    }

    /**
     * @param appFileIds 简历id
     * @return 获取面试邀请函需要的字段：姓名、照片、岗位-->降低简历业务库的压力
     * @descriptor 获取面试邀请函需要的字段：姓名、照片、岗位
     */
    public List<AppFileUser> getAppFileForIntv(List<Long> appFileIds) {
        // Queries the requested files once, then, for each requested id in order, appends the
        // matching rows. The result follows the order of appFileIds; an id without a row adds
        // nothing, and a repeated id adds its row again. Ids are compared by value after unboxing.
        DynamicObject[] load = appFileServiceHelper.query("id,name,appres.photo,position.name",
                new QFilter[]{new QFilter("id", "in", appFileIds)});
        List<AppFileUser> appFileUsers = new LinkedList<>();
        appFileIds.forEach(appFileId -> Arrays.stream(load)
                .filter(dynamicObject -> appFileId == dynamicObject.getLong("id"))
                .forEach(dynamicObject -> generateAppFileUser(appFileUsers, dynamicObject)));

        return appFileUsers;
    }

    /**
     * Copies only the id, name and photo into a new AppFileUser.
     */
    private void generateAppFileUser(List<AppFileUser> appFileUsers, DynamicObject dynamicObject) {
        AppFileUser appFileUser = new AppFileUser();
        appFileUser.setAppFileId(dynamicObject.getLong("id"));
        String dbName = dynamicObject.getString("name");
        appFileUser.setName(dbName);
        appFileUser.setPhoto(dynamicObject.getString("appres.photo"));
        appFileUsers.add(appFileUser);
    }

    public DynamicObject[] getAppFileInfo(List<Long> appFileIds, String properties) {

        // The caller chooses the properties; the rows come back through queryOriginalArray.
        return appFileServiceHelper.queryOriginalArray(properties, new QFilter[]{new QFilter("id", "in", appFileIds)});

    }

    /**
     * @param appFileIds 简历id
     * @return 获取面试邀请函需要的字段：姓名、照片、岗位、email、phone-->降低简历的压力
     * @descriptor 获取面试邀请函需要的字段：姓名、照片、岗位、email、phone
     */
    public List<AppFileUser> getOneAppFileForIntv(Long appFileIds) {
        // Loads one application file with contact fields and wraps it in a one-element list.
        DynamicObject dynamicObject = appFileServiceHelper.queryOne("id,name,appres.photo,position.name,appres.email,appres.phone",
                new QFilter[]{new QFilter("id", "in", appFileIds)});
        AppFileUser appFileUser = new AppFileUser();
        appFileUser.setAppFileId(dynamicObject.getLong("id"));
        String dbName = dynamicObject.getString("name");
        appFileUser.setName(dbName);
        appFileUser.setPhoto(dynamicObject.getString("appres.photo"));
        appFileUser.setPhone(dynamicObject.getString("appres.phone"));
        appFileUser.setEmail(dynamicObject.getString("appres.email"));
        return Lists.newArrayList(appFileUser);
    }

    /**
     * @param argIntvList 安排面试
     * @return 状态改为取消正常返回true
     * @descriptor 状态改为取消
     */
    public Boolean setCancelStatus(List<DynamicObject> argIntvList) {
        //查询未取消应聘任务的候选人
        List<Long> argIntvIdList = argIntvList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        // Batch cancellation. First, the candidates of each arrangement whose application task is
        // not "B" are collected, keyed by arrangement id, for the operation records written at the
        // end.
        QFilter qFilter1 = new QFilter("argintv", "in", argIntvIdList);
        DynamicObject[] appFileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks("id,application,argintv,intvtime,taskstatus,intvevlstatus", qFilter1);
        Map<Long, List<DynamicObject>> collect = Arrays.stream(appFileTasks).filter(tasks -> !tasks.getString("taskstatus").equals("B"))
                .collect(Collectors.groupingBy(ta -> ta.getLong("argintv.id"), Collectors.mapping(ta -> ta.getDynamicObject("application"), Collectors.toList())));
        //所有的面试评价的状态
        List<Long> intvIdList = argIntvList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("argintv", "in", intvIdList);
        // Every evaluation of these arrangements, whatever its status, is used both for the check
        // below and for the final update to "C".
        List<DynamicObject> evlList = TsrbsHelper.selectByFilter(qFilter.toArray(), "tsirm_intvevl");
        //临时处理
        boolean flag = evlList.stream().anyMatch(evl -> !"A".equals(evl.getString("handlestatus")) && !"A".equals(evl.getString("interviewstatus")));
        if (flag) {
            return false;
        }
        //安排面试的状态改为C
        updateArgintvStatus(argIntvList, "C");
        //所有面试任务的状态改为C
        updateIntvTasks(argIntvList, "C");
        //与安排面试信息关联的应聘任务状态变为B
        updateAppFileTask(argIntvList, "B");
        //向被面的人员发通知
        IntvDetailUtil.sendMessage(argIntvList, null, false);
        //所有面试评价单改为C
        IntvDetailUtil.updateIntvEvl(evlList, "C");
        // Writes one cancel record per arrangement with its collected candidates. An arrangement
        // with no such candidates gets an empty list. This overload does not touch Yzj meetings.
        argIntvList.forEach(argIntv->{
            String interviewtitle = argIntv.getString("interviewtitle");
            IntvOpRecordService.getInstance().intvCommonOR(collect.getOrDefault(argIntv.getLong("id"), Collections.emptyList()),
                    OpDefEnum.TSIRM_CANCEL_INTV, ORStructText.CANCEL_INTV, interviewtitle);
        });
        // Reached only after all statuses, messages and evaluations have been updated.
        return true;
    }

    /**
     * @param argIntv 安排面试
     * @return
     * @descriptor 对面试取消状态进行下布尔化判断
     */
    public Boolean setCancelStatus(DynamicObject argIntv) {
        // Reloads the arrangement by id. If no record is found, false is returned and nothing
        // changes.
        long intvId = argIntv.getLong("id");
        DynamicObject newArgIntv = TsrbsHelper.selectById(intvId, "tsirm_argintv");
        if (HRObjectUtils.isEmpty(newArgIntv)) {
            return false;
        }
        //查询未取消应聘任务的候选人
        QFilter qFilter1 = new QFilter("argintv", "=", newArgIntv.getLong("id"));
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks("id,application,intvtime,taskstatus,intvevlstatus", qFilter1);
        // Candidates are collected before the application tasks are set to "B", so they are the
        // ones being cancelled now.
        List<DynamicObject> collect = Arrays.stream(appfileTasks).filter(tasks -> !tasks.getString("taskstatus").equals("B")).map(ta -> ta.getDynamicObject("application")).collect(Collectors.toList());
        //所有的面试评价的状态
        QFilter qFilter = new QFilter("argintv", "=", intvId);
        List<DynamicObject> evlList = TsrbsHelper.selectByFilter(qFilter.toArray(), "tsirm_intvevl");
        //临时处理
        boolean flag = evlList.stream().anyMatch(evl -> !"A".equals(evl.getString("handlestatus")) && !"A".equals(evl.getString("interviewstatus")));
        if (flag) {
            return false;
        }
        //安排面试的状态改为C
        updateArgintvStatus(newArgIntv, "C");
        //所有面试任务的状态改为C
        updateIntvTasks(argIntv, "C");
        //与安排面试信息关联的应聘任务状态变为B
        updateAppFileTask(newArgIntv, "B");

        //判断是否打开了面试日历的开关
        Boolean check = (Boolean) ConfigSysCfgParamHelper.getTSRBDSystemParameter("checkyzjofintvcal");
        // Meeting cancellation runs on the pool after the status updates. It uses the caller's
        // argIntv object for the arranger and the relation lookup.
        if(check){
            // 取消云之家会议
            INTV_THREAD_POOL.execute(() -> cancelMeetingByArgIntv(argIntv));
        }

        // The title comes from the caller's object, not from the reloaded one.
        String interviewtitle = argIntv.getString("interviewtitle");
        //所有面试评价单改为C
        IntvDetailUtil.updateIntvEvl(evlList, "C");
        //向被面的人员发通知
        IntvDetailUtil.sendMessage(Collections.singletonList(newArgIntv), null, false);
        // One cancel record covering the candidates collected above.
        IntvOpRecordService.getInstance().intvCommonOR(collect, OpDefEnum.TSIRM_CANCEL_INTV, ORStructText.CANCEL_INTV, interviewtitle);
        return true;
    }

    /**
     * @param argIntv    安排面试
     * @param taskStatus 任务状态
     * @descriptor 更新安排面试下的应聘任务的状态
     */
    public void updateAppFileTask(DynamicObject argIntv, String taskStatus) {
        // Loads all application tasks of the arrangement, sets their status, and saves them
        // through updateAppfileTaskAndAppfile.
        QFilter qFilter = new QFilter("argintv", "=", argIntv.getLong("id"));
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks("id,application,intvtime,taskstatus,intvevlstatus", qFilter);
        // setAppFileTaskStatus changes each task in place and returns it, so the array holds the
        // same loaded objects.
        DynamicObject[] appfileArrays = Arrays.stream(appfileTasks).map(appfile -> setAppFileTaskStatus(appfile, taskStatus)).toArray(DynamicObject[]::new);
        IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(appfileArrays);
    }

    /**
     * @param argIntvs   安排面试
     * @param taskStatus 任务状态
     * @descriptor 更新安排面试下的应聘任务的状态
     */
    public void updateAppFileTask(List<DynamicObject> argIntvs, String taskStatus) {
        // Batch form using one "in" filter over all the arrangement ids.
        List<Long> argItvIdList = argIntvs.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("argintv", "in", argItvIdList);
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks("id,application,intvtime,taskstatus,intvevlstatus", qFilter);
        DynamicObject[] appfileArrays = Arrays.stream(appfileTasks).map(appfile -> setAppFileTaskStatus(appfile, taskStatus)).toArray(DynamicObject[]::new);
        IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(appfileArrays);
    }

    /**
     * @param appFileTask
     * @param taskStatus
     * @return
     * @descriptor 将应聘任务的状态设置成taskstatus
     */
    private DynamicObject setAppFileTaskStatus(DynamicObject appFileTask, String taskStatus) {
        // Changes the caller's object and returns it so that it can be used inside a stream map.
        appFileTask.set("taskstatus", taskStatus);
        return appFileTask;
    }

    /**
     * 面试任务的转面
     *
     * @param intvTasks    转面的面试任务明细
     * @param passedPerson 转面给这个人
     * @return
     */
    public HandOverWorkflowAndMailEntity handOverTo(DynamicObjectCollection intvTasks, DynamicObject passedPerson) {
        //将要保存的面试任务集合
        List<DynamicObject> intvTaskList = Lists.newArrayList();
        // Hands each task to passedPerson. In the task's group, the old interviewer is replaced
        // with passedPerson, and the meeting may be updated. Each task and each of its evaluations
        // is copied under new ids for passedPerson. The copies are saved and the old tasks and
        // evaluations are disabled. The returned bundle is what handOverWorkflowAndMail uses.
        DynamicObjectCollection intvTasksNew = new DynamicObjectCollection();
        //将要保存的面试评价集合
        List<DynamicObject> intvevlDynamicObjectLists = Lists.newArrayList();
        // Starts as a blank arrangement and is then replaced by each task's arrangement, so the
        // bundle carries the last task's arrangement. With no tasks, it stays blank.
        DynamicObject argintv = generateEmptyDynamicObject();
        // Ids are reserved up front: one per task, and one per evaluation entry across all tasks.
        // For example, tasks with 3 and 2 entries get 2 task ids and 5 evaluation ids, and
        // countIntvel runs from 0 to 4 across both tasks.
        long[] intvTaskNewIds = ID.genLongIds(intvTasks.size());
        long[] intvevlNewIds = ID.genLongIds(getNewIntvelSize(intvTasks));
        int countTask = 0;//当前面试任务的漂移量，用来迭代面试任务
        int countIntvel = 0;//当前面试评价的漂移量，用来迭代面试评价

        for (DynamicObject intvTask : intvTasks) {
            //面试任务id
            long intvTaskNewId = intvTaskNewIds[countTask];
            countTask++;
            //面试任务和面试评价相关实体
            argintv = intvTask.getDynamicObject("argintv");
            DynamicObject round = intvTask.getDynamicObject("round");
            DynamicObject group = intvTask.getDynamicObject("intvgroup");
            DynamicObjectCollection intvers = group.getDynamicObjectCollection("intver");
            // 把转交的面试官删掉
            intvers.removeIf(intver -> intver.getLong("fbasedataid_id") == intvTask.getDynamicObject("interviewer").getLong("id"));
            // 把转面后的面试官添加到小组中
            DynamicObject newIntvers = intvers.addNew();
            newIntvers.set("fbasedataid", passedPerson);

            // Each handover changes exactly one attendee: passedPerson is added and the old
            // interviewer is removed.
            List<Long> addList = Lists.newArrayList();
            addList.add(passedPerson.getLong("id"));
            List<Long> delList = Lists.newArrayList();
            delList.add(intvTask.getDynamicObject("interviewer").getLong("id"));
            //判断是否打开了面试日历的开关
            Boolean check = (Boolean) ConfigSysCfgParamHelper.getTSRBDSystemParameter("checkyzjofintvcal");
            if(check){
                //云之家修改面试官
                notifyYzjModifyMeeting(argintv, round, group, intvers, addList, delList);
            }

            //新的面试任务
            DynamicObject intvTaskNew = IntvTaskHelper.getInstance().generateEmptyDynamicObject();
            // The new task starts as a copy of the old one. Its id, answer, status and interviewer
            // are then overwritten.
            HRDynamicObjectUtils.copy(intvTask, intvTaskNew);
            intvTaskNew.set("id", intvTaskNewId);
            intvTaskNew.set("interveranswer", "A");
            intvTaskNew.set("taskstatus", "A");
            intvTaskNew.set("interviewer", passedPerson);
            // The entries are matched by position, so the copied task must have as many
            // "tsirm_intvevlentry" rows as the old task.
            DynamicObjectCollection intvTaskNewDynamicObjectCollection = intvTaskNew.getDynamicObjectCollection("tsirm_intvevlentry");
            //旧的面试评价信息
            DynamicObjectCollection intvTaskDynamicObjectCollection = intvTask.getDynamicObjectCollection("tsirm_intvevlentry");
            int countIntvelEntry = 0;
            for (DynamicObject intvTaskObject : intvTaskDynamicObjectCollection) {
                //面试评价id
                long intvelIdNew = intvevlNewIds[countIntvel];
                DynamicObject intvevl = intvTaskObject.getDynamicObject("intvevl");
                // Each old evaluation is copied under its reserved id and pointed at the new task
                // and passedPerson, with handlestatus reset to "A".
                DynamicObject intvevlNew = IntvEvlHelper.getInstance().generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(intvevl, intvevlNew);
                intvevlNew.set("id", intvelIdNew);
                intvevlNew.set("intvtask", intvTaskNew);
                intvevlNew.set("handlestatus", "A");
                intvevlNew.set("interviewer", passedPerson);
                intvevlNew.set("enable", "1");

                intvevlDynamicObjectLists.add(intvevlNew);

                //面试评价单
                DynamicObject intvevlEntryNew = intvTaskNewDynamicObjectCollection.get(countIntvelEntry);
                intvevlEntryNew.set("intvevl", intvevlNew);
                countIntvelEntry++;
                countIntvel++;
            }

            intvTaskNew.set("tsirm_intvevlentry", intvTaskNewDynamicObjectCollection);
            //设置转面时原面试官
            DynamicObject passPersionFromDO = UserServiceHelper.getCurrentUser("name");
            intvTaskNew.set("passedpersonfrom", passPersionFromDO);

            intvTaskList.add(intvTaskNew);
            intvTasksNew.add(intvTaskNew);
        }

        //保存
        IntvTaskHelper.getInstance().save(intvTaskList);
        // The new evaluations are saved after the new tasks that they reference.
        IntvEvlHelper.getInstance().saveIntvevls(intvevlDynamicObjectLists.toArray(new DynamicObject[]{}));
        //原面试官的面试任务和面试评价失效
        ArgIntvTaskChangeEntity intvTaskChange = new ArgIntvTaskChangeEntity();
        // The old tasks are passed as deletions with an empty change list, so updateIntvTasks only
        // handles those deletions.
        intvTaskChange.setIntvTasksDelete(intvTasks);
        intvTaskChange.setIntvelTasksChange(Lists.newArrayList());
        ArgIntvUpdateHelper.updateIntvTasks(intvTaskChange);
        // The old evaluations are found by the old task ids and passed to updateIntvels.
        ArgIntvUpdateHelper.updateIntvels(IntvEvlHelper.getInstance().getIntvEvls(new QFilter("intvtask", "in",
                intvTasks.stream().map(intvTask -> intvTask.getLong("id")).collect(Collectors.toList()))));

        // The bundle carries both the new and old tasks, the arrangement and the receiver.
        // handOverWorkflowAndMail needs all of them.
        HandOverWorkflowAndMailEntity workflowAndMailParam = new HandOverWorkflowAndMailEntity();
        workflowAndMailParam.setIntvTaskListNew(intvTaskList);
        workflowAndMailParam.setIntvTaskCollectiontNew(intvTasksNew);
        workflowAndMailParam.setArgintv(argintv);
        workflowAndMailParam.setPassedPerson(passedPerson);
        workflowAndMailParam.setIntvTasks(intvTasks);

        return workflowAndMailParam;
    }

    /**
     * 获得新生成的面试评价数量
     *
     * @param intvTasks
     * @return
     */
    private int getNewIntvelSize(DynamicObjectCollection intvTasks) {
        // Sums the entry counts of all tasks. handOverTo uses the total to size its array of
        // evaluation ids.
        int size = 0;
        for (DynamicObject intvTask : intvTasks) {
            DynamicObjectCollection intvTaskDynamicObjectCollection = intvTask.getDynamicObjectCollection("tsirm_intvevlentry");
            size += intvTaskDynamicObjectCollection.size();
        }
        return size;
    }


    /**
     * @param workflowAndMailParam
     * @descriptor 转面通知（邮件、消息、生成流程）
     */
    public void handOverWorkflowAndMail(HandOverWorkflowAndMailEntity workflowAndMailParam) {
        // Must follow handOverTo. It starts a "transfer" flow for each new task, abandons the old
        // tasks' flows, and then sends the transfer notice to the receiver.
        for (DynamicObject task : workflowAndMailParam.getIntvTaskListNew()) {
            ArgIntvFreeFlowTask.doBuildFreeFlowTask(task, workflowAndMailParam.getArgintv(), "transfer");
        }
        //废除以前的工作流
        ArgIntvFreeFlowTask.abandon(workflowAndMailParam.getIntvTasks());
        //面试转面通知
        IntvMailUrgedHelper.getInstance().processTransfer(workflowAndMailParam.getIntvTaskCollectiontNew(), workflowAndMailParam.getPassedPerson());
    }

    /**
     * @descriptor 查询招聘场景和招聘类别
     */
    public DynamicObject selectPosCat(Long positionId) {
        // A null position id returns null without running a query.
        if (positionId == null) {
            return null;
        }
        QFilter qFilter = new QFilter("id", "=", positionId);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_positiontpl");
        // Reads only the listed fields from "tsirm_positiontpl".
        return helper.queryOne("id,name,adminorg,recruscene,reccategory,createorg,adminorgsdpt", qFilter.toArray());
    }

    /**
     * @descriptor 查询招聘场景
     */
    public Long selectPosRecruscene(Long positionId) {
        // Returns null for a null id, a missing position, or an empty "recruscene".
        if (positionId == null) {
            return null;
        }
        QFilter qFilter = new QFilter("id", "=", positionId);
        // A plain query row, where "recruscene" holds a raw value that is read as a long.
        DynamicObject positionData = QueryServiceHelper.queryOne("tsirm_positiontpl", "id,recruscene", qFilter.toArray());
        if (positionData != null && positionData.get("recruscene") != null) {
            return positionData.getLong("recruscene");
        }
        return null;
    }


    public boolean isExists(Long pkId) {
        // Checks by primary key whether the arrangement exists.
        return argIntvServiceHelper.isExists(pkId);
    }

    public DynamicObject getArgIntv(QFilter qFilter) {

        // Loads a single arrangement that matches the caller's filter.
        return argIntvServiceHelper.loadDynamicObject(qFilter);
    }

    public DynamicObject[] getArgIntvs(String fields, QFilter[] qFilters) {

        // The caller chooses the fields and filters.
        return argIntvServiceHelper.query(fields, qFilters);
    }

    /**
     * 获取面试地点上一次安排的信息
     */
    public DynamicObject getPreviousAddressDetail() {
        // Restricts to arrangements made by the current user with "intvorgfrm" set to "C". The
        // query takes the most recent one by "arrangeantime" and returns at most one row.
        QFilter filter = new QFilter("interviewarranger","=", UserServiceHelper.getCurrentUserId());
        filter.and(new QFilter("intvorgfrm","=","C"));
        DynamicObject[] argIntv = argIntvServiceHelper.query("addressdetail,tsirm_intvroundentry",filter.toArray(),"arrangeantime desc", 1);
        if (!ArrayUtils.isEmpty(argIntv)) {
            try {
                // Takes the address from the first group of the first round. A missing round or
                // group throws IndexOutOfBoundsException, which is caught and gives null.
                DynamicObject addressDetail = argIntv[0].getDynamicObjectCollection("tsirm_intvroundentry")
                        .get(0)
                        .getDynamicObjectCollection("tsirm_intvgroupentry")
                        .get(0)
                        .getDynamicObject("addressdetail");
                // Only an address whose enable field is "1" is returned; a disabled address gives
                // null.
                if (addressDetail != null && "1".equals(addressDetail.getString("enable"))) {
                    return addressDetail;
                }
            } catch (IndexOutOfBoundsException exception) {
                return null;
            }
        }
        return null;
    }

}
