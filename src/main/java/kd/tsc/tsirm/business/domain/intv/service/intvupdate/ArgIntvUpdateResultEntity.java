/*
 * Holds the computed outcome for one interview group when a group interview arrangement is edited,
 * a group being the arrangements that share the same scheduled time. It pairs the group record
 * before and after saving with that group's interviewer tasks, arrangement details and candidate
 * task records. It splits interviewer ids into unchanged, added and removed lists, and carries
 * flags for time, address and notification-address changes plus the interview method. Every list
 * starts empty and the getters hand out the live list, so appending to a returned list changes
 * this object.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvupdate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc 编辑组面试安排时计算核心结果实体
 * 这里的组的概念不是根据轮次来区分的，而是根据安排时间来区分的。
 * 即在轮次确定的情况下，根据安排的时间来将其分组，同一组时间肯定是相同的
 */
public class ArgIntvUpdateResultEntity {
    /**
     * 组面试安排数据
     */
    private DynamicObject newGroupDO;

    /**
     * @desc 组数据未保存之前的数据
     */
    private DynamicObject oldGroupDO;
    /**
     * 组Id
     */
    private Long groupId;
    /**
     * 面试官面试任务LIST
     * 同组内面试官可重复，但是跨组则不可
     */
    private List<ArgIntvUpdateIntvTaskEntity> argInterviewerTasks = new ArrayList<>();

    /**
     * 面试安排数据
     */
    private List<ArgIntvUpdateIntvelEntity> argIntvIntvels = new ArrayList<>();
    /**
     * 面试官Id相同
     */
    private List<Long> interViewerIdNoChange = new ArrayList<>();

    /**
     * 面试官Id被添加
     */
    private List<Long> interViewerIdAdd = new ArrayList<>();

    /**
     * 面试官Id被删除
     */
    private List<Long> interViewerIdDelete = new ArrayList<>();

    /**
     * 组面试时间变化
     */
    private boolean groupIntvTimeChange;

    /**
     * 面试方式
     */
    private DynamicObject intvMethod;

    /**
     * 候选人面试任务集合
     */
    private List<DynamicObject> groupAppFileTasks = new ArrayList<>();

    /**
     * 组地址变化,这个地址是所有地址的总和。
     */
    private boolean groupAddressChange;

    /**
     * 组候选人邮件和短信地址变化
     */
    private boolean groupAppAddressChange;

    /**
     * 组面试官邮件和短信地址变化
     */
    private boolean groupInterviewerAddressChange;

    public DynamicObject getIntvMethod() {
        return intvMethod;
    }

    public void setIntvMethod(DynamicObject intvMethod) {
        this.intvMethod = intvMethod;
    }

    public boolean isGroupAddressChange() {
        return groupAddressChange;
    }

    public void setGroupAddressChange(boolean groupAddressChange) {
        this.groupAddressChange = groupAddressChange;
    }

    public boolean isGroupAppAddressChange() {
        return groupAppAddressChange;
    }

    public void setGroupAppAddressChange(boolean groupAppAddressChange) {
        this.groupAppAddressChange = groupAppAddressChange;
    }

    public boolean isGroupInterviewerAddressChange() {
        return groupInterviewerAddressChange;
    }

    public void setGroupInterviewerAddressChange(boolean groupInterviewerAddressChange) {
        this.groupInterviewerAddressChange = groupInterviewerAddressChange;
    }

    /**
     * Defaults to false, as do the three address flags, until a caller sets it.
     */
    public boolean isGroupIntvTimeChange() {
        return groupIntvTimeChange;
    }

    public void setGroupIntvTimeChange(boolean groupIntvTimeChange) {
        this.groupIntvTimeChange = groupIntvTimeChange;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the stored list itself, not a copy, so whoever builds the unchanged, added and
     * removed splits adds to it directly.
     */
    public List<Long> getInterViewerIdNoChange() {
        return interViewerIdNoChange;
    }

    /**
     * Replaces the list reference; passing null makes the getter return null instead of the empty
     * default.
     */
    public void setInterViewerIdNoChange(List<Long> interViewerIdNoChange) {
        this.interViewerIdNoChange = interViewerIdNoChange;
    }

    public List<Long> getInterViewerIdAdd() {
        return interViewerIdAdd;
    }

    public void setInterViewerIdAdd(List<Long> interViewerIdAdd) {
        this.interViewerIdAdd = interViewerIdAdd;
    }

    public List<Long> getInterViewerIdDelete() {
        return interViewerIdDelete;
    }

    public void setInterViewerIdDelete(List<Long> interViewerIdDelete) {
        this.interViewerIdDelete = interViewerIdDelete;
    }

    public List<ArgIntvUpdateIntvelEntity> getArgIntvIntvels() {
        return argIntvIntvels;
    }

    public void setArgIntvIntvels(List<ArgIntvUpdateIntvelEntity> argIntvIntvels) {
        this.argIntvIntvels = argIntvIntvels;
    }

    public DynamicObject getNewGroupDO() {
        return newGroupDO;
    }

    public void setNewGroupDO(DynamicObject newGroupDO) {
        this.newGroupDO = newGroupDO;
    }

    /**
     * Holds the group record as it stood before saving; it is set apart from newGroupDO and stays
     * null if no caller sets it.
     */
    public DynamicObject getOldGroupDO() {
        return oldGroupDO;
    }

    public void setOldGroupDO(DynamicObject oldGroupDO) {
        this.oldGroupDO = oldGroupDO;
    }

    public List<DynamicObject> getGroupAppFileTasks() {
        return groupAppFileTasks;
    }

    public void setGroupAppFileTasks(List<DynamicObject> groupAppFileTasks) {
        this.groupAppFileTasks = groupAppFileTasks;
    }

    /**
     * The list is not checked here, so the rule that an interviewer appears in only one group must
     * be kept by whoever fills it.
     */
    public List<ArgIntvUpdateIntvTaskEntity> getArgInterviewerTasks() {
        return argInterviewerTasks;
    }

    public void setArgInterviewerTasks(List<ArgIntvUpdateIntvTaskEntity> argInterviewerTasks) {
        this.argInterviewerTasks = argInterviewerTasks;
    }
}
