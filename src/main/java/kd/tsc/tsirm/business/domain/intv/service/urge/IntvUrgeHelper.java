/*
 * Checks and sends two kinds of reminders in an interview workflow: interviewers who still owe an
 * evaluation (urgeIntvevl) and candidates who have not yet replied (urgeAppAnswer). Each entry
 * point caps the batch through checkUrgeNum and loads the applicant tasks. It then runs per-task
 * checks on status, interview time, the once-per-calendar-day urge limit and evaluation or answer
 * state, writing failures into an IntvUrgeResultEntity. Unless the failure count equals the number
 * of requested ids, it sends mail or messages and stamps urge-time fields. Those stamped fields
 * are the state shared between calls: checkUrgeDayCount reads them to block a second reminder on
 * the same day.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailCommonHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailUrgedHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvORBasicService;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.business.domain.workaddress.service.HbssAddressDetailDataHelper;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless helper; every method is static and the logger is the only field, so calls from
 * different threads share nothing here.
 */
public class IntvUrgeHelper {
    private static final Log LOG = LogFactory.getLog(IntvUrgeHelper.class);

    /**
     * 催促面试官评价
     *
     * @param appfileTaskIds 应聘者任务ID
     * @param intvtask 指定的面试任务，为空时处理应聘者任务下的全部面试任务
     */
    public static IntvUrgeResultEntity urgeIntvevl(List<Long> appfileTaskIds, DynamicObject intvtask) {
        IntvUrgeResultEntity urgRes = new IntvUrgeResultEntity();
        // Holds one entry per urged interview task, so the same applicant task id can appear
        // several times before updateUrgeTime reloads them.
        List<Long> urgeAppfileTaskIds = new ArrayList<>();
        // Ids of interview tasks that pass every check. They drive both the recipient lookup and
        // the interview-task urge-time update.
        List<Long> intvTaskIdList = Lists.newArrayListWithExpectedSize(0);
        // 检查数量
        urgRes = IntvUrgeHelper.checkUrgeNum(appfileTaskIds, 100);
        if (!urgRes.isUtgeCheckRes()) {
            return urgRes;
        }

        // 查询获取应聘者任务信息
        String properties = "application.name,intvevlstatus,taskstatus,intvgroup.intvdate,intvgroup.intvstarttime";
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(properties, appfileTaskIds);
        // 获取面试任务
        Map<Long, List<DynamicObject>> intvTaskMapList = getIntvTaskList(appfileTaskIds);
        if (null == appfileTasks || appfileTasks.length == 0 || intvTaskMapList.isEmpty()) {
            urgRes.setUtgeCheckRes(false);
            urgRes.showMessages.add("应聘者任务或者面试评价为空");
            return urgRes;
        }

        // notStart, alreadyUrge and alreadyProcess only feed the title text. errorAppFileTaskCount
        // is compared with the input size to decide total failure.
        int notStart = 0;
        int alreadyUrge = 0;
        int alreadyProcess = 0;
        int errorAppFileTaskCount = 0;
        for (DynamicObject appfileTask : appfileTasks) {
            DynamicObject application = appfileTask.getDynamicObject("application");
            String applicationName = application.getString("name");
            // 检查面试评价状态
            if (StringUtils.isNotEmpty(appfileTask.getString("intvevlstatus"))
                    || !"A".equals(appfileTask.getString("taskstatus"))) {
                alreadyProcess++;
                errorAppFileTaskCount++;
                urgRes.utgeCheckFailName.add(applicationName);
                urgRes.showMessages.add("催促失败，" + applicationName + "面试已结束。");
                continue;
            }
            // 面试尚未开始则不能催促评价
            boolean checkIntvTime = IntvUrgeHelper.checkIntvTimeEqNow(appfileTask);
            if (checkIntvTime) {
                notStart++;
                errorAppFileTaskCount++;
                urgRes.utgeCheckFailName.add(applicationName);
                urgRes.showMessages.add(applicationName + "的面试尚未开始，不可催促评价。");
                continue;
            }

            // Counts this applicant's interview tasks that fail. The applicant itself is counted
            // failed only when every one of its tasks fails.
            int errorIntvTaskCount = 0;
            // With no task given, every interview task of the applicant is checked. Otherwise only
            // the supplied task is checked, once for each applicant task in the loop.
            if (Objects.isNull(intvtask)) {
                List<DynamicObject> intvTaskList = intvTaskMapList.get(appfileTask.getLong("id"));
                // An applicant with no interview task is counted failed and named, but gets no
                // message and no counter, so it never appears in the title text.
                if (CollectionUtils.isEmpty(intvTaskList)) {
                    errorAppFileTaskCount++;
                    urgRes.utgeCheckFailName.add(applicationName);
                    continue;
                }
                List<Long> taskIdList = intvTaskList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                // 查询已处理的评价，后续排除
                Map<Long, List<DynamicObject>> taskIdMapInTv = checkEvlStatus(taskIdList);
                for (DynamicObject selIntvTask : intvTaskList) {
                    // 检查催促评价频率
                    boolean checkUrgeIntvevl = IntvUrgeHelper.checkUrgeDayCount("urgeintvevltime", selIntvTask);
                    if (!checkUrgeIntvevl) {
                        alreadyUrge++;
                        errorIntvTaskCount++;
                        // Failures here record the interviewer's name, so utgeCheckFailName can
                        // hold both applicant and interviewer names.
                        urgRes.utgeCheckFailName.add(selIntvTask.getString("interviewer.name"));
                        urgRes.showMessages.add(selIntvTask.getString("interviewer.name") + "今天已催促评价。");
                        continue;
                    }
                    //检查面试评价状态
                    if(null != taskIdMapInTv && CollectionUtils.isNotEmpty(taskIdMapInTv.get(selIntvTask.getLong("id")))){
                        alreadyProcess++;
                        errorIntvTaskCount++;
                        urgRes.utgeCheckFailName.add(selIntvTask.getString("interviewer.name"));
                        urgRes.showMessages.add(selIntvTask.getString("interviewer.name") + "已处理评价。");
                        continue;
                    }
                    // The two lists grow together, one entry each per interview task that passes.
                    intvTaskIdList.add(selIntvTask.getLong("id"));
                    urgeAppfileTaskIds.add(appfileTask.getLong("id"));
                }
                // Example: three interview tasks, two already urged today and one passing.
                // errorIntvTaskCount is 2, not 3, so the applicant is not counted failed and its
                // passing task is still urged.
                if (errorIntvTaskCount != 0 && errorIntvTaskCount == intvTaskList.size()) {
                    errorAppFileTaskCount++;
                }
            } else {
                // 检查催促评价频率
                boolean checkUrgeIntvevl = IntvUrgeHelper.checkUrgeDayCount("urgeintvevltime", intvtask);
                if (!checkUrgeIntvevl) {
                    alreadyUrge++;
                    errorAppFileTaskCount++;
                    urgRes.utgeCheckFailName.add(intvtask.getString("interviewer.name"));
                    urgRes.showMessages.add(intvtask.getString("interviewer.name") + "今天已催促评价。");
                    continue;
                }

                // Returns true while no handled evaluation exists for this task.
                boolean checkInvEvl = IntvUrgeHelper.checkEvlStatus(intvtask);
                if (!checkInvEvl) {
                    alreadyProcess++;
                    errorAppFileTaskCount++;
                    urgRes.utgeCheckFailName.add(intvtask.getString("interviewer.name"));
                    urgRes.showMessages.add(intvtask.getString("interviewer.name") + "已处理评价。");
                    continue;
                }
                intvTaskIdList.add(intvtask.getLong("id"));
                urgeAppfileTaskIds.add(appfileTask.getLong("id"));
            }
            // Reached only when no continue fired for this applicant.
            urgRes.utgeCheckSuccessName.add(applicationName);

        }

        // Compares against the requested id count, not the loaded task count. For example, 3 ids
        // with 3 failing applicants build the title and send nothing.
        if (errorAppFileTaskCount == appfileTaskIds.size()) {
            urgRes.setUtgeCheckRes(false);
            // 标题显示信息
            urgRes.setShowTitileMessage(setShowTitileMessage(notStart, alreadyUrge, alreadyProcess));
            return urgRes;
        }
        // 面试人员对象
        List<IntvUrgeIntvevlEntity> intvUrgeIntvevl = IntvUrgeHelper.getUrgeInterviewerIds(intvTaskIdList);

        // The logged duration covers mail, system messages and both urge-time updates.
        long start = System.currentTimeMillis();
        // 发送催促面试评价邮件
        IntvUrgeHelper.sendUrgeIntvevlMaile(intvUrgeIntvevl);
        // 发送催促面试评价系统消息
        IntvUrgeHelper.sendUrgeIntvevlSysMessage(intvUrgeIntvevl);
        // 更新应聘者任务催促时间
        Date date = new Date();
        // Stamps the applicant tasks. Together with the interview-task update, a second call on
        // the same day then fails checkUrgeDayCount.
        updateUrgeTime("urgeintvevltime", urgeAppfileTaskIds, date);
        // 更新面试任务
        IntvUrgeHelper.updateIntvTaskUrgeTime(intvTaskIdList, date);
        LOG.info("IntvUrgeHelper  other operate cost  " + (System.currentTimeMillis() - start));
        return urgRes;
    }

    /**
     * 检查面试评价是否已评价
     *
     * @param intvTask 面试任务
     * @return true 未评价 false 已评价
     */
    private static boolean checkEvlStatus(DynamicObject intvTask) {
        List<String> intvStatusList = new ArrayList<>();
        intvStatusList.add("B");
        intvStatusList.add("C");
        QFilter filter = new QFilter("enable", QCP.equals, "1")
                .and("handlestatus", QCP.equals, "B")
                .and("interviewstatus", QCP.in, intvStatusList)
                .and("intvtask", QCP.equals, intvTask.getLong("id"));
        return 0 == BaseHelper.count(filter.toArray(), "tsirm_intvevl");
    }

    /**
     * 查询已评价的面试评价，按面试任务ID分组
     */
    private static Map<Long, List<DynamicObject>> checkEvlStatus(List<Long> intvTaskIdList) {
        List<String> intvStatusList = new ArrayList<>();
        intvStatusList.add("B");
        intvStatusList.add("C");
        QFilter filter = new QFilter("enable", QCP.equals, "1")
                .and("handlestatus", QCP.equals, "B")
                .and("interviewstatus", QCP.in, intvStatusList)
                .and("intvtask", QCP.in, intvTaskIdList);
        List<DynamicObject> intvEvlList = TsrbsHelper.selectByFilter("id,intvtask.id", filter.toArray(), "tsirm_intvevl");
        return intvEvlList.stream().collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("intvtask.id")));
    }

    /**
     * Loads the interview tasks from tsirm_intvtasktpl by id, sets urgeintvevltime on each and
     * saves them in one batch. This is the same field name checkUrgeDayCount is given for
     * interview tasks.
     */
    public static void updateIntvTaskUrgeTime(List<Long> intvTaskIdList, Date date) {
        List<DynamicObject> intvTaskList = BaseHelper.selectByIdList(intvTaskIdList, "tsirm_intvtasktpl");
        intvTaskList.forEach(intvTask -> intvTask.set("urgeintvevltime", date));
        BaseHelper.update(intvTaskList.toArray(new DynamicObject[0]), "tsirm_intvtasktpl");
    }

    /**
     * 获取面试任务
     *
     * @param appFileTaskId 应聘者任务
     * @return 面试任务
     */
    public static List<DynamicObject> getIntvTaskList(long appFileTaskId) {
        QFilter qFilter = new QFilter("appfiletask", QCP.equals, appFileTaskId)
                .and("enable", QCP.equals, "1");
        List<DynamicObject> intvEvlList = TsrbsHelper.selectByFilter("intvtask.id,intvtask.enable,intvtask.urgeintvevltime", qFilter.toArray(), "tsirm_intvevl");
        return intvEvlList.stream()
                .map(intvEvl -> intvEvl.getDynamicObject("intvtask"))
                .filter(intvTask -> intvTask.getBoolean("enable"))
                .distinct()
                .collect(Collectors.toList());

    }

    /**
     * 按应聘者任务ID分组获取面试任务
     */
    public static Map<Long, List<DynamicObject>> getIntvTaskList(List<Long> appFileTaskIds) {
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        QFilter qFilter = new QFilter("appfiletask", QCP.in, appFileTaskIds)
                .and("enable", QCP.equals, "1");
        List<DynamicObject> intvEvlList = TsrbsHelper.selectByFilter("appfiletask.id,intvtask.id,intvtask.enable,intvtask.urgeintvevltime", qFilter.toArray(), "tsirm_intvevl");
        intvEvlList.forEach(intv -> {
            DynamicObject intvTask = intv.getDynamicObject("intvtask");
            // Evaluations without an interview task are ignored.
            if(null == intvTask){
                return;
            }
            long appFileTaskId = intv.getLong("appfiletask.id");
            List<DynamicObject> intvTaskList = result.get(appFileTaskId);
            // A list is created only on the first hit for an applicant. Example: two evaluations
            // on task 7 for the same applicant leave the list as [7], because the second one hits
            // contains and returns.
            if(CollectionUtils.isEmpty(intvTaskList)){
                intvTaskList = new ArrayList<>();
            }
            if(intvTaskList.contains(intvTask)){
                return;
            }
            intvTaskList.add(intvTask);
            result.put(appFileTaskId, intvTaskList);
        });
        return result;

    }


    /**
     * Joins the non-zero counts with commas, so notStart 2, alreadyUrge 0 and alreadyProcess 1
     * give "2人的面试尚未开始,1人面试官已处理评价". If all three are zero the result is an empty string.
     */
    private static String setShowTitileMessage(int notStart, int alreadyUrge, int alreadyProcess) {
        List<String> messageList = new ArrayList<>();
        if (0 != notStart) {
            messageList.add(String.valueOf(notStart).concat("人的面试尚未开始"));
        }
        if (0 != alreadyUrge) {
            messageList.add(String.valueOf(alreadyUrge).concat("人今天已催促过面试官评价"));
        }
        if (0 != alreadyProcess) {
            messageList.add(String.valueOf(alreadyProcess).concat("人面试官已处理评价"));
        }
        return Joiner.on(",").join(messageList);
    }


    /**
     * 发送催促面试评价邮件
     *
     * @param intvUrgeIntvevls
     */
    public static void sendUrgeIntvevlMaile(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls) {
        IntvMailUrgedHelper.getInstance().processInterviewEval(intvUrgeIntvevls);
    }

    /**
     * 催促面试评价系统消息
     *
     * @param intvUrgeIntvevls
     */
    public static void sendUrgeIntvevlSysMessage(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls) {
        String tag = ResManager.loadKDString("面试评价催促", "IntvAnswerEdit_4", "tsc-tsrbs-formplugin", new Object[0]);
        List<IntvUrgeIntvevlEntity> convertMessageObjs = convertMessageObj(intvUrgeIntvevls);
        for (IntvUrgeIntvevlEntity intvUrgeIntvevl : convertMessageObjs) {
            // The applicant names are placed into the text with String.format before the resource
            // lookup.
            String content = ResManager.loadKDString(String.format("您的%s面试尚未评价，请关注任务列表，及时处理", intvUrgeIntvevl.getAppfileName()), "IntvAnswerEdit_5", "tsc-tsrbs-formplugin", new Object[0]);
            IntvMailCommonHelper.getInstance().sendMessage(Lists.newArrayList(intvUrgeIntvevl.getInterViewerId()), tag, content);
        }
    }

    /**
     * 按面试官去重，合并同一面试官的应聘者姓名
     *
     * @param intvUrgeIntvevls
     */
    public static List<IntvUrgeIntvevlEntity> convertMessageObj(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls) {
        List<IntvUrgeIntvevlEntity> convertMessageObjs = new ArrayList<IntvUrgeIntvevlEntity>(10);
        for (IntvUrgeIntvevlEntity intvUrgeIntvevl : intvUrgeIntvevls) {
            Long interViewerId = intvUrgeIntvevl.getInterViewerId();
            // 检查是否已存在
            boolean checkConvertMessageObjHaveOrNot = IntvUrgeHelper.checkConvertMessageObjHaveOrNot(interViewerId,
                    convertMessageObjs);
            // 合并几条消息
            convertMessageObjs = IntvUrgeHelper.convertMessageObjs(checkConvertMessageObjHaveOrNot, intvUrgeIntvevl,
                    convertMessageObjs);
        }

        return convertMessageObjs;
    }

    /**
     * 检查面试官是否已存在
     *
     * @param interViewerId
     * @param convertMessageObjs
     */
    public static boolean checkConvertMessageObjHaveOrNot(Long interViewerId,
                                                          List<IntvUrgeIntvevlEntity> convertMessageObjs) {
        boolean res = false;
        for (IntvUrgeIntvevlEntity convertMessageObj : convertMessageObjs) {
            if (convertMessageObj.getInterViewerId().equals(interViewerId)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * 面试官已存在时合并应聘者姓名，否则加入列表
     *
     * @param haveOrNot
     * @param intvUrgeIntvevl
     * @param convertMessageObjs
     */
    public static List<IntvUrgeIntvevlEntity> convertMessageObjs(boolean haveOrNot, IntvUrgeIntvevlEntity intvUrgeIntvevl,
                                                                 List<IntvUrgeIntvevlEntity> convertMessageObjs) {
        if (haveOrNot) {
            for (IntvUrgeIntvevlEntity convertMessageObj : convertMessageObjs) {
                if (convertMessageObj.getInterViewerId().equals(intvUrgeIntvevl.getInterViewerId())) {
                    String appfileName = convertMessageObj.getAppfileName() + "," + intvUrgeIntvevl.getAppfileName();
                    convertMessageObj.setAppfileName(appfileName);
                }
            }
        } else {
            convertMessageObjs.add(intvUrgeIntvevl);
        }
        return convertMessageObjs;
    }

    /**
     * 收集催促面试官对象
     *
     * @param appfileTask
     * @param intvTask 传入时只取该面试任务下的面试评价
     */
    public static List<IntvUrgeIntvevlEntity> getUrgeInterviewerIds(DynamicObject appfileTask, DynamicObject intvTask) {
        List<IntvUrgeIntvevlEntity> intvUrgeIntvevls = new ArrayList<IntvUrgeIntvevlEntity>();
        DynamicObject application = appfileTask.getDynamicObject("application");
        Long applicationId = application.getLong("id");
        DynamicObject group = appfileTask.getDynamicObject("intvgroup");
        Long groupId = group.getLong("id");
        DynamicObject argIntv = appfileTask.getDynamicObject("argintv");
        Long argIntvId = argIntv.getLong("id");
        // 创建过滤条件
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter filters = new QFilter("intvgroup", "=", groupId).and("application", "=", applicationId)
                .and(enableFilter).and("handlestatus", "=", "A");

        // When a task is given, evaluations are narrowed to that interview task.
        if(Objects.nonNull(intvTask)) {
            filters.and("intvtask","=",intvTask.getLong("id"));
        }

        final String fields = String.join(",", "application", "interviewstatus", "handlestatus", "interviewer");
        DynamicObject[] intvevlInfos = IntvEvlHelper.getInstance().queryIntvEvl(fields, filters,
                "interviewevaluationtime ASC");
        if (intvevlInfos.length > 0) {
            for (int i = 0; i < intvevlInfos.length; i++) {
                IntvUrgeIntvevlEntity intvUrgeIntvevl = new IntvUrgeIntvevlEntity();
                intvUrgeIntvevl.setAppfileTaskId(appfileTask.getLong("id"));
                intvUrgeIntvevl.setAppfileId(applicationId);
                // 应聘者姓名
                intvUrgeIntvevl.setAppfileName(application.getString("name"));
                intvUrgeIntvevl.setInterViewerId(intvevlInfos[i].getDynamicObject("interviewer").getLong("id"));
                intvUrgeIntvevl.setIntvevlId(intvevlInfos[i].getLong("id"));
                intvUrgeIntvevl.setArgIntvId(argIntvId);
                intvUrgeIntvevl.setGroupId(groupId);
                intvUrgeIntvevls.add(intvUrgeIntvevl);
            }
        }
        return intvUrgeIntvevls;
    }

    /**
     * Batch variant used by urgeIntvevl. Each pending evaluation under the given tasks yields one
     * entity, and argintv and group ids are read from the evaluation itself rather than from an
     * applicant task.
     */
    public static List<IntvUrgeIntvevlEntity> getUrgeInterviewerIds(List<Long> intvTaskIdList) {
        List<IntvUrgeIntvevlEntity> intvUrgeIntvevls = new ArrayList<IntvUrgeIntvevlEntity>();
        QFilter filter = new QFilter("enable", "=", "1")
                .and("handlestatus", "=", "A")
                .and("intvtask", "in", intvTaskIdList);
        String fields = "appfiletask.id,application.id,application.name,interviewer.id,id,argintv.id,intvgroup.id";
        List<DynamicObject> intvEvlList = BaseHelper.selectByFilter(fields, filter.toArray(), "tsirm_intvevl");
        // No matching evaluation gives an empty list, which the send methods then receive.
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(intvEvlList)) {
            intvEvlList.forEach(intvEvl -> {
                IntvUrgeIntvevlEntity intvUrgeIntvevl = new IntvUrgeIntvevlEntity();
                intvUrgeIntvevl.setAppfileTaskId(intvEvl.getLong("appfiletask.id"));
                intvUrgeIntvevl.setAppfileId(intvEvl.getLong("application.id"));
                // 应聘者姓名
                intvUrgeIntvevl.setAppfileName(intvEvl.getString("application.name"));
                intvUrgeIntvevl.setInterViewerId(intvEvl.getDynamicObject("interviewer").getLong("id"));
                intvUrgeIntvevl.setIntvevlId(intvEvl.getLong("id"));
                intvUrgeIntvevl.setArgIntvId(intvEvl.getLong("argintv.id"));
                intvUrgeIntvevl.setGroupId(intvEvl.getLong("intvgroup.id"));
                intvUrgeIntvevls.add(intvUrgeIntvevl);

            });
        }
        return intvUrgeIntvevls;
    }

    /**
     * 催促候选人答复
     *
     * @param appfileTaskIds
     */
    public static IntvUrgeResultEntity urgeAppAnswer(List<Long> appfileTaskIds) {
        IntvUrgeResultEntity urgRes = new IntvUrgeResultEntity();
        List<IntvUrgeAppAnswerEntity> intvUrgeAppAnswers = new ArrayList<IntvUrgeAppAnswerEntity>();// 通知候选人对象集合
        List<Long> urgeAppfileTaskIds = new ArrayList<Long>();
        // 检查数量
        urgRes = IntvUrgeHelper.checkUrgeNum(appfileTaskIds, 100);
        if (!urgRes.isUtgeCheckRes()) {
            return urgRes;
        }

        // 查询获取应聘者任务信息
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(appfileTaskIds);
        // 查询获取应聘者岗位信息
        DynamicObject[] appfilePoitions = getAppfilePostions(appfileTasks);
        // 操作记录
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        int endIntv = 0;
        int alreadyApply = 0;
        int notProcessing = 0;
        int alreadyUrge = 0;
        for (int i = 0; i < appfileTasks.length; i++) {
            DynamicObject appfileTask = appfileTasks[i];
            DynamicObject application = appfileTask.getDynamicObject("application");
            String applicationName = application.getString("name");
            // 面试已开始则不能催促候选人答复
            boolean checkIntvTime = IntvUrgeHelper.checkIntvTimeEqNow(appfileTask);
            if (!checkIntvTime) {
                endIntv++;
                urgRes.utgeCheckFailName.add(applicationName);
                urgRes.showMessages.add(applicationName + "的面试已结束，不可催促。");
                continue;
            }
            // 检查候选人是否答复
            boolean checkAppAnwser = IntvUrgeHelper.checkAppAnswerState(appfileTask);
            if (!checkAppAnwser) {
                alreadyApply++;
                urgRes.utgeCheckFailName.add(applicationName);
                urgRes.showMessages.add(applicationName + "已答复。");
                continue;
            }
            // 检查面试任务状态
            boolean checkAppTaskState = IntvUrgeHelper.checkAppTaskState(appfileTask);
            if (!checkAppTaskState) {
                notProcessing++;
                urgRes.utgeCheckFailName.add(applicationName);
                urgRes.showMessages.add(applicationName + "面试进度不在进行中。");
                continue;
            }
            // 检查催促频率
            boolean checkUrgeAnswer = IntvUrgeHelper.checkUrgeDayCount("urgeanswertime", appfileTask);
            if (!checkUrgeAnswer) {
                alreadyUrge++;
                urgRes.utgeCheckFailName.add(applicationName);
                urgRes.showMessages.add(applicationName + "今天已催促答复。");
                continue;
            }
            urgRes.utgeCheckSuccessName.add(applicationName);
            // Building the entity can load the arrangement record and the arranger's user info for
            // each candidate.
            intvUrgeAppAnswers.add(getIntvUrgeAppAnswerObj(appfileTask, appfilePoitions));

            urgeAppfileTaskIds.add(appfileTask.getLong("id"));

            // 构造OpRecord
            modelList.add(IntvOpRecordService.getInstance().getHastenReplyOM(application,appfileTask.getDynamicObject("argintv").getString("interviewtitle")));
        }

        // Every failure adds exactly one applicant name, so 5 ids with 5 failures produce only the
        // title text and nothing is sent.
        if (urgRes.utgeCheckFailName.size() == appfileTaskIds.size()) {
            urgRes.setUtgeCheckRes(false);
            // 标题显示信息
            urgRes.setShowTitileMessage(setShowTitileMessage(endIntv, alreadyApply, notProcessing, alreadyUrge));
            return urgRes;
        }
        // 发送邮件
        IntvUrgeHelper.sendUrgeAppAnswerMaile(intvUrgeAppAnswers);

        // 更新最后催促时间
        Date date = new Date();
        IntvUrgeHelper.updateUrgeTime("urgeanswertime", urgeAppfileTaskIds, date);
        // 更新操作记录
        IntvORBasicService.getInstance().sendStdRsmOpRecord(modelList);
        return urgRes;
    }

    /**
     * The order is endIntv, alreadyApply, notProcessing, alreadyUrge, and zeros are skipped. For
     * example, (1,0,0,2) gives "1人面试已结束,2人今天已催促答复".
     */
    private static String setShowTitileMessage(int endIntv, int alreadyApply, int notProcessing, int alreadyUrge) {
        List<String> messageList = new ArrayList<>();
        if (0 != endIntv) {
            messageList.add(String.valueOf(endIntv).concat("人面试已结束"));
        }
        if (0 != alreadyApply) {
            messageList.add(String.valueOf(alreadyApply).concat("人已答复"));
        }
        if (0 != notProcessing) {
            messageList.add(String.valueOf(notProcessing).concat("人面试进度不在进行中"));
        }
        if (0 != alreadyUrge) {
            messageList.add(String.valueOf(alreadyUrge).concat("人今天已催促答复"));
        }
        return Joiner.on(",").join(messageList);
    }

    /**
     * 批量获取岗位
     *
     * @param appfileTasks
     */
    public static DynamicObject[] getAppfilePostions(DynamicObject[] appfileTasks) {
        DynamicObject[] appfilePostions = null;
        List<Long> positionIds = new ArrayList(appfileTasks.length);
        for (int i = 0; i < appfileTasks.length; i++) {
            Long positionId = appfileTasks[i].getDynamicObject("application").getDynamicObject("position")
                    .getLong("id");
            positionIds.add(positionId);
        }
        appfilePostions = IntvAppfileTaskHelper.getInstance().getPositions(positionIds);
        return appfilePostions;
    }

    /**
     * 发送催促候选人答复邮件
     *
     * @param intvUrgeAppAnswers
     */
    public static void sendUrgeAppAnswerMaile(List<IntvUrgeAppAnswerEntity> intvUrgeAppAnswers) {
        IntvMailUrgedHelper.getInstance().processCandidateReply(intvUrgeAppAnswers);
    }

    /**
     * 更新应聘者任务中最后一次催促日期
     *
     * @param upField 催促时间字段
     * @param urgeAppfileTaskIds
     * @param date
     */
    public static void updateUrgeTime(String upField, List<Long> urgeAppfileTaskIds, Date date) {
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(urgeAppfileTaskIds);
        for (int i = 0; i < appfileTasks.length; i++) {
            appfileTasks[i].set(upField, date);
        }
        IntvAppfileTaskHelper.getInstance().updateTasks(appfileTasks);
    }

    /**
     * 获取送信内容参数
     *
     * @param appfileTask
     * @param appfilePositions
     */
    public static IntvUrgeAppAnswerEntity getIntvUrgeAppAnswerObj(DynamicObject appfileTask, DynamicObject[] appfilePositions) {
        IntvUrgeAppAnswerEntity intvUrgeAppAnswer = new IntvUrgeAppAnswerEntity();

        DynamicObject application = appfileTask.getDynamicObject("application");
        DynamicObject group = appfileTask.getDynamicObject("intvgroup");
        DynamicObject argIntv = appfileTask.getDynamicObject("argintv");
        DynamicObject appPosition = null;
        Long intvMethod = 0L;
        Long interviewArrangerId = 0L;
        String interviewArrangerName = "";
        String interviewArrangerContact = "";
        String interViewLocation = "";
        Long applicationId = 0L;
        String applicationName = "";
        String positionName = "";
        String intvTime = ""; // 组轮次处获取得面试日期
        String applicationPhone = "";
        String applicationEmail = "";
        String companyName = "";

        DynamicObject argintvDb = null; //申请单
        // The full arrangement record is loaded because the round entries are read below. The
        // arranger must be set and must have a "phone" entry in the user info, or toString fails.
        if (null != argIntv) {
            argintvDb = ArgIntvHelper.getInstance().getIntvDataEntiry(argIntv.getLong("id"));
            interviewArrangerId = argIntv.getDynamicObject("interviewarranger").getLong("id");
            // 面试安排人姓名
            interviewArrangerName = argIntv.getDynamicObject("interviewarranger").getString("name");
            interviewArrangerContact = UserServiceHelper.getUserInfoByID(interviewArrangerId).get("phone").toString();
        }
        if (group != null) {
            // 组轮次值中获取得面试日期、面试地点信息
            intvTime = IntvDateUtil.getIntvDate(group.getDate("intvdate")) + " "
                    + IntvDateUtil.formatTime(group.getLong("intvstarttime"), "HH:mm");
            DynamicObject addressDetail = group.getDynamicObject("addressdetail");
            if(!Objects.isNull(addressDetail)){
                // If any of the three address parts is not loaded, the full address record is
                // fetched by id so the .name paths resolve.
                if(!addressDetail.containsProperty("country") || !addressDetail.containsProperty("city") || !addressDetail.containsProperty("detailaddr")){
                    addressDetail = HbssAddressDetailDataHelper.getInstance().loadSingle(addressDetail.getLong("id"));
                }
                String country = addressDetail.getString("country.name");
                String city = addressDetail.getString("city.name");
                String detailaddr = addressDetail.getString("detailaddr.name");
                String room = group.getString("interviewroom");
                // Country, city, detail address and room are concatenated, each passed through
                // IntvVariableInfoHelper.handel.
                interViewLocation = IntvVariableInfoHelper.handel(country) + IntvVariableInfoHelper.handel(city) + IntvVariableInfoHelper.handel(detailaddr) + IntvVariableInfoHelper.handel(room);
            }

            if (null != argintvDb) {
                // Only the first round entry is read, so the arrangement must have at least one
                // entry with an interview method.
                intvMethod = argintvDb.getDynamicObjectCollection("tsirm_intvroundentry")
                        .get(0)
                        .getDynamicObject("interviewmethod")
                        .getLong("id");


                DynamicObject interviewMethod = argintvDb.getDynamicObjectCollection("tsirm_intvroundentry")
                        .get(0)
                        .getDynamicObject("interviewmethod");
                long id = interviewMethod.getLong("id");
                // 该面试方式下面试地点取候选人视频地址
                if(id == 1040L){
                    interViewLocation = group.getString("candatevedioaddress");
                }

            }

        }
        if (application != null) {
            applicationId = application.getLong("id");
            // 应聘者姓名
            applicationName = application.getString("name");
            appPosition = application.getDynamicObject("position");
            // 应聘者联系方式、邮箱
            applicationPhone = application.getString("phone");
            applicationEmail = application.getString("email");
        }

        if (appPosition != null) {
            // 应聘岗位名称
            positionName = appPosition.getString("name");
            companyName = getCompanyName(appPosition.getLong("id"), appfilePositions);
        }

        // The applicant task id is stored as text, while the other ids are Longs.
        intvUrgeAppAnswer.setAppfileTaskId(appfileTask.getString("id"));
        // 应聘者ID
        intvUrgeAppAnswer.setAppfileId(applicationId);
        // 应聘者姓名
        intvUrgeAppAnswer.setAppfileName(applicationName);
        // 应聘者联系方式
        intvUrgeAppAnswer.setAppfilePhone(applicationPhone);
        // 应聘者邮箱
        intvUrgeAppAnswer.setAppfileEmail(applicationEmail);
        intvUrgeAppAnswer.setCompanyName(companyName);
        // 应聘岗位名称
        intvUrgeAppAnswer.setPositionName(positionName);
        // 面试时间
        intvUrgeAppAnswer.setIntvTime(intvTime);
        // 面试方式
        intvUrgeAppAnswer.setIntvMethod(intvMethod);
        // 面试地点
        intvUrgeAppAnswer.setIntvLocation(interViewLocation);
        // 面试安排人ID
        intvUrgeAppAnswer.setInterviewArrangerId(interviewArrangerId);
        // 面试安排人姓名
        intvUrgeAppAnswer.setInterviewArrangerName(interviewArrangerName);
        // 面试安排人联系方式
        intvUrgeAppAnswer.setInterviewArrangerContact(interviewArrangerContact);
        return intvUrgeAppAnswer;
    }

    /**
     * 通过岗位获取公司名称
     *
     * @param positionId
     * @param appfilePosition
     */
    public static String getCompanyName(Long positionId, DynamicObject[] appfilePosition) {
        String companyName = "";
        for (int i = 0; i < appfilePosition.length; i++) {
            if (appfilePosition[i].getLong("id") == positionId.longValue()
                    && appfilePosition[i].getDynamicObject("adminorg") != null) {
                Long adminOrgId = appfilePosition[i].getDynamicObject("adminorg").getLong("id");
                companyName = IntvMailCommonHelper.getCompanyName(adminOrgId);
            }
        }
        return companyName;
    }

    /**
     * 检查催促频率是否超过1次1天
     *
     * @param checkField 催促时间字段
     * @param appfileTask
     * @return true 今天未催促
     */
    public static boolean checkUrgeDayCount(String checkField, DynamicObject appfileTask) {
        boolean res = false;
        Date urgeAnswerTime = appfileTask.getDate(checkField);
        if (urgeAnswerTime == null) {
            return true;
        }

        // 转换成日期进行对比时间
        String urgeAnswerTimes = IntvDateUtil.getIntvDate(urgeAnswerTime);
        String dateNow = IntvDateUtil.getIntvDate(new Date());
        if (!dateNow.equals(urgeAnswerTimes)) {
            res = true;
        }
        return res;
    }

    /**
     * 检查面试是否尚未开始
     *
     * @param appfileTask
     * @return true 面试开始时间不早于当前时间；无面试组时为 false
     */
    public static boolean checkIntvTimeEqNow(DynamicObject appfileTask) {
        boolean res = false;
        DynamicObject group = appfileTask.getDynamicObject("intvgroup");
        if (group != null) {
            Date intvStartTime = group.getDate("intvdate");
            Long intvStartTimeLong = group.getLong("intvstarttime");
            boolean checktime = IntvDateUtil.intvTimeIsBeforeNow(intvStartTime, intvStartTimeLong);
            if (checktime) {
                res = false;
            } else {
                res = true;
            }
        }

        return res;
    }

    /**
     * 检查候选人是否尚未答复
     *
     * @param appfileTask
     */
    public static boolean checkAppAnswerState(DynamicObject appfileTask) {
        boolean res = false;
        if ("A".equals(appfileTask.getString("applicationanswer"))) {
            res = true;
        }
        return res;
    }

    /**
     * 检查面试进度是否在进行中
     *
     * @param appfileTask
     */
    public static boolean checkAppTaskState(DynamicObject appfileTask) {
        boolean res = false;
        if ("A".equals(appfileTask.getString("taskstatus"))) {
            res = true;
        }
        return res;
    }

    /**
     * 检查数量不超过 count
     *
     * @param appfiletaskIds
     * @param count
     */
    public static IntvUrgeResultEntity checkUrgeNum(List<Long> appfiletaskIds, int count) {
        IntvUrgeResultEntity urgRes = new IntvUrgeResultEntity();
        if (appfiletaskIds.size() > count) {
            urgRes.setUtgeCheckRes(false);
            urgRes.showMessages.add("条数不能大于100");
        }
        return urgRes;
    }

}
