/*
 * Builds operation-record messages for resume-filter tasks and for their feedback, and sends them
 * through OprecordMQ. Both public methods return at once and do their work on a fixed thread pool.
 * Each reloads the tasks by id, maps their candidates, fills an OprecordMessageModel per task with
 * the current user as operator, and turns its properties into a parameter map from which
 * OpRecordTextParser renders the record text. The whole batch is then sent in one call, and
 * failures inside the try blocks are logged rather than thrown to the caller.
 */
package kd.tsc.tsirm.business.domain.operate.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsrbs.business.domain.oprecord.service.OpRecordTextParser;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.apache.commons.beanutils.BeanUtils;

/**
 * @Description 推荐筛选的操作记录消息
 */
public class AppfileOpRecordService {
    private static final Log LOGGER = LogFactory.getLog(AppfileOpRecordService.class);
    
    /**
     * Lazy singleton: the nested holder class creates the instance on the first call, so the pool
     * below is created only once.
     */
    public static AppfileOpRecordService getInstance() {return AppfileOpRecordService.Instance.INSTANCE;}
    
    private static class Instance {
        @SuppressWarnings({"all"})
        private static AppfileOpRecordService INSTANCE = new AppfileOpRecordService();
    }

    /**
     * The pool size is twice the processor count plus one; for example, 8 processors give 17
     * threads.
     */
    private int MAX_THREADS = (Runtime.getRuntime().availableProcessors() * 2) + 1;
    @SuppressWarnings("all")
    private ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool((this.getClass().getName() + "_threadPool"), MAX_THREADS);
    
    private OpRecordTextParser parser = OpRecordTextParser.getInstance();
    
    public void addResumeFilter(DynamicObject[] resumeFilterTasks, List<Long> presenteeIdList) {
        List<OprecordMessageModel> modelList = new ArrayList<>();
        // The caller gets no result or error back; the messages are sent later on a pool thread.
        THREAD_POOL.execute(() -> {
            try {
                DynamicObject[] taskList = searchTaskByIds(resumeFilterTasks);
                Map<Long, DynamicObject> candidateMap = ResumeFilterHelper.getInstance().getCandidateMap(taskList);
                Set<Long> appfileSet = new HashSet<>();
                for (DynamicObject resumeFilterTask : taskList) {
                    DynamicObject appfile = resumeFilterTask.getDynamicObject("appfile");
                    Long appfileId = appfile.getLong("id");
                    //同一应聘档案只记录一次
                    if (!appfileSet.contains(appfileId)){
                        appfileSet.add(appfileId);
                        DynamicObject candidate = candidateMap.get(resumeFilterTask.getLong("candidate"));
                        String candidateName = candidate.getString("fullname");
                        OprecordMessageModel message = genAppFileDataForMsg("招聘专员", OpDefEnum.TSIRM_RESUME_FILTER, appfileId, candidateName);
                        @SuppressWarnings("unchecked")
                        Map<String,String> param = BeanUtils.describe(message);
                        //读取被推荐人姓名
                        List<Map<String, Object>> users = UserServiceHelper.get(presenteeIdList, new String[]{"name"}, new String[]{"seq"});
                        // Each user's name is a localized value whose default item is taken, and
                        // the names are joined with a full-width comma, so names A and B become
                        // "A，B".
                        List<String> userNames = users.stream().map(un -> ((OrmLocaleValue)un.get("name")).getDefaultItem()).collect(Collectors.toList());
                        final String nameText = String.join("，", userNames);
                        param.put("presentee",nameText);
                        // The position name is read through the application file's position
                        // reference.
                        param.put("positionname", appfile.getString("position.name"));
                        String oprText = parser.parseOprText(param,OpDefEnum.TSIRM_RESUME_FILTER);
                        message.setOprtext(oprText);
                        modelList.add(message);
                    }
                }
                // A single list for the whole batch is sent after the loop, so if any step throws,
                // nothing is sent for that batch.
                OprecordMQ.sendOpRecordChangeMessage(modelList);
            } catch (Exception e) {
                LOGGER.error("添加推荐筛选的操作记录失败", e);
            }
        });
    }
    
    /* 查询实体数据 */
    private DynamicObject[] searchTaskByIds(DynamicObject[] resumeFilterTasks) {
        // Only the ids of the passed tasks are used; the tasks are reloaded with the candidate,
        // id, filterhandlepeople and appfile fields that the message builders read.
        List<Long> resumeFilterIdList = Arrays.stream(resumeFilterTasks).map(rf -> rf.getLong("id")).collect(Collectors.toList());
        DynamicObject[] taskList = ResumeFilterHelper.queryResumeFilterTasks(
                resumeFilterIdList, "candidate", "id", "filterhandlepeople", "appfile");
        return taskList;
    }
    
    /**
     * Fills the common message fields: business entry tsirm_appfilemdl, the given role as operator
     * role, the current user's id and name from RequestContext, the application file as the
     * business object with the candidate's name, the current time and the operation code.
     */
    private OprecordMessageModel genAppFileDataForMsg(String roleName, OpDefEnum opDefEnum, Long bizObjId, String bizObjName) {
        OprecordMessageModel message = new OprecordMessageModel();
        message.setBizentry("tsirm_appfilemdl");
        message.setOperatorrole(roleName);
        message.setOperator(RequestContext.get().getCurrUserId());
        message.setOperatorname(RequestContext.get().getUserName());
        message.setBizobj(bizObjId);
        message.setBizobjrole("候选人");
        message.setBizobjname(bizObjName);
        message.setOptime(new Date());
        message.setOpnumber(opDefEnum.getCode());
        return message;
    }

    public void addResumeFilterFeedback(List<DynamicObject> resumeFilterList) {
        THREAD_POOL.execute(() -> {
            List<OprecordMessageModel> modelList = new ArrayList<>();
            // The list is turned into an array so the same id lookup used by addResumeFilter can
            // be reused.
            DynamicObject[] taskList = searchTaskByIds(resumeFilterList.toArray(new DynamicObject[resumeFilterList.size()]));
            Map<Long, DynamicObject> candidateMap = ResumeFilterHelper.getInstance().getCandidateMap(taskList);
            try {
                // There is no de-duplication here: each task yields its own message, even when
                // several tasks share an application file.
                for (DynamicObject resumeFilterTask : taskList) {
                    DynamicObject appfile = resumeFilterTask.getDynamicObject("appfile");
                    Long appfileId = appfile.getLong("id");
                    DynamicObject candidate = candidateMap.get(resumeFilterTask.getLong("candidate"));
                    String candidateName = candidate.getString("fullname");
                    OprecordMessageModel message = genAppFileDataForMsg("面试官", OpDefEnum.TSIRM_RESUME_FILTER_FEEDBACK, appfileId, candidateName);
                    @SuppressWarnings("unchecked")
                    Map<String,String> param = BeanUtils.describe(message);
                    // The opnumber parameter, which describe filled from the message's code, is
                    // replaced with the enum's name before the text is rendered.
                    param.put("opnumber",OpDefEnum.TSIRM_RESUME_FILTER_FEEDBACK.getName());
                    param.put("positionname", appfile.getString("position.name"));
                    String oprText = parser.parseOprText(param,OpDefEnum.TSIRM_RESUME_FILTER_FEEDBACK);
                    message.setOprtext(oprText);
                    modelList.add(message);
                }
                OprecordMQ.sendOpRecordChangeMessage(modelList);
            } catch (Exception e) {
                LOGGER.error("添加筛选反馈的操作记录失败", e);
            }
        });
    }

}
