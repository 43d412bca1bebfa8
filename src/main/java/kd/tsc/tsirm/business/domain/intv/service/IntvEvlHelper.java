/*
 * Reads and writes interview evaluations in entity tsirm_intvevl and rolls their progress up to
 * the application task, the interview task and the interview arrangement. getAllIntvEvlStatus
 * builds a counter map for one arrangement. The map records which parent ids still have pending
 * evaluations and how results are spread. updateAppfileTaskData, updateIntvtaskData and
 * updateArgIntvData read that map to set each parent's status, so the map must be built first from
 * the same evaluation. setObjValue stamps an evaluation with its evaluator and status,
 * checkIntvEvlStatus rejects evaluations that are disabled or already handled, and sendMessage and
 * updateIntvTodoTask notify the interviewer and close the to-do.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.task.ArgIntvFreeFlowTask;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 面评评价
 */
public class IntvEvlHelper {

    /**
     * Shared condition keeping only enabled rows (enable = 1); most queries in this class add it.
     */
    private static QFilter enableFilter = new QFilter("enable", "=", "1");

    /**
     * Leaves evaluations whose handle status is C out of the counts built in getAllIntvEvlStatus.
     */
    private static QFilter handlerstatusFilter = new QFilter("handlestatus", "!=", "C");

    /**
     * One static service over tsirm_intvevl, used by the evaluation queries, loads and saves
     * below.
     */
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_intvevl");

    private static IntvEvlHelper intvEvlHelper = null;

    private IntvEvlHelper() {

    }

    /**
     * Returns the held instance if set, otherwise a new one; all fields are static, so any
     * instance behaves the same.
     */
    public static IntvEvlHelper getInstance() {
        if (HRObjectUtils.isEmpty(intvEvlHelper)) {
            return new IntvEvlHelper();
        } else {
            return intvEvlHelper;
        }
    }

    /**
     * 获取所有的面评数据状态
     *
     * @param dataEntity
     * @return
     */
    public Map<Object, Integer> getAllIntvEvlStatus(DynamicObject dataEntity) {

        // Counts only enabled evaluations of the same arrangement that are not handled with status
        // C.
        Long argintvId = dataEntity.getDynamicObject("argintv").getLong("id");
        String fields = String.join(",", "interviewstatus",
                "intvevlrslt", "intvtask", "argintv", "appfiletask", "handlestatus");
        QFilter qFilter = new QFilter("argintv", "=", argintvId).and(enableFilter).and(handlerstatusFilter);
        DynamicObject[] queryDynamicObjects = queryIntvEvl(fields, qFilter, null);
        Map<Object, Integer> map = getObjectIntegerMap(queryDynamicObjects, dataEntity);
        // Adds the total number of those evaluations under the string key count, which cannot
        // clash with the Long id keys.
        map.put("count", queryDynamicObjects.length);
        return map;
    }

    // 统计未完成评价所属的任务/安排次数，以及当前投递任务下各评价结果的数量
    private Map<Object, Integer> getObjectIntegerMap(DynamicObject[] queryDynamicObjects, DynamicObject dataEntity) {
        // Sized for up to three id keys per evaluation plus one; the map still grows if result
        // keys push it past that.
        Map<Object, Integer> map = Maps.newHashMapWithExpectedSize((3 * queryDynamicObjects.length) + 1);
        for (DynamicObject dyObj : queryDynamicObjects) {
            String status = dyObj.getString("interviewstatus");
            String handleStatus = dyObj.getString("handlestatus");
            // A pending evaluation (interview status A or handle status A) adds one to the
            // counters of its application task, interview task and arrangement ids. An id present
            // in the map therefore means that parent still has pending work, which is exactly what
            // the update methods test.
            if (HRStringUtils.equals(status, "A") || HRStringUtils.equals(handleStatus, "A")) {
                putMap(map, dyObj.getLong("appfiletask.id"));
                putMap(map, dyObj.getLong("intvtask.id"));
                putMap(map, dyObj.getLong("argintv.id"));
            }
            String result = dyObj.getString("intvevlrslt");
            // Result tallies cover only evaluations of the same application task as dataEntity;
            // e.g. three such rows with results A, A and a single space give A=2,
            // effectivecount=2, resultcount=3.
            if (dataEntity.getLong("appfiletask.id") == dyObj.getLong("appfiletask.id")) {
                // A single-space result means no result chosen: it adds to resultcount but not to
                // effectivecount or any result key.
                if (!HRStringUtils.equals(result, " ")) {
                    putMap(map, result);
                    putMap(map, "effectivecount");
                }
                putMap(map, "resultcount");
            }
        }
        return map;
    }

    private void putMap(Map<Object, Integer> map, Object object) {
        // Increments the counter for the key, starting at 1 when the key is absent.
        map.put(object, map.get(object) == null ? 1 : map.get(object) + 1);
    }


    /**
     * Expects the map from getAllIntvEvlStatus and assumes a task with this id exists, since the
     * first query row is used.
     */
    public void updateAppfileTaskData(Map<Object, Integer> map, DynamicObject appfileTaskDynObj) {
        long appfileTaskID = appfileTaskDynObj.getLong("id");
        DynamicObject[] queryAppfiletasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(
                "id,application,intvtime,taskstatus,intvevlstatus,intverstatus,modifytime,argintv",
                new QFilter("id", "=", appfileTaskID));
        DynamicObject queryAppfiletask = queryAppfiletasks[0];
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // With no pending evaluation counted for this task, the interviewer status becomes B and
        // the result roll-up runs. Otherwise the interviewer status becomes C and the task and
        // result statuses keep their stored values.
        if (map.get(appfileTaskID) == null) {
            queryAppfiletask.set("intverstatus", "B");
            queryAppfiletask.set("modifytime", now);
            updateAppfileTask(map, queryAppfiletask);
        } else {
            queryAppfiletask.set("intverstatus", "C");
            queryAppfiletask.set("modifytime", now);
        }
        DynamicObject[] appfileTasks = new DynamicObject[]{queryAppfiletask};
        // Both branches persist the reloaded task through the same update call.
        IntvAppfileTaskHelper.getInstance().updateAppfileTaskAndAppfile(appfileTasks);
    }

    /**
     * Sets the result status to A when every counted result of the task is A, B when every one is
     * B, otherwise C, and marks the task status C. A missing result key compares unequal. Example:
     * resultcount 3 with A=3 gives A; A=2 and B=1 give C.
     */
    private void updateAppfileTask(Map<Object, Integer> map, DynamicObject appfiletask) {
        Integer resultcount = map.get("resultcount");
        String intvevlstatus;
        if (resultcount.equals(map.get("A"))) {
            intvevlstatus = "A";
        } else if (resultcount.equals(map.get("B"))) {
            intvevlstatus = "B";
        } else {
            intvevlstatus = "C";
        }
        appfiletask.set("intvevlstatus", intvevlstatus);
        appfiletask.set("taskstatus", "C");
    }


    /**
     * 面评任务数据更新
     *
     * @param map           {@link #getAllIntvEvlStatus(DynamicObject)}
     * @param intvTaskDynObj 面试任务数据
     */
    public void updateIntvtaskData(Map<Object, Integer> map, DynamicObject intvTaskDynObj) {
        // Leaves the interview task untouched while any of its evaluations is still pending;
        // otherwise the enabled task row is reloaded and set to status B.
        if (map.get(intvTaskDynObj.get("id")) != null) {
            return;
        }
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsirm_intvtask");
        QFilter qf = new QFilter("id", "=", intvTaskDynObj.get("id")).and(enableFilter);
        String fields = String.join(",", "taskstatus", "modifytime");
        // Assumes an enabled interview task with this id exists.
        DynamicObject query = hrServiceHelper.queryOne(fields, new QFilter[]{qf});
        query.set("taskstatus", "B");
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        query.set("modifytime", now);
        hrServiceHelper.updateOne(query);
    }

    /**
     * 面试安排数据更新
     *
     * @param map     {@link #getAllIntvEvlStatus(DynamicObject)}
     * @param dynamicObject 面试安排分配任务数据
     */
    public void updateArgIntvData(Map<Object, Integer> map, DynamicObject dynamicObject) {
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsirm_argintv");
        long argID = dynamicObject.getLong("id");
        QFilter qf = new QFilter("id", "=", argID);
        String fields = String.join(",", "interviewstatus", "intvevlsts", "modifytime");
        DynamicObject query = hrServiceHelper.queryOne(fields, new QFilter[]{qf});
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // With nothing pending under the arrangement, both its interview status and its evaluation
        // status become B; otherwise only the evaluation status becomes C.
        if (map.get(argID) == null) {
            query.set("interviewstatus", "B");
            query.set("intvevlsts", "B");
            query.set("modifytime", now);
        } else {
            query.set("intvevlsts", "C");
            query.set("modifytime", now);
        }
        hrServiceHelper.updateOne(query);
    }

    /**
     * 发送消息
     *
     * @param dynamicObject 面试评价数据
     * @param argintvDynObj 面试安排数据
     * @return 消息id
     */
    public Long sendMessage(DynamicObject dynamicObject, DynamicObject argintvDynObj) {
        DynamicObject interviewerid = dynamicObject.getDynamicObject("interviewer");
        Long receiverId = interviewerid.getLong("id");

        // Returns null without sending when the current user is the interviewer, so only
        // evaluations completed by someone else notify the interviewer.
        if (UserServiceHelper.getCurrentUserId() == receiverId) {
            return null;
        }
        String title = argintvDynObj.getString("interviewtitle");
        MessageInfo message = new MessageInfo();
        message.setType("notice");
        message.setTitle(ResManager.loadKDString("面试评价状态更新", "IntvEvlHelper_1", "tsc-tsirm-business", new Object[0]));
        List<Long> receivers = new ArrayList<>();
        receivers.add(receiverId);
        message.setUserIds(receivers);
        message.setSenderName(RequestContext.get().getUserName());
        message.setSenderId(UserServiceHelper.getCurrentUserId());
        message.setTag(ResManager.loadKDString("面试评价", "IntvEvlHelper_2", "tsc-tsirm-business", new Object[0]));
        // The body is the arrangement title followed by localized text naming the current user as
        // the one who evaluated on the interviewer's behalf.
        message.setContent(title
                + ResManager.loadKDString("已由", "IntvEvlHelper_3", "tsc-tsirm-business", new Object[0])
                + RequestContext.get().getUserName()
                + ResManager.loadKDString("代评价完成。", "IntvEvlHelper_4", "tsc-tsirm-business", new Object[0]));
        // The id returned by the message center becomes the method's result.
        long result = MessageCenterServiceHelper.sendMessage(message);
        return result;
    }


    /**
     * 更新待办任务
     *
     * @param taskId        待办任务id
     * @param dataEntity    面试评价数据
     */
    public void updateIntvTodoTask(String taskId, DynamicObject dataEntity) {
        // Passes the interviewer id, the evaluation text and the interview status to
        // ArgIntvFreeFlowTask.completeTask for the given to-do id.
        Long interviewId = dataEntity.getDynamicObject("interviewer").getLong("id");
        //面试评价
        String evlCont = dataEntity.getString("interviewcontent");

        String status = dataEntity.getString("interviewstatus");
        ArgIntvFreeFlowTask.completeTask(taskId,interviewId,evlCont,status);
    }

    /**
     * 根据面试组id和投递任务id查询参与面试的面试官评价
     *
     * @param groupId
     * @param applicationId
     * @return
     */
    public List<DynamicObject> selectIntvEvaluationByGroupIdAndApplicationId(Long groupId, Long applicationId) {
        QFilter filters = new QFilter("intvgroup", "=", groupId).and("application","=",applicationId).and(enableFilter);
        String fields = String.join(",", "id", "number", "application.id", "createtime", "interviewstatus",
                "interviewevaluator", "interviewer", "interviewevaluationtime", "interviewcontent", "intvevlrslt",
                "round", "handlestatus","appfiletask","intvgroup");
        DynamicObject[] dynamicObjects = queryIntvEvl(fields, filters, null);
        // Returns an immutable empty list when nothing matches, otherwise a new ArrayList holding
        // the rows in query order.
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }

        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        if (Collections.addAll(list, dynamicObjects)) {
            return list;
        }
        return Collections.emptyList();
    }

    public DynamicObject[] queryIntvEvl(String queryfields, QFilter filters, String orderBys) {
        // A null filter becomes just the enable condition and a null field list becomes id only;
        // orderBys is passed through as given.
        filters = filters == null ? enableFilter : filters.and(enableFilter);
        queryfields = queryfields == null ? "id" : queryfields;
        return hrBaseServiceHelper.query(queryfields, filters.toArray(), orderBys);
    }

    public Object[] updateIntvevls(DynamicObject[] dynamicObjects) {
        return hrBaseServiceHelper.update(dynamicObjects);
    }

    public Object[] saveIntvevls(DynamicObject[] dynamicObjects) {
        return hrBaseServiceHelper.save(dynamicObjects);
    }

    public DynamicObject[] getIntvEvls(QFilter qFilter) {
        // Loads full evaluation objects that match both the enable condition and qFilter.
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{enableFilter, qFilter});
    }

    public DynamicObject generateEmptyDynamicObject() {
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    public DynamicObjectCollection queryOriginalCollection(Long taskId, List<String> queryColumnList) {
        // Restricted to the enabled evaluations of one interview task.
        QFilter qFilter = new QFilter("intvtask", "=", taskId).and(enableFilter);
        // Column names are joined with commas, and any Java escape sequences in them are unescaped
        // before the query runs.
        String queryColumnStr = StringEscapeUtils.unescapeJava(
                StringUtils.join(queryColumnList, ","));
        return hrBaseServiceHelper.queryOriginalCollection(queryColumnStr, qFilter.toArray());
    }

    /**
     * Static variant with no row condition except enabled, so it returns the given columns of all
     * enabled evaluations.
     */
    public static DynamicObject[] selectAllColumnList(List<String> queryColumnList) {
        String queryColumnStr = StringEscapeUtils.unescapeJava(
                StringUtils.join(queryColumnList, ","));
        return hrBaseServiceHelper.query(queryColumnStr, enableFilter.toArray());
    }
    public DynamicObject findById(Object id) {
        // No enable condition is applied here; checkIntvEvlStatusAndEnable reads enable from this
        // result itself.
        return hrBaseServiceHelper.loadSingle(id);
    }

    /**
     * 保存面评结果
     * @param dynamicObject
     * @param status
     * @param customlabeldata
     */
    public void saveIntvevlans(DynamicObject dynamicObject, String status, String customlabeldata) {
        HRBaseServiceHelper intvServiceHelper = IntvevlansHelper.getInstance().getIntvevlansServiceHelper();
        Gson gson = new Gson();
        // customlabeldata must be a JSON object holding an evalResult array. The array is
        // re-serialized and parsed as a raw List, so Gson yields each element as a LinkedTreeMap,
        // the type setValue accepts.
        Map<String,Object> evlResData = gson.fromJson(customlabeldata, Map.class);
        String evalResult = gson.toJson(evlResData.get("evalResult"));
        List<LinkedTreeMap<String, String>> evlResList = gson.fromJson(evalResult, List.class);
        DynamicObject[] dynamicObjects = IntvevlansHelper.getInstance()
                .bacthSaveIntvevlans(dynamicObject, status, evlResList);
        // Saves the built answer records through the answer entity's own service helper rather
        // than the evaluation one.
        intvServiceHelper.save(dynamicObjects);
    }

    /**
     * 设置面评结果的主要数据
     * @param intvevlansdynamicObject
     * @param intvevldynamicObject
     * @param linkedTreeMap
     */
    public void setValue(DynamicObject intvevlansdynamicObject, DynamicObject intvevldynamicObject, LinkedTreeMap<String, String> linkedTreeMap) {
        // Copies answer, comment and option from the map, and links the answer to the evaluation
        // and to the questionnaire id read from intvevlqunrID.
        intvevlansdynamicObject.set("subanswer",linkedTreeMap.get("subAnswer"));
        intvevlansdynamicObject.set("comment",linkedTreeMap.get("comment"));
        intvevlansdynamicObject.set("intvevlqunr",intvevldynamicObject.getLong("intvevlqunrID"));
        intvevlansdynamicObject.set("intvevl",intvevldynamicObject.getLong("id"));
        // inspectDimid and inspectQuid must be decimal integer strings; otherwise Long.valueOf
        // throws NumberFormatException.
        intvevlansdynamicObject.set("inspectdim", Long.valueOf(linkedTreeMap.get("inspectDimid")));
        intvevlansdynamicObject.set("inspectqu", Long.valueOf(linkedTreeMap.get("inspectQuid")));
        intvevlansdynamicObject.set("suboption",linkedTreeMap.get("suboptionId"));
    }

    /**
     * 设置面评表的主要数据
     * @param intvObj
     * @param status
     */
    public void setObjValue(DynamicObject intvObj, String status) {
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        intvObj.set("interviewevaluationtime", now);
        intvObj.set("handlestatus",status);
        DynamicObject dynamicObject = intvObj.getDynamicObject("interviewer");
        long interviewerId = dynamicObject.getLong("id");
        long userId = UserServiceHelper.getCurrentUserId();
        // The current user is always recorded as evaluator and handle status always takes the
        // given status. The interview status takes the given status only when the current user is
        // the interviewer; for anyone else it is forced to C.
        if (interviewerId == userId) {
            intvObj.set("interviewevaluator",interviewerId);
            intvObj.set("interviewstatus",status);
        } else {
            intvObj.set("interviewevaluator",userId);
            intvObj.set("interviewstatus","C");
        }
    }

    /**
     * 检查面试评价的状态和是否已修改
     * @param intvObj
     * @return
     */
    public String checkIntvEvlStatus(DynamicObject intvObj) {
        // Rereads the stored evaluation by id so the checks use saved state, not the in-memory
        // copy. Returns the first failing message, or null when every check passes.
        DynamicObject byId = getInstance().findById(intvObj.getLong("id"));
        String message = checkIntvEvlStatusAndEnable(byId);
        if (message != null) {
            return message;
        }
        long aLong = byId.getDynamicObject("argintv").getLong("id");
        // The arrangement is checked next: a missing one gets its own message, and status C or B
        // get the messages from getErrorString.
        DynamicObject dynamicObject = ArgIntvHelper.selectById(aLong, "tsirm_argintv");
        if (dynamicObject == null) {
            return ResManager.loadKDString("面试安排不存在。",
                    "IntvEvlBaseEdit_6", "tsc-tsirm-business", new Object[0]);
        }
        return getErrorString(dynamicObject.getString("interviewstatus"));
    }

    /**
     * Maps a status code to a user message: C means cancelled, B means already evaluated on
     * someone's behalf; any other value returns null, meaning no error.
     */
    public String getErrorString(String param) {
        if (HRStringUtils.equals(param, "C")) {
            return ResManager
                    .loadKDString("面试已取消，请刷新后重试。",
                            "IntvEvlBaseEdit_8", "tsc-tsirm-business", new Object[0]);
        }
        if (HRStringUtils.equals(param, "B")) {
            return ResManager
                    .loadKDString("面试已被代评，请刷新。",
                            "IntvEvlBaseEdit_9", "tsc-tsirm-business", new Object[0]);
        }
        return null;
    }

    public String checkIntvEvlStatusAndEnable(DynamicObject intvObj)  {
        String enable = intvObj.getString("enable");
        String handlestatus = intvObj.getString("handlestatus");
        // Any enable value other than 1 yields the data-modified message before the handle status
        // is looked at.
        if (!HRStringUtils.equals(enable, "1")) {
            return ResManager.loadKDString("面试信息“已被修改”，重新刷新页面再评价。",
                    "IntvEvlBaseEdit_4", "tsc-tsirm-business", new Object[0]);
        }
        return getErrorString(handlestatus);
    }
}
