/*
 * Reads and writes tsirm_appfiletask task records and keeps each application file's interview
 * summary in step with its tasks. updateAppfileTaskAndAppfile first saves the tasks, then calls
 * updateAppfileIntvInfo. That method merges the passed tasks with stored tasks that have an
 * interview time, sorts them with comparator, and takes the first task per application. It derives
 * a progress code with getIntvProgress, then writes interview time, evaluation status and progress
 * onto each application file whose stored values differ.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class IntvAppfileTaskHelper {
    private static final String ARGINTV_ARRANGER = "argintv.interviewarranger";
    private static final String ARGINTV_CREATETIME = "argintv.createtime";
    /**
     * Added to every list query here, including getPositions on tsirm_position. The id lookups
     * queryAppfileTaskById and queryAppTaskInfo match on id alone and skip this filter.
     */
    private static final QFilter ENABLE_FILTER = new QFilter("enable", QCP.equals, "1");
    private static final HRBaseServiceHelper HR_BASE_SERVICE_HELPER = new HRBaseServiceHelper("tsirm_appfiletask");
    private IntvAppfileTaskHelper() {
    }
    private static IntvAppfileTaskHelper intvTaskHelper = null;

    /**
     * Instances hold no per-call state, only the comparator field, so callers may use whichever
     * instance this returns.
     */
    public static IntvAppfileTaskHelper getInstance() {
        if (HRObjectUtils.isEmpty(intvTaskHelper)) {
            return new IntvAppfileTaskHelper();
        }
        return intvTaskHelper;
    }

    public DynamicObject generateEmptyDynamicObject(){
        return HR_BASE_SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public void save(List<DynamicObject> dynamicObjects){
        HR_BASE_SERVICE_HELPER.save(dynamicObjects.toArray(new DynamicObject[0]));
    }
    //查询appfiletask的基本信息
    public DynamicObject queryAppfileTaskById(Long appfileTaskId) {
        // Delegates with the application, argintv and intvgroup properties; the match is on id
        // only.
        return this.queryAppfileTaskById(appfileTaskId,"application,argintv,intvgroup");
    }
    public DynamicObject queryAppfileTaskById(Long appfileTaskId,String selectProperties) {
        return HR_BASE_SERVICE_HELPER.queryOne(selectProperties
                , new QFilter("id", QCP.equals, appfileTaskId));
    }

    /**
     * Id-only lookup like queryAppfileTaskById, with a different fixed property list.
     */
    public DynamicObject queryAppTaskInfo(Long appfileTaskId){
        return HR_BASE_SERVICE_HELPER.queryOne("application,argintv,applicationanswer,recrursn,refusalcause"
                , new QFilter("id", QCP.equals, appfileTaskId));
    }
    /**
     * Loads complete task objects; the overload that takes a property string returns only the
     * named fields.
     */
    public DynamicObject[] getAppfileTasks(List<Long> appfiletaskIds) {
        QFilter qFilter = new QFilter("id", QCP.in, appfiletaskIds);
        return HR_BASE_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{ENABLE_FILTER, qFilter});
    }
    public DynamicObject[] getAppfileTasks(String properties,List<Long> appfiletaskIds) {
        QFilter qFilter = new QFilter("id", QCP.in, appfiletaskIds);
        return HR_BASE_SERVICE_HELPER.query(properties,new QFilter[]{ENABLE_FILTER, qFilter});
    }

    public DynamicObject[] getAppfileTasks(QFilter qFilter) {
        return HR_BASE_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{ENABLE_FILTER, qFilter});
    }
    public DynamicObject[] getAppfileTasks(String selectProperties,QFilter qFilter) {
        return HR_BASE_SERVICE_HELPER.query(selectProperties,new QFilter[]{ENABLE_FILTER, qFilter});
    }

    public DynamicObject[] findCandidateTaskByArgIntvId(Long argIntvId){
        return HR_BASE_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{ENABLE_FILTER,new QFilter("argintv", QCP.equals, argIntvId)});
    }
    /**
     * 多岗位
     */
    public DynamicObject[] getPositions(List<Long> positionIds) {
        QFilter qFilter = new QFilter("id", QCP.in, positionIds);
        // Builds a new helper for tsirm_position on each call.
        return new HRBaseServiceHelper("tsirm_position").loadDynamicObjectArray(new QFilter[]{ENABLE_FILTER, qFilter});
    }

    public Object[] updateTasks(DynamicObject[] dynamicObjects) {
        return HR_BASE_SERVICE_HELPER.update(dynamicObjects);
    }

    public void updateAppfileTaskAndAppfile(DynamicObject[] appfileTasks){
        // Reads each task's application reference before the update, so every task must carry one.
        List<Long> appfileIds = Arrays.stream(appfileTasks).map(task -> task.getDynamicObject("application").getLong("id")).collect(Collectors.toList());
        // Tasks are written first; updateAppfileIntvInfo then works from these in-memory tasks and
        // from stored rows.
        HR_BASE_SERVICE_HELPER.update(appfileTasks);
        this.updateAppfileIntvInfo(appfileIds,appfileTasks);
    }
    public void updateTasks(DynamicObject dynamicObject) {
        HR_BASE_SERVICE_HELPER.updateOne(dynamicObject);
    }
    /**
     * Counts enabled tasks with status A whose arrangement's arranger is the current user. An
     * empty start or end time leaves that side of the creation-time range open. Non-empty times
     * must match NORM_DATETIME_FORM, or LocalDateTime.parse throws DateTimeParseException.
     */
    public int getTraceNum(String startTime, String endTime) {
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("argintv.interviewarranger", QCP.equals, Long.valueOf(TSCRequestContext.getUserId())));
        qFilters.add(new QFilter("taskstatus", QCP.equals, "A"));
        if (HRStringUtils.isNotEmpty(startTime)) {
            qFilters.add(new QFilter("argintv.createtime", QCP.large_equals, LocalDateTime.parse(startTime,
                    DateFormatConstants.NORM_DATETIME_FORM)));
        }
        if (HRStringUtils.isNotEmpty(endTime)) {
            qFilters.add(new QFilter("argintv.createtime", QCP.less_equals, LocalDateTime.parse(endTime,
                    DateFormatConstants.NORM_DATETIME_FORM)));
        }
        qFilters.add(ENABLE_FILTER);
        DynamicObject[] dynamicObjects = HR_BASE_SERVICE_HELPER.query("id", qFilters.toArray(new QFilter[0]));
        StringBuilder ids = new StringBuilder();
        for (DynamicObject dynamicObject : dynamicObjects) {
            ids.append(dynamicObject.getString("id"));
            ids.append('-');
        }
        // The result is the row count; the id string built above does not affect it.
        return dynamicObjects.length;
    }

    public DynamicObject[] getAppfileTaskIntvTimeByGroupIdAndAppfileId(List<Long> appfileIds,long gounpId){
        // Restricts to the given applications within one interview group, plus the enable filter.
        QFilter qFilter = new QFilter("application",QCP.in,appfileIds)
                .and("intvgroup",QCP.equals,gounpId)
                .and(ENABLE_FILTER);
        return HR_BASE_SERVICE_HELPER.query("id,application,intvtime,taskstatus,intvevlstatus",new QFilter[]{qFilter});
    }
    //合并传入的应聘安排与已有面试时间的应聘安排（含被取消和未取消的）
    public List<DynamicObject> getLeastIntvAppfileTaskOrderByIntvTime(List<Long> appfileIds,DynamicObject[] appfileTasks){
        QFilter qFilter = new QFilter("application",QCP.in,appfileIds)
                .and("intvTime","!=",null)
                .and(ENABLE_FILTER);
        DynamicObject[] appfileTask = HR_BASE_SERVICE_HELPER.query("id,application,intvtime,taskstatus,intvevlstatus",new QFilter[]{qFilter});
        List<DynamicObject> allAppfileTasks = Lists.newArrayListWithExpectedSize(appfileTask.length + appfileTasks.length);
        // Each passed task is copied into a fresh empty object that holds only the five fields
        // used downstream, so the caller's objects are left unchanged. The copies come first, then
        // the stored rows. A task that is both passed in and stored appears twice, once with its
        // in-memory values.
        for(DynamicObject newAppfileTask : appfileTasks){
            DynamicObject newAppfile = this.generateEmptyDynamicObject();
            newAppfile.set("id",newAppfileTask.getLong("id"));
            newAppfile.set("application",newAppfileTask.getDynamicObject("application"));
            newAppfile.set("intvTime",newAppfileTask.getDate("intvTime"));
            newAppfile.set("taskstatus",newAppfileTask.getString("taskstatus"));
            newAppfile.set("intvevlstatus",newAppfileTask.getString("intvevlstatus"));
            allAppfileTasks.add(newAppfile);
        }
        allAppfileTasks.addAll(Arrays.asList(appfileTask));
        return allAppfileTasks;
    }

    /**
     * Orders tasks by intvTime, latest first, with null times before all dated ones. Example:
     * times 10:00, null and 14:00 sort as null, 14:00, 10:00. Stream.sorted is stable on ordered
     * streams, so equal times keep their input order, with passed-in copies ahead of stored rows.
     */
    Comparator<DynamicObject> comparator = (o1,o2) -> {
        Date o1Date = o1.getDate("intvTime");
        Date o2Date = o2.getDate("intvTime");
        if(Objects.isNull(o1Date) && Objects.isNull(o2Date)) {
            return 0;
        } else if(Objects.isNull(o1Date)){
            return -1;
        } else if (Objects.isNull(o2Date)){
            return 1;
        }
        return o2Date.compareTo(o1Date);
    };

    /**
     * Counts one application's tasks by status A, B and C, ignoring other codes. It returns A if
     * any task is A. Otherwise it returns B if some are B and none are C, otherwise C if any are
     * C. Examples: B, C, C gives C; B, B gives B; A, C gives A. A task counted twice changes
     * nothing, since only counts above zero matter.
     */
    public String getIntvProgress(List<DynamicObject> allAppfileTasks,long appfileId){
        int inProgress = 0 , canceled = 0, completed = 0;
        for (DynamicObject appfileTask:allAppfileTasks) {
            long taskId =  appfileTask.getLong("application.id");
            if(appfileId == taskId) {
                String taskStatus = appfileTask.getString("taskstatus");
                if ("A".equals(taskStatus)) {
                    inProgress++;
                } else if ("B".equals(taskStatus)) {
                    canceled++;
                } else if ("C".equals(taskStatus)) {
                    completed++;
                }
            }
        }
        if(inProgress > 0){
            //有进行中
            return "A";
        } else if(canceled > 0 && completed == 0){
            //没有进行中才考虑是否全都被取消
            return "B";
        } else if(completed >0){
            return "C";
        }
        // Reached when the application has no task with status A, B or C, including when it has no
        // tasks.
        return "";
    }

    public void updateAppfileIntvInfo(List<Long> appfileIds,DynamicObject[] appfileTasks){
        List<DynamicObject> appfileNeedUpdate = Lists.newArrayListWithCapacity(appfileIds.size());
        List<DynamicObject> allAppfileTasks = this.getLeastIntvAppfileTaskOrderByIntvTime(appfileIds,appfileTasks);
        LinkedHashMap<Long,DynamicObject> leastIntvAppfileTaskOrderByIntvTime = Maps.newLinkedHashMapWithExpectedSize(appfileIds.size());
        // Sorting before groupingBy keeps each application's list in comparator order. val.get(0)
        // is then a task with a null time if there is one, else the latest. Example: tasks at
        // 09:00 and 15:00 for one application give the 15:00 task.
        allAppfileTasks.stream().sorted(comparator).collect(Collectors.groupingBy(item -> item.getDynamicObject("application").getLong("id")))
                .forEach((key,val) -> {
                    DynamicObject object = leastIntvAppfileTaskOrderByIntvTime.put(key,val.get(0));
                });
        // Only files returned here are considered. A file whose id has no entry in the map is left
        // unchanged.
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appfileIds,"id,interviewtime,intvprogress,intvevalresult");
        Arrays.stream(appFiles).forEach(appFile -> {
            long appfileId = appFile.getLong("id");
            // Scans the whole map for the matching key, once for each file.
            leastIntvAppfileTaskOrderByIntvTime.forEach((key,value) -> {
                if (appfileId == key) {
                    // Progress comes from all merged tasks of the application, not only the chosen
                    // one.
                    String intvProgress = getIntvProgress(allAppfileTasks,appfileId);
                    AppfileIntvInfo appfileIntvInfo = new AppfileIntvInfo(appFile);
                    AppfileIntvInfo appfileIntvInfoOfTask = new AppfileIntvInfo(value, intvProgress);
                    // A file is queued only when at least one of the three values differs from the
                    // chosen task's values. Date equality compares millisecond values.
                    if (!appfileIntvInfo.equals(appfileIntvInfoOfTask)) {
                        appFile.set("interviewtime", appfileIntvInfoOfTask.getIntvTime());
                        appFile.set("intvevalresult", appfileIntvInfoOfTask.getIntvevlStatus());
                        appFile.set("intvprogress", appfileIntvInfoOfTask.getTaskStatus());
                        appfileNeedUpdate.add(appFile);
                    }
                }
                }
            );
        });
        // All changed files are written in one call; the array may be empty.
        AppFileHelper.update(appfileNeedUpdate.toArray(new DynamicObject[0]));
    }

    /**
     * Holds the three summary values for comparison. One constructor reads them from an
     * application file, the other from a task plus a computed progress code. The two entities use
     * different field names.
     */
    static class AppfileIntvInfo{

        private Date intvTime;

        private String taskStatus;
        private String intvevlStatus;

        public AppfileIntvInfo(){}

        public AppfileIntvInfo(DynamicObject appfile){
            this.intvTime = appfile.getDate("interviewtime");
            this.taskStatus = appfile.getString("intvprogress");
            this.intvevlStatus = appfile.getString("intvevalresult");
        }
        public AppfileIntvInfo(DynamicObject appfileTask,String intvProgress){
            this.intvTime = appfileTask.getDate("intvTime");
            this.taskStatus = intvProgress;
            this.intvevlStatus = appfileTask.getString("intvevlstatus");
        }
        public Date getIntvTime() {
            return intvTime;
        }

        public void setIntvTime(Date intvTime) {
            this.intvTime = intvTime;
        }

        public String getTaskStatus() {
            return taskStatus;
        }

        public void setTaskStatus(String taskStatus) {
            this.taskStatus = taskStatus;
        }

        public String getIntvevlStatus() {
            return intvevlStatus;
        }
        /**
         * The getClass check means a subclass instance never compares equal. All three fields use
         * null-tolerant comparison, and hashCode hashes the same three fields.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            AppfileIntvInfo that = (AppfileIntvInfo) obj;
            return Objects.equals(intvTime, that.intvTime) && Objects.equals(taskStatus, that.taskStatus)&& Objects.equals(intvevlStatus, that.intvevlStatus);
        }
        @Override
        public int hashCode() {
            return Objects.hash(intvTime, taskStatus,intvevlStatus);
        }
    }
}
