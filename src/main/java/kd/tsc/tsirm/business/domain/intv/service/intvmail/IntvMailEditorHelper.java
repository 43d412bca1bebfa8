/*
 * Sends notifications after an interview is edited and saved. processEditor flattens the update
 * results into lists of added, removed and unchanged interviewer ids and a map keyed by group id.
 * It then runs up to three passes in a fixed order (time or address change, added interviewers,
 * removed interviewers), each appending the beans meant for the right recipients to one shared
 * list. The list is mailed once at the end. The removal pass reuses
 * IntvMailCancelHelper.processCancel, which in that mode sends only in-app notices and returns the
 * mail beans for filtering here.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.intv.InterviewMailRol;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;

import org.apache.commons.collections.CollectionUtils;

/**
 * 编辑面试邮件发送
 *
 */
public class IntvMailEditorHelper {

    /**
     * Holder idiom: the instance is created on the first getInstance call, with thread-safe class
     * initialisation.
     */
    private static class IntvMailEditorHelperHolder {
        private static final IntvMailEditorHelper INSTANCE = new IntvMailEditorHelper();
    }

    private IntvMailEditorHelper() {
    }

    public static IntvMailEditorHelper getInstance() {
        return IntvMailEditorHelperHolder.INSTANCE;
    }

    public static final Log log = LogFactory.getLog(IntvMailEditorHelper.class);

    /**
     * 编辑保存后进行消息推送
     *
     * @param dataEntity           新的面试数据
     * @param intvTaskList         面试任务
     * @param updateDataEntityList 重新生成的计算结果
     */
    public void processEditor(DynamicObject dataEntity, List<DynamicObject> intvTaskList, List<ArgIntvUpdateResultEntity> updateDataEntityList) {
        // updateDataEntityList is iterated without a null check, so it must be non-null. A later
        // result with the same group id replaces an earlier one.
        Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap = Maps.newHashMapWithExpectedSize(16);
        for (ArgIntvUpdateResultEntity updateDataEntity : updateDataEntityList) {
            groupUpdateMap.put(updateDataEntity.getGroupId(), updateDataEntity);
        }
        List<InterviewMailSendBean> sendMailBeanList = new ArrayList<>();

        List<Long> delInterviewIds = new ArrayList<>();
        List<Long> addInterviewIds = new ArrayList<>();
        List<Long> noChangeInterviewIds = new ArrayList<>();

        // 获得新增、删除和不变化面试的用户id
        for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
            // The added and unchanged lists are passed to addAll unchecked and must be non-null,
            // while a null or empty delete list is tolerated.
            addInterviewIds.addAll(argIntvUpdateResultEntity.getInterViewerIdAdd());
            noChangeInterviewIds.addAll(argIntvUpdateResultEntity.getInterViewerIdNoChange());
            if (CollectionUtils.isNotEmpty(argIntvUpdateResultEntity.getInterViewerIdDelete())) {
                delInterviewIds.addAll(argIntvUpdateResultEntity.getInterViewerIdDelete());
            }
        }

        long interviewId = dataEntity.getLong("id");
        // The interview is reloaded by id. The reloaded copy is the basis for the ADD notice type
        // and for the cancellation pass.
        DynamicObject oldDataEntity = ArgIntvHelper.INSTANCE.getIntvDataEntiry(interviewId);
        DynamicObject[] interviewTaskIds = intvTaskList.toArray(new DynamicObject[0]);
        DynamicObject[] candidateTaskId = IntvAppfileTaskHelper.getInstance().findCandidateTaskByArgIntvId(interviewId);
        // The EDIT notice model is used as the base type in the time-or-address pass.
        InterviewNoticeModel type = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT);
        boolean timeOrAddressChange = false;

        // The seed false is returned unless some group reports a change.
        timeOrAddressChange = isTimeOrAddressChange(updateDataEntityList, timeOrAddressChange);

        // 时间地址有变化的情况
        if (timeOrAddressChange) {
            InterviewNoticeModel editType = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT_UPDATE);
            // 之前参与的面试人和候选人要新增的情况
            List<InterviewMailSendBean> interviewMailSendBeans = IntvMailHelper.getInstance().processAddNew(dataEntity, Lists.newArrayList(interviewTaskIds), Lists.newArrayList(candidateTaskId),
                    false, type, groupUpdateMap, editType);
            // 过滤掉新增的面试人
            processAddrOrTime(sendMailBeanList, noChangeInterviewIds, interviewMailSendBeans);
        }

        // This is true as soon as any group has added interviewers.
        boolean addInterviewer = false;
        for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
            if (CollectionUtils.isNotEmpty(argIntvUpdateResultEntity.getInterViewerIdAdd())) {
                addInterviewer = true;
                break;
            }
        }
        // 新增面试了之后，需要发的邮件
        if (addInterviewer) {
            processEditorAddInterview(dataEntity, groupUpdateMap, sendMailBeanList, addInterviewIds, oldDataEntity, interviewTaskIds, candidateTaskId);
        }


        boolean delInterviewer = false;
        for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
            if (CollectionUtils.isNotEmpty(argIntvUpdateResultEntity.getInterViewerIdDelete())) {
                delInterviewer = true;
                break;
            }
        }
        // 存在删除人员的情况
        if (delInterviewer) {
            // EDIT_CANCEL_INTERVIEW makes processCancel skip its own mailing and notify only the
            // removed interviewers in-app.
            InterviewNoticeModel editType = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT_CANCEL_INTERVIEW);

            processEditorDelInterview(oldDataEntity, sendMailBeanList, delInterviewIds, editType, updateDataEntityList);
        }

        // This single send covers all three passes. Candidate and receptionist beans from the
        // cancel pass never reach it, because only interviewer beans are kept there.
        IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
    }

    /**
     * Returns true at the first result whose time flag or any of its three address flags is set.
     * Otherwise, including for an empty list, it returns the passed-in value.
     */
    private boolean isTimeOrAddressChange(List<ArgIntvUpdateResultEntity> updateDataEntityList, boolean timeOrAddressChange) {
        for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
            boolean time = argIntvUpdateResultEntity.isGroupIntvTimeChange();
            boolean groupAddressChange = argIntvUpdateResultEntity.isGroupAddressChange();
            boolean groupAppAddressChange = argIntvUpdateResultEntity.isGroupAppAddressChange();
            boolean groupInterviewerAddressChange = argIntvUpdateResultEntity.isGroupInterviewerAddressChange();
            if (groupAddressChange || time || groupAppAddressChange || groupInterviewerAddressChange) {
                timeOrAddressChange = true;
                break;
            }
        }
        return timeOrAddressChange;
    }


    /**
     * Of the beans processCancel returns, only those for interviewers whose id is in
     * delInterviewIds are appended. For example, deleted [5] keeps interviewer 5's bean and drops
     * interviewer 6's bean and every candidate bean.
     */
    public static void processEditorDelInterview(DynamicObject dataEntity,
                                                 List<InterviewMailSendBean> sendMailBeanList, List<Long> delInterviewIds,
                                                 InterviewNoticeModel type, List<ArgIntvUpdateResultEntity> updateDataEntityList) {
        List<InterviewMailSendBean> interviewMailSendBeans = IntvMailCancelHelper.getInstance().processCancel(Lists.newArrayList(dataEntity), delInterviewIds, type, updateDataEntityList);
        for (InterviewMailSendBean interviewMailSendBean : interviewMailSendBeans) {
            if (interviewMailSendBean.getInterviewMailRol() == InterviewMailRol.INTERVIEWER &&
                    delInterviewIds.contains(interviewMailSendBean.getId())) {
                sendMailBeanList.add(interviewMailSendBean);
            }
        }
    }

    /**
     * The ADD notice type comes from the reloaded interview and the EDIT_ADD_INTERVIEW type from
     * the edited one. Only beans for interviewers in addInterviewIds are kept, so with added [7],
     * interviewer 8, who has no change, gets nothing from this pass.
     */
    private void processEditorAddInterview(DynamicObject dataEntity, Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap,
                                           List<InterviewMailSendBean> sendMailBeanList, List<Long> addInterviewIds, DynamicObject oldDataEntity, DynamicObject[] interviewTaskIds, DynamicObject[] candidateTaskId) {
        InterviewNoticeModel type = IntvMailCommonHelper.getInterviewNoticeModel(oldDataEntity, InterviewMailType.ADD);
        InterviewNoticeModel editType = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT_ADD_INTERVIEW);
        List<InterviewMailSendBean> interviewMailSendBeans = IntvMailHelper.getInstance().processAddNew(dataEntity, Lists.newArrayList(interviewTaskIds), Lists.newArrayList(candidateTaskId),
                false, type, groupUpdateMap, editType);
        for (InterviewMailSendBean interviewMailSendBean : interviewMailSendBeans) {
            if (interviewMailSendBean.getInterviewMailRol() == InterviewMailRol.INTERVIEWER &&
                    addInterviewIds.contains(interviewMailSendBean.getId())) {
                sendMailBeanList.add(interviewMailSendBean);
            }
        }
    }

    /**
     * Interviewer beans are kept only when the id is in the unchanged list, and beans for any
     * other role are always kept. With unchanged [1, 2], a bean for interviewer 3 is dropped and a
     * candidate bean is kept.
     */
    private void processAddrOrTime(List<InterviewMailSendBean> sendMailBeanList, List<Long> noChangeInterviewIds, List<InterviewMailSendBean> interviewMailSendBeans) {
        for (InterviewMailSendBean interviewMailSendBean : interviewMailSendBeans) {
            if (InterviewMailRol.INTERVIEWER == interviewMailSendBean.getInterviewMailRol()) {
                if (noChangeInterviewIds.contains(interviewMailSendBean.getId())) {
                    sendMailBeanList.add(interviewMailSendBean);
                }

            } else {
                sendMailBeanList.add(interviewMailSendBean);
            }
        }
    }
}
