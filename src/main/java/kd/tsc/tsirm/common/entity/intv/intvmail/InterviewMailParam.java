package kd.tsc.tsirm.common.entity.intv.intvmail;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 面试邮件组装参数：面试安排、面试官、变量信息及通知类型
 */
public class InterviewMailParam {

    /**
     * 面试安排
     */
    private DynamicObject dataEntity;

    /**
     * 面试官（bos_user）
     */
    private DynamicObject[] interviewDbjList;

    /**
     * 邮件变量信息
     */
    private Map<String, String> variableInfo;

    /**
     * 通知类型
     */
    private InterviewNoticeModel noticeType;

    /**
     * 修改面试时的通知类型
     */
    private InterviewNoticeModel editNoticeType;

    /**
     * 面试任务
     */
    private List<DynamicObject> intvTaskList;

    /**
     * 是否为修改面试中的取消面试官
     */
    private boolean updateCancel;

    public InterviewMailParam(DynamicObject dataEntity, DynamicObject[] interviewDbjList,
                              Map<String, String> variableInfo, InterviewNoticeModel noticeType,
                              InterviewNoticeModel editNoticeType) {
        this.dataEntity = dataEntity;
        this.interviewDbjList = interviewDbjList;
        this.variableInfo = variableInfo;
        this.noticeType = noticeType;
        this.editNoticeType = editNoticeType;
    }

    public InterviewMailParam(DynamicObject dataEntity, DynamicObject[] interviewDbjList,
                              Map<String, String> variableInfo, InterviewNoticeModel noticeType) {
        this(dataEntity, interviewDbjList, variableInfo, noticeType, null);
    }

    public InterviewMailParam(DynamicObject dataEntity, Map<String, String> variableInfo,
                              InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        this(dataEntity, null, variableInfo, noticeType, editNoticeType);
    }

    public InterviewMailParam(DynamicObject[] interviewDbjList, InterviewNoticeModel noticeType,
                              InterviewNoticeModel editNoticeType) {
        this(null, interviewDbjList, null, noticeType, editNoticeType);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject[] getInterviewDbjList() {
        return interviewDbjList;
    }

    public Map<String, String> getVariableInfo() {
        return variableInfo;
    }

    public InterviewNoticeModel getNoticeType() {
        return noticeType;
    }

    public InterviewNoticeModel getEditNoticeType() {
        return editNoticeType;
    }

    public List<DynamicObject> getIntvTaskList() {
        return intvTaskList;
    }

    public void setIntvTaskList(List<DynamicObject> intvTaskList) {
        this.intvTaskList = intvTaskList;
    }

    public boolean isUpdateCancel() {
        return updateCancel;
    }

    public void setUpdateCancel(boolean updateCancel) {
        this.updateCancel = updateCancel;
    }
}
