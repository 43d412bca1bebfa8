/*
 * Compares the groups of a shortlisted interview's first round as stored against the groups
 * submitted in an edit. For each group it sorts interviewers into unchanged, added and deleted,
 * and flags changes to time or address. getIntvChange loads the stored groups and matches each to
 * a new group by id. It hands the group's old tasks, evaluations and application tasks to
 * getGroupChange, which builds one result entity per matched group. The other static methods read
 * those results to pick tasks and evaluations to disable, reset application tasks, or trim
 * unchanged interviewers from a copied group. The strings "NoChange", "Add" and "Delete" on each
 * task and evaluation entry link the comparison step to those selection steps.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvupdate;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailCommonHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 入围面试编辑保存比较分组变化
 */
public class ArgIntvUpdateHelper {

    /**
     * The constructor is private because every member is static and the class holds no
     * per-instance state.
     */
    private ArgIntvUpdateHelper() {
    }

    private static final Log logger = LogFactory.getLog(ArgIntvUpdateHelper.class);

    /**
     * Used only as the starting capacity of the working lists; it puts no limit on how many
     * elements they hold.
     */
    private static final int MAPCOUNT = 10;


    /**
     * 入围面试编辑保存比较分组变化
     * @param argIntvUpParamm 比较参数
     * @return 分组比较结果集合
     */
    public static List<ArgIntvUpdateResultEntity> getIntvChange(ArgIntvUpdateParamEntity argIntvUpParamm) {
        // The list stays empty when the parameter is null, the interview has no stored round, or
        // no stored group id appears among the new groups.
        ArrayList<ArgIntvUpdateResultEntity> resIntvTasks = new ArrayList<>(MAPCOUNT);
        if( argIntvUpParamm != null) {
            //原有分组
            DynamicObjectCollection groupsOld = getGroupsByIntvId(argIntvUpParamm.getArgIntvId());
            //得到新有分组数据
            DynamicObjectCollection groupsNew = argIntvUpParamm.getRoundsNew().get(0).getDynamicObjectCollection("tsirm_intvgroupentry");


            // getGroupsByIntvId returns null when the interview has no round, so nothing is
            // compared. The loop runs over stored groups only, so a group that exists only in the
            // new data never yields a result.
            if(groupsOld != null && !groupsOld.isEmpty()) {
                for(DynamicObject dynamicObject : groupsOld) {
                    Long oldGroupId = dynamicObject.getLong("id");
                    //判断新的分组数据中是否存在和老的id一样的分组，存在则比较分组变化

                    DynamicObject newGroupDO = getNewGroupDO(oldGroupId, groupsNew);
                    // Tasks and evaluations are sliced for every stored group, including one that
                    // the check below then skips.
                    List<DynamicObject> groupTasks = getGroupTasks(oldGroupId, argIntvUpParamm.getIntvTasksOld());
                    List<DynamicObject> groupIntvs = groupIntvs(oldGroupId, argIntvUpParamm.getIntvelsOld());
                    DynamicObjectCollection roundsNew =  argIntvUpParamm.getRoundsNew();

                    // A stored group whose id is missing from the new first round is skipped, so
                    // its tasks and evaluations appear in no result and no later selection method
                    // touches them.
                    if(Objects.isNull(newGroupDO) || roundsNew == null || roundsNew.isEmpty()){
                            //新分组中不存在该分组时跳过
                            continue;
                    }

                    // Only the first new round is passed, which matches getGroupsByIntvId reading
                    // only the first stored round.
                    ArgIntvUpdateResultEntity groupChanges = getGroupChange(dynamicObject, newGroupDO,
                            groupTasks, groupIntvs, roundsNew.get(0), argIntvUpParamm.getAppfileTaskDOs());
                    resIntvTasks.add(groupChanges);
                }
            }
        }

        return resIntvTasks;
        
    }

    /**
     * 通过比较结果获取无变化的面试官id集合，并从复制分组Copy中删除无修改的面试官并返回
     * @param groupCopy 复制分组DO
     * @param argChangeRes 分组比较结果集合
     * @return 复制分组DO
     */
    public static DynamicObject removeGroupNoChangeInterViewer(DynamicObject groupCopy, List<ArgIntvUpdateResultEntity> argChangeRes) {
        // The copy's id must equal a compared group's id. Otherwise noChangeIntverIds stays empty
        // and the copy comes back unchanged.
        Long groupCopyId = groupCopy.getLong("id");
        DynamicObjectCollection interViewers = groupCopy.getDynamicObjectCollection("intver");
        List<Long> noChangeIntverIds = new ArrayList<>();
        
        // If several results carry this id, the last one without a time or address change decides
        // the list.
        for(ArgIntvUpdateResultEntity argChangeRe : argChangeRes) {
            if(argChangeRe.getGroupId().equals(groupCopyId)) {
                //没有修改或者时间变化后的面试官
                if(!checkGroupTimeOrAddressChange(argChangeRe)) {
                    noChangeIntverIds = argChangeRe.getInterViewerIdNoChange();
                }
            }
        }
        
        //获取新的分组集合 该集合中删除无修改的面试官
        DynamicObjectCollection deleteInterViewers =new DynamicObjectCollection();

        // Matching reads the raw fbasedataid_id of each row. Example: intver ids [1,2,3] and
        // unchanged ids [2,3] leave only 1 in the copy.
        for(DynamicObject interViewer : interViewers) {
            if(noChangeIntverIds.contains(interViewer.getLong("fbasedataid_id"))) {
                deleteInterViewers.add(interViewer);
            }
        }

        // The removal acts on the collection held by groupCopy itself, so the object passed in is
        // changed and returned, not a new one.
        groupCopy.getDynamicObjectCollection("intver").removeAll(deleteInterViewers);

        return groupCopy;
    }

    /**
     * 主要是为了得到要把哪些对应的面试官和候选人的面试任务记录删除
     * @param argChangeRes  分组比较结果集合
     * @return  面试记录集合
     */
    public static DynamicObject[] getDeleteIntvTask(List<ArgIntvUpdateResultEntity> argChangeRes) {
        //获取删除的面试任务
        //删除面试官-对面删除的面试
        //获取时间有变化的任务

        List<DynamicObject>  deleteIntvTasksList = new ArrayList<>();
        // One group can add both its Delete tasks and, when time or address changed, its NoChange
        // tasks. Add entries carry a null task object and are never chosen, so only existing task
        // records are returned.
        for(ArgIntvUpdateResultEntity argChangeRe : argChangeRes) {
            if(argChangeRe.getInterViewerIdDelete().size() > 0 ) {
                //表明该分组有删除的面试官即关联的面试任务也应该删除（删除所有面试任务下面面试官-删除对应的面试）其中包括时间变化的任务
                //获得该分组下面的所有面试官-候选人任务
                List<ArgIntvUpdateIntvTaskEntity> argInterviewerTasks = argChangeRe.getArgInterviewerTasks();
                //获得该分组下面要删除的面试任务
                deleteIntvTasksList.addAll(getIntvelTasksByChangeTyppe(argInterviewerTasks, "Delete"));
            }

            //判断分组的面试时间或者面试地址是否有变化，有变化的话将全部面试官-候选人任务重置
            if(checkGroupTimeOrAddressChange(argChangeRe)) {
                List<ArgIntvUpdateIntvTaskEntity> argIntvTaskList = argChangeRe.getArgInterviewerTasks();
                //修改时间的情况应该删除
                deleteIntvTasksList.addAll(getIntvelTasksByChangeTyppe(argIntvTaskList, "NoChange"));
            }
        }
        // Both categories are merged into one array here; getIntvTaskChange makes the same
        // selection but keeps them apart.
        return deleteIntvTasksList.toArray(new DynamicObject[0]);
    }


    /**
     * 分组修改 得到新增删除和不变的数据
     * @param argChangeRes 比较结果集合
     * @return 任务改变集合
     */
    public static ArgIntvTaskChangeEntity getIntvTaskChange(List<ArgIntvUpdateResultEntity> argChangeRes) {
        // Keeping deleted-interviewer tasks apart from time/address-changed tasks lets
        // updateIntvTasks give each set its own status.
        ArgIntvTaskChangeEntity argIntvTaskChangeEntity = new ArgIntvTaskChangeEntity();
        //删除的任务和时间变化的任务分开收集
        List<DynamicObject>  deleteIntvTasksDeleteList = Lists.newArrayListWithExpectedSize(argChangeRes.size());
        List<DynamicObject>  deleteIntvTasksTimeChangeList = Lists.newArrayListWithExpectedSize(argChangeRes.size());

        for(ArgIntvUpdateResultEntity argChangeRe : argChangeRes) {
            if(argChangeRe.getInterViewerIdDelete().size() > 0 ) {
                //表明该分组有删除的面试官即关联的面试任务也应该删除（删除所有面试任务下面面试官-删除对应的面试）其中包括时间变化的任务
                //获得该分组下面的所有面试官-候选人任务
                List<ArgIntvUpdateIntvTaskEntity> argInterviewerTasks = argChangeRe.getArgInterviewerTasks();
                //获得该分组下面的所有要删除的面试任务
                deleteIntvTasksDeleteList.addAll(getIntvelTasksByChangeTyppe(argInterviewerTasks, "Delete"));
            }

            //判断分组的面试时间或者面试地址是否有变化，有变化的话将全部面试官-候选人任务重置
            if(checkGroupTimeOrAddressChange(argChangeRe)) {
                List<ArgIntvUpdateIntvTaskEntity> argIntvTaskList = argChangeRe.getArgInterviewerTasks();
                //修改时间的情况也应该删除
                deleteIntvTasksTimeChangeList.addAll(getIntvelTasksByChangeTyppe(argIntvTaskList, "NoChange"));
            }
        }

        argIntvTaskChangeEntity.setIntvTasksDelete(deleteIntvTasksDeleteList);
        argIntvTaskChangeEntity.setIntvelTasksChange(deleteIntvTasksTimeChangeList);

        return argIntvTaskChangeEntity;
    }


    /**
     * 根据面试记录 和类型得到面试记录集合 可以是删除 或者无变化
     * @param argIntvelTasks 修改前的面试集合
     * @param changeType 变化类型
     * @return 想要的修改前面试集合
     */
    public static List<DynamicObject> getIntvelTasksByChangeTyppe(List<ArgIntvUpdateIntvTaskEntity> argIntvelTasks, String changeType) {
        // The match is an exact equals on the change type. An entry whose type is the empty string
        // from getTaskChangeType never matches "Delete" or "NoChange". Input order is kept.
        List<DynamicObject> intvelTasks = new ArrayList<>(argIntvelTasks.size());
        for(ArgIntvUpdateIntvTaskEntity argIntvelTask : argIntvelTasks) {
            if(argIntvelTask.getChangeType().equals(changeType)) {
                intvelTasks.add(argIntvelTask.getIntvTaskDO());
            }
        }
        return intvelTasks;
    }

    /**
     * 保存更新面试任务为终止或取消并置为无效
     * @param argIntvTaskChange 要修改的面试任务集合
     */
    public static void updateIntvTasks(ArgIntvTaskChangeEntity argIntvTaskChange) {

        // Tasks from time- or address-changed groups get status E and deleted-interviewer tasks
        // get status C. Both get enable "0", and the fields are set on the objects before any
        // save.
        DynamicObject[] intvTasksUpdate = argIntvTaskChange.getIntvelTasksChange().toArray(new DynamicObject[0]);
        for(DynamicObject dynamicObject : intvTasksUpdate) {
            dynamicObject.set("taskstatus", "E");
            dynamicObject.set("enable", "0");
        }


        DynamicObject[] intvTasksDelete = argIntvTaskChange.getIntvTasksDelete().toArray(new DynamicObject[0]);
        for(DynamicObject dynamicObject : intvTasksDelete) {
            dynamicObject.set("taskstatus", "C");
            dynamicObject.set("enable", "0");
        }

        // Saved in two separate calls, each of which may receive an empty array.
        IntvTaskHelper.getInstance().updateTasks(intvTasksUpdate);
        IntvTaskHelper.getInstance().updateTasks(intvTasksDelete);

    }

    /**
     * 重置报名任务的应答和签到状态并保存
     * @param appTasks 要修改的报名任务
     */
    public static void resetAppTasks(DynamicObject[] appTasks) {
        // Answer and sign-in status go back to "A" and both reason fields are cleared for each
        // task, then all tasks are saved in one batch call.
        for(DynamicObject appTask : appTasks) {
            appTask.set("applicationanswer", "A");
            appTask.set("signinstatus", "A");
            appTask.set("recrursn", null);
            appTask.set("refusalcause", null);
        }
        IntvAppfileTaskHelper.getInstance().updateTasks(appTasks);
    }


    /**
     * 保存更新面试评估
     * @param intvels 要修改的面试评估
     */
    public static void updateIntvels(DynamicObject[] intvels) {
        // Each evaluation gets handlestatus C and enable "0", whether it was chosen for a deleted
        // interviewer or for a time or address change.
        for(DynamicObject intvel : intvels) {
            intvel.set("handlestatus", "C");
            intvel.set("enable", "0");
        }
        IntvEvlHelper.getInstance().updateIntvevls(intvels);
    }



    /**
     * 重置时间或地址有变化的分组下的报名任务
     * @param argChangeRes 分组比较结果集合
     */
    public static void resetTask(List<ArgIntvUpdateResultEntity> argChangeRes) {
        // A group whose interviewers changed but whose time and address did not contributes no
        // application tasks, so those tasks keep their answer and sign-in state.
        List<DynamicObject> timeOrAddressChangeAppTaskList = new ArrayList<>();
        for(ArgIntvUpdateResultEntity argChangeRe : argChangeRes) {
            //判断分组的面试时间或者面试地址是否有变化，有变化的话应该重置的是，报名任务
            if(checkGroupTimeOrAddressChange(argChangeRe)) {
                timeOrAddressChangeAppTaskList.addAll(argChangeRe.getGroupAppFileTasks());
            }
        }

        // The reset is called even when no group changed, in which case an empty array is passed
        // on.
        ArgIntvUpdateHelper.resetAppTasks(timeOrAddressChangeAppTaskList.toArray(new DynamicObject[0]));
    }


    /**
     * 判断分组是否时间或者地点有变化的
     * @param argChangeObj  比较结果
     * @return 判断结果
     */
    public static boolean checkGroupTimeOrAddressChange(ArgIntvUpdateResultEntity argChangeObj) {
        // getGroupChange sets either the two video-address flags or the general address flag,
        // depending on the interview method. The time flag is set in both cases, so a time change
        // alone makes this true.
        boolean changeOrNot = argChangeObj.isGroupIntvTimeChange()
                || argChangeObj.isGroupAddressChange()
                || argChangeObj.isGroupAppAddressChange()
                || argChangeObj.isGroupInterviewerAddressChange();
        return changeOrNot;
    }


    /**
     * 功能：获得前台要删除的面试记录
     * @param argChangeRes  分组比较结果
     * @return  前台要删除的面试记录集合
     */
    public static DynamicObject[] getDeleteIntvels(List<ArgIntvUpdateResultEntity> argChangeRes) {
        // Mirrors getDeleteIntvTask for evaluations. Each evaluation entry carries the change type
        // of the task it belongs to, so the same Delete and NoChange rules apply.
        List<DynamicObject> deleteIntvelList = new ArrayList<>();
        for(ArgIntvUpdateResultEntity argChangeRe : argChangeRes) {
            if(argChangeRe.getInterViewerIdDelete().size() > 0 ) {
                //表明该分组有删除的面试官即关联的面试评估也应该重置（重置所有面试评估）其中包括时间变化的评估
                //获得该分组下面的所有面试官-候选人评估，要删除的
                List<ArgIntvUpdateIntvelEntity> argIntvIntvelList = argChangeRe.getArgIntvIntvels();
                deleteIntvelList.addAll(getIntvDeleteIntvelelByTaskList(argIntvIntvelList, "Delete"));
            }
            //判断分组的面试时间或者面试地址是否有变化，有变化的话无变化面试官的评估也要删除
            if(checkGroupTimeOrAddressChange(argChangeRe)) {
                deleteIntvelList.addAll(getIntvDeleteIntvelelByTaskList(argChangeRe.getArgIntvIntvels(), "NoChange"));
            }
        }
        return deleteIntvelList.toArray(new DynamicObject[0]);
    }


    /**
     * Same exact-string filter as getIntvelTasksByChangeTyppe, applied to evaluation entries and
     * returning their objects in input order.
     */
    public static List<DynamicObject> getIntvDeleteIntvelelByTaskList(List<ArgIntvUpdateIntvelEntity> argIntvIntvels, String changeType) {
        List<DynamicObject> intvDeleteIntvelTasks = new ArrayList<>();
        for(ArgIntvUpdateIntvelEntity argIntvIntvel : argIntvIntvels) {
            if(argIntvIntvel.getChangeType().equals(changeType)) {
                intvDeleteIntvelTasks.add(argIntvIntvel.getIntvelDO());
            }
        }
        return intvDeleteIntvelTasks;
    }




    /**
     * 判断一个新的分组数据是否存在和老的id一样
     * @param oldGroupId 老的分组Id
     * @param groupsNew 新的分组DO集合
     * @return 新的分组DO
     */
    public static DynamicObject getNewGroupDO(Long oldGroupId, DynamicObjectCollection groupsNew) {
        // Linear scan that keeps the last match if ids repeat and returns null when none match.
        // oldGroupId is unboxed for the comparison, so it must not be null.
        DynamicObject groupNewDO = null;
        for(DynamicObject dynamicObject : groupsNew) {
            if(dynamicObject.getLong("id") == oldGroupId) {
                groupNewDO = dynamicObject;
            }
        }
        return groupNewDO;
    }


    /**
     * 根据分组id判断在面试记录里面属于该分组的面试记录，需要循环，比较吃操作
     * @param groupId 分组id
     * @param intvTasksOld 所有面试记录
     * @return 该分组的面试记录
     */
    public static List<DynamicObject> getGroupTasks(Long groupId, DynamicObject[] intvTasksOld) {
        // Each task must reference a group through intvgroup, because the filter reads its id
        // directly. groupId is unboxed for the primitive comparison.
        return Arrays.stream(intvTasksOld).filter(dynamicObject -> dynamicObject.getDynamicObject("intvgroup").getLong("id")==groupId).
                collect(Collectors.toCollection(()-> new ArrayList<>(MAPCOUNT)));
    }


    /**
     * 根据分组id判断在面试记录评估里面属于该分组的面试记录，需要循环，比较吃操作
     * @param groupId 分组id
     * @param intvelsOld 所有面试记录评估
     * @return 该分组的面试记录评估
     */
    public static List<DynamicObject> groupIntvs(Long groupId, DynamicObject[] intvelsOld) {
        // Same filter as getGroupTasks, applied to the stored evaluations in a loop.
        List<DynamicObject> groupIntvs = new ArrayList<>(MAPCOUNT);
        for(DynamicObject dynamicObject : intvelsOld) {
            if(dynamicObject.getDynamicObject("intvgroup").getLong("id")==groupId)
            {
                groupIntvs.add(dynamicObject);
            }
        }
        return groupIntvs;
    }

    /**
     *  新旧对比
     *  比较分组下面的面试官（id）的变化
     * @param groupOld  分组
     * @param groupNew 新的分组
     */
    public static ArgIntvUpdateResultEntity getGroupChange(DynamicObject groupOld, DynamicObject groupNew,
                                                            List<DynamicObject> groupTasks, List<DynamicObject> groupIntvs, DynamicObject roundDO, DynamicObject[] appfileTaskDOs) {
        ArgIntvUpdateResultEntity groupChange = new ArgIntvUpdateResultEntity();

        // This equals the stored group's id, because getIntvChange paired the two groups by id.
        Long groupId = groupNew.getLong("id");
        //获取面试官id
        List<Long> interViewerIdsOld = getInterViewerIdsByGroup(groupOld);
        List<Long> interViewerIdsNew = getInterViewerIdsByGroup(groupNew);
        //无修改interViewerIdNoChange的面试官操作
        List<Long> interViewerIdNoChange = getListRetainAll(interViewerIdsOld, interViewerIdsNew);
        //新增interViewerIdAdd的面试官操作
        List<Long> interViewerIdAdd = getListRemoveAll(interViewerIdsNew, interViewerIdsOld);
        //删除interViewerIdDelete
        List<Long> interViewerIdDelete= getListRemoveAll(interViewerIdsOld, interViewerIdsNew);
        groupChange.setNewGroupDO(groupNew);
        groupChange.setOldGroupDO(groupOld);
        groupChange.setGroupId(groupId);
        groupChange.setInterViewerIdNoChange(interViewerIdNoChange);
        groupChange.setInterViewerIdAdd(interViewerIdAdd);
        groupChange.setInterViewerIdDelete(interViewerIdDelete);

        //获得分组下的报名任务
        groupChange.setGroupAppFileTasks(getGroupAppfileTaskDOs(groupId, appfileTaskDOs));


        //对这些分好的组进行操作，根据这三种情况判断面试任务是应该直接重置还是删除
        List<ArgIntvUpdateIntvTaskEntity> argIntvUpdateIntvTasks = new ArrayList<>(MAPCOUNT);
        List<ArgIntvUpdateIntvelEntity> argIntvUpdateIntvels = new ArrayList<>(MAPCOUNT);
        for(DynamicObject groupTask : groupTasks) {
            Long interViewerId = groupTask.getDynamicObject("interviewer").getLong("id");
            //面试记录id
            Long taskId = groupTask.getLong("id");
            Long taskGroupId = groupTask.getDynamicObject("intvgroup").getLong("id");
            // An interviewer on a task who is in none of the three lists gets an empty change
            // type.
            String taskChangeType = getTaskChangeType(interViewerIdNoChange, interViewerIdAdd, interViewerIdDelete, interViewerId);
            ArgIntvUpdateIntvTaskEntity argIntvUpdateIntvTask = setArgIntvUpdateIntvTask(groupTask, taskChangeType, interViewerId, taskGroupId);
            argIntvUpdateIntvTasks.add(argIntvUpdateIntvTask);
            //获取该面试任务在该分组下面的面试评估
            List<ArgIntvUpdateIntvelEntity> argIntvUpdateIntvelTask = setArgIntvUpdateIntvel(taskId, taskChangeType, groupIntvs, taskGroupId);
            argIntvUpdateIntvels.addAll(argIntvUpdateIntvelTask);
        }
        //新增的面试官
        for(Long  interViewerIdNew : interViewerIdAdd) {
            ArgIntvUpdateIntvTaskEntity argIntvUpdateIntvTaskNew = new ArgIntvUpdateIntvTaskEntity();
            argIntvUpdateIntvTaskNew.setIntvTaskDO(null);
            argIntvUpdateIntvTaskNew.setGroupId(groupNew.getLong("id"));
            argIntvUpdateIntvTaskNew.setIntvTaskId(null);
            argIntvUpdateIntvTaskNew.setInterviewerId(interViewerIdNew);
            argIntvUpdateIntvTaskNew.setChangeType("Add");
            argIntvUpdateIntvTasks.add(argIntvUpdateIntvTaskNew);
        }

        groupChange.setArgInterviewerTasks(argIntvUpdateIntvTasks);
        groupChange.setArgIntvIntvels(argIntvUpdateIntvels);

        /********************************************************** 获取3个不同条件的状态 ***********************************************************/
        DynamicObject intvMethod = roundDO.getDynamicObject("interviewmethod");
        groupChange.setIntvMethod(intvMethod);
        //面试方式为1040时比较候选人地址和面试官地址
        if(intvMethod.getLong("id") == 1040) {
            groupChange.setGroupAppAddressChange(checkGroupAppAddressChange(groupOld, groupNew));
            groupChange.setGroupInterviewerAddressChange(checkGroupInterviewerAddressChange(groupOld, groupNew));
        }else {
            //1.其他面试方式，判断面试地址和面试间是否有变更
            groupChange.setGroupAddressChange(checkGroupAddressChange(groupOld, groupNew));
        }
        //2.面试时间是否有变更，用格式化后的面试时间比较
        groupChange.setGroupIntvTimeChange(checkGroupIntvTimeChange(groupOld, groupNew));

        return groupChange;
    }


    /**
     *  获得分组下的报名任务
     * @param groupId 分组id
     * @param intvAppfileTaskDOs 报名任务集合
     * @return 该分组的报名任务
     */
    public static List<DynamicObject> getGroupAppfileTaskDOs(Long groupId, DynamicObject[] intvAppfileTaskDOs) {
        // Capacity is set to the full input length as an upper bound. Note the group reference is
        // read under the key INTVGROUP here.
        List<DynamicObject> groupAppfileTaskDOs = new ArrayList<>(intvAppfileTaskDOs.length);
        for(DynamicObject intvAppfileTaskDO : intvAppfileTaskDOs) {
            Long taskGroupId = intvAppfileTaskDO.getDynamicObject("INTVGROUP").getLong("id");
            // Compared with Long.equals, so matching depends on value, not on the identity of
            // boxed objects.
            if(groupId.equals(taskGroupId)) {
                groupAppfileTaskDOs.add(intvAppfileTaskDO);
            }
        }
        return groupAppfileTaskDOs;
    }


    /**
     * 功能：分组修改结果实体 面试任务集合 设置: 根据面试官面试任务DO，判断无修改，删除，新增
     * @param intvTask  面试任务DO
     * @param taskChangeType 面试任务操作类型
     * @return 任务设置实体对象
     */
    public static ArgIntvUpdateIntvTaskEntity setArgIntvUpdateIntvTask(DynamicObject intvTask,
                                                                          String taskChangeType,
                                                                        Long interViewerId,
                                                                      Long taskGroupId)
    {
        // The task object is stored by reference, so the status changes later made by
        // updateIntvTasks act on these same records.
        ArgIntvUpdateIntvTaskEntity argIntvUpdateIntvTask = new ArgIntvUpdateIntvTaskEntity();
        argIntvUpdateIntvTask.setIntvTaskDO(intvTask);
        argIntvUpdateIntvTask.setGroupId(taskGroupId);
        argIntvUpdateIntvTask.setIntvTaskId(intvTask.getLong("id"));
        argIntvUpdateIntvTask.setInterviewerId(interViewerId);
        argIntvUpdateIntvTask.setChangeType(taskChangeType);
        return argIntvUpdateIntvTask;
    }


    /**
     * 分组修改结果实体 评估集合 设置: 根据面试官面试评估DO，判断无修改，删除，新增
     * @param taskId  面试任务id
     * @param taskChangeType 面试任务操作类型
     * @param groupIntvs 分组
     * @return 评估设置实体对象
     */
    public static List<ArgIntvUpdateIntvelEntity> setArgIntvUpdateIntvel(Long taskId, String taskChangeType, List<DynamicObject> groupIntvs, Long groupId) {
        // groupIntvs is already limited to the group. This further keeps only evaluations whose
        // INTVTASK id equals taskId and tags each with the task's change type.
        List<ArgIntvUpdateIntvelEntity> argIntvUpdateIntvels = new ArrayList<>();
        //保存该面试任务下的面试所有评估集合
        for(DynamicObject groupIntv : groupIntvs) {
            if(taskId ==  groupIntv.getDynamicObject("INTVTASK").getLong("id") ) {
                //该面试评估属于对应的面试
                ArgIntvUpdateIntvelEntity argIntvUpdateIntvel = new ArgIntvUpdateIntvelEntity();
                argIntvUpdateIntvel.setIntvelDO(groupIntv);
                argIntvUpdateIntvel.setGroupId(groupId);
                argIntvUpdateIntvel.setTaskId(taskId);
                argIntvUpdateIntvel.setIntvelId(groupIntv.getLong("id"));
                argIntvUpdateIntvel.setChangeType(taskChangeType);
                argIntvUpdateIntvels.add(argIntvUpdateIntvel);
            }
        }
        return argIntvUpdateIntvels;
    }

    /**
     * 判断面试时间是否有变化的
     * @param groupOld 面试分组信息
     * @param groupNew 面试分组信息
     * @return 是否有变更 有为true 反之false
     */
    public static boolean checkGroupIntvTimeChange(DynamicObject groupOld, DynamicObject groupNew) {
        // The change is judged on the text produced by IntvMailCommonHelper.getFormatIntvTime for
        // each group, not on the raw time fields.
        String oldIntvTime = IntvMailCommonHelper.getFormatIntvTime(groupOld);
        String newIntvTime = IntvMailCommonHelper.getFormatIntvTime(groupNew);
        return !HRStringUtils.equals(oldIntvTime, newIntvTime);
    }

    /**
     * 判断是否是候选人地址变化
     * @param groupOld 面试分组信息
     * @param groupNew 面试分组信息
     * @return 地址是否有变更 有为true 反之false
     */
    public static boolean checkGroupAppAddressChange(DynamicObject groupOld, DynamicObject groupNew) {
        return !HRStringUtils.equals(groupOld.getString("candatevedioaddress"), groupNew.getString("candatevedioaddress"));
    }

    /**
     * 判断是否是面试官地址变化
     * @param groupOld 面试分组信息
     * @param groupNew 面试分组信息
     * @return 地址是否有变更 有为true 反之false
     */
    public static boolean checkGroupInterviewerAddressChange(DynamicObject groupOld, DynamicObject groupNew) {
        return !HRStringUtils.equals(groupOld.getString("intvervedioaddress"), groupNew.getString("intvervedioaddress"));
    }


    /**
     * 判断面试分组地址是否有变化的
     * @param groupOld 面试分组信息
     * @param groupNew 面试分组信息
     * @return 地址是否有变更 有为true 反之false
     */
    public static boolean checkGroupAddressChange(DynamicObject groupOld, DynamicObject groupNew) {
        // The address is compared as a referenced object through HRDynamicObjectUtils.equals. The
        // room is compared with commons-lang StringUtils.equals, which treats two nulls as equal.
        boolean res = false;
        DynamicObject addressOld = groupOld.getDynamicObject("addressdetail");
        DynamicObject addressNew = groupNew.getDynamicObject("addressdetail");
        String roomOld = groupOld.getString("interviewroom");
        String roomNew = groupNew.getString("interviewroom");
        if(!HRDynamicObjectUtils.equals(addressOld, addressNew)
        || !StringUtils.equals(roomOld, roomNew)) {
            res = true;
        }
        return res;
    }


    /**
     * 根据分组比较的数据判断面试任务操作类型
     * @param interViewerIdNoChange 无变化的面试官列表
     * @param interViewerIdAdd 新增的面试官列表
     * @param interViewerIdDelete 删除的面试官列表
     * @param interViewerId 面试记录对应的面试官id
     * @return 新增删除或者无变化
     */
    public static String getTaskChangeType(List<Long> interViewerIdNoChange, List<Long> interViewerIdAdd, List<Long> interViewerIdDelete, Long interViewerId) {
        // The lists built in getGroupChange are disjoint, so at most one check matches. An id
        // found in none of them returns the empty string.
        String changeType = "";
        if(interViewerIdNoChange.contains(interViewerId)) {
            changeType = "NoChange";
        }
        if(interViewerIdAdd.contains(interViewerId)) {
            changeType = "Add";
        }
        if(interViewerIdDelete.contains(interViewerId)) {
            changeType = "Delete";
        }
        return changeType;
    }


    /**
     * 获取两个list的交集
     * @param ListOne 旧面试官id集合
     * @param ListTwo 新的面试官id集合
     * @return 保持不变的面试官
     */
    public static List<Long> getListRetainAll(List<Long> ListOne, List<Long> ListTwo) {
        // The inputs are copied so the caller's lists are not changed. retainAll keeps ListOne's
        // order and its duplicates, and a null argument gives an empty list.
        List<Long> resListA =  new ArrayList<Long>(MAPCOUNT);
        List<Long> resListB =  new ArrayList<Long>(MAPCOUNT);

        if(ListOne != null && ListTwo != null) {
            resListA.addAll(ListOne);
            resListB.addAll(ListTwo);

            resListA.retainAll(resListB);
        }


        return resListA;
    }

    /**
     * 例如等于 ListOne-ListTwo = 新增的面试官或者删除的面试官
     * @param ListOne 新的面试官id集合
     * @param ListTwo 旧面试官id集合
     * @return 新增或者删除的面试官 看入参怎么放
     */
    public static List<Long> getListRemoveAll(List<Long> ListOne, List<Long> ListTwo) {
        // Example: ListOne [2,3,4] minus ListTwo [1,2,3] gives [4]. removeAll drops every
        // occurrence of each id, and a null argument gives an empty list.
        List<Long> resListA = new ArrayList<Long>();

        if(ListOne != null && ListTwo != null) {
            resListA.addAll(ListOne);
            List<Long> resListB = new ArrayList<Long>(ListTwo);

            resListA.removeAll(resListB);
        }

        return resListA;
    }

    /**
     * 根据面试id即argIntvId，得到面试对象，得到对象面试轮次，根据第一条面试轮次获得所有分组
     * @param argIntvId 入围面试id
     * @return 分组集合
     */
    public static DynamicObjectCollection getGroupsByIntvId(Long argIntvId) {
        // Only the first round's groups are returned, as the collection held by the loaded
        // interview. The method logs an error and returns null when the interview has no first
        // round.
        DynamicObject interview = ArgIntvHelper.selectById(argIntvId, "tsirm_argintv");
        DynamicObjectCollection intvRounds = interview.getDynamicObjectCollection("tsirm_intvroundentry");
        if(intvRounds != null && !intvRounds.isEmpty() && intvRounds.get(0) != null) {
            DynamicObjectCollection intvGrounds = intvRounds.get(0).getDynamicObjectCollection("tsirm_intvgroupentry");
            return intvGrounds;
        }else {
            logger.error("rounds business object is null,argIntvId: {}", argIntvId);
            return null;
        }
    }

    /**
     * 根据分组获取该分组下所有面试官id集合
     * @param group 面试分组
     * @return 面试官id
     */
    public static List<Long> getInterViewerIdsByGroup(DynamicObject group) {
        DynamicObjectCollection interViewers = group.getDynamicObjectCollection("intver");
        // Each intver row must have a fbasedataid reference, because its id is read without a null
        // check.
        List<Long> interViewerIds = interViewers.stream().
                map(interViewer -> interViewer.getDynamicObject("fbasedataid").getLong("id")).
                collect(Collectors.toCollection(() -> new ArrayList<>(MAPCOUNT)));
        return interViewerIds;
    }

    /**
     * 根据入围Id获取所有个面试评估实体
     * @param intvId 入围面试id
     * @return DO评估面试集合
     */
    public static DynamicObject[] getIntvIntvels(Long intvId) {
       // Only evaluations of this interview whose interviewstatus is "A" are returned.
       QFilter qFilterEvl = new QFilter("argintv", "=", intvId).
                and("interviewstatus", "=", "A");
        return IntvEvlHelper.getInstance().getIntvEvls(qFilterEvl);
    }


    /**
     * 根据入围Id获取所有个面试官-候选人任务实体
     * @param intvId 入围面试id
     * @return AppfileTask任务集合
     */
    public static DynamicObject[] getAppfileTasks(Long intvId) {
        // Every application task of the interview is returned, with no status filter.
        QFilter qFilter = new QFilter("argintv", "=", intvId);
        return IntvAppfileTaskHelper.getInstance().getAppfileTasks(qFilter);
    }

    /**
     * 取原有候选人报名任务的id集合，如果此次是添加候选人，则直接返回新id
     * @param appfileTaskDOs 入围所有面试官-候选人任务集合
     * @param tsrbsGroupCandates 分组候选人集合
     * @param isAddNew 是否是添加候选人
     * @return 取原有候选人报名任务的id集合
     */
    public static long[] getGroupAppfileTaskIds(DynamicObject[] appfileTaskDOs, DynamicObjectCollection tsrbsGroupCandates, boolean isAddNew) {
        List<Long> appfileTaskIds = new ArrayList<>();

        // For added candidates, one new id is generated per candidate and the existing tasks are
        // ignored.
        if(isAddNew) {
            long[] longAppfileTaskIds = ID.genLongIds(tsrbsGroupCandates.size());
            return longAppfileTaskIds;
        }

        // Nested scan over candidates and tasks. A candidate with several tasks adds several ids
        // and one with no task adds none, so the result length can differ from the candidate
        // count. Ids come in candidate order, then task order.
        for(DynamicObject tsrbsGroupCandate : tsrbsGroupCandates) {
            for(DynamicObject appfileTaskDO : appfileTaskDOs) {
                //任务记录中的报名记录id
                Long appfileIdFromTask = appfileTaskDO.getDynamicObject("application").getLong("id");
                //复制分组中的报名记录id
                Long appfileIdFromGroupCandates = tsrbsGroupCandate.getDynamicObject("fbasedataid").getLong("id");
                //如果都等于 则为其重置
                if(appfileIdFromTask.equals(appfileIdFromGroupCandates) ) {
                    appfileTaskIds.add(appfileTaskDO.getLong("id"));
                }
            }
        }

        // The boxed ids are turned into a primitive array in the same order.
        long[] longAppfileTaskIds = appfileTaskIds.stream().mapToLong(Long::longValue).toArray();

        return longAppfileTaskIds;

    }
}
