/*
 * Builds and dispatches the notices sent when an interview is cancelled. processCancel turns the
 * interview rows into cancel models for interviewer tasks, has IntvMailCommonHelper and
 * IntvMailHelper build mail beans for interviewers, candidates and receptionists, and then either
 * sends all of them or, for a cancel caused by an edit, leaves the mail to the caller.
 * getCancelModels supplies the per-task cancel data, either from the update results of an edit or
 * from a task query. The helper keeps no mutable state and is reached through getInstance.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.IntvTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateIntvTaskEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewCancelModel;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.common.constants.IntvCfgMsgTempfdConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

import org.apache.commons.collections.CollectionUtils;

public class IntvMailCancelHelper {

    /**
     * Holder idiom: the JVM initialises this nested class, and so the instance, only on the first
     * getInstance call, and class initialisation is thread-safe.
     */
    private static class IntvMailCancelHelperHolder {
        private static final IntvMailCancelHelper INSTANCE = new IntvMailCancelHelper();
    }

    /**
     * The private constructor makes getInstance the only way to obtain an instance.
     */
    private IntvMailCancelHelper() {
    }

    public static IntvMailCancelHelper getInstance() {
        return IntvMailCancelHelperHolder.INSTANCE;
    }

    /**
     * 编辑操作取消面试发送邮件使用
     */
    public List<InterviewMailSendBean> processCancel(List<DynamicObject> dataEntityList, List<Long> delInterviewIds, InterviewNoticeModel type, List<ArgIntvUpdateResultEntity> updateDataEntityList) {
        // Only the first row supplies the interview data used to build mails, and the other rows
        // add only their ids to the cancel-model lookup. An empty list throws here.
        DynamicObject dataEntity = dataEntityList.get(0);
        List<Long> collect = dataEntityList.stream().map(task -> task.getLong("id")).collect(Collectors.toList());
        Map<Long, InterviewCancelModel> cancelModels = getCancelModels(collect, updateDataEntityList);
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);
        DynamicObject[] candidateDbList = IntvMailHelper.getCandidateDbArray(dataEntity);
        InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.CANCEL);
        InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, interviewNoticeModel, type);
        // Indexes the update results by group id for the interviewer mail builder. A later result
        // with the same group id replaces an earlier one, and the map stays empty when no results
        // are given.
        Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap = Maps.newHashMapWithExpectedSize(16);
        if (CollectionUtils.isNotEmpty(updateDataEntityList)) {
            for (ArgIntvUpdateResultEntity updateDataEntity : updateDataEntityList) {
                groupUpdateMap.put(updateDataEntity.getGroupId(), updateDataEntity);
            }
        }

        // Interviewer beans use the full parameter, which carries the interviewer rows and the
        // caller's notice type, together with the group map and the cancel models keyed by
        // interviewer task id.
        List<InterviewMailSendBean> interviewerMailSendBeans = IntvMailCommonHelper.getInstance().processInterviewerMail(param, Lists.newArrayList(), candidateDbList, null, groupUpdateMap, cancelModels);

        // Candidate mail uses a parameter without interviewer rows and with a null notice type.
        InterviewMailParam mailParam = new InterviewMailParam(dataEntity, variableInfo, interviewNoticeModel, null);
        // The candidate cancellation template is looked up under the update-interview push scene.
        // A key missing from the result map yields a null theme or body.
        Map<String, String> candidateResult = CfgMsgTemplateHelper.queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId(), CfgMsgRecvType.CANDIDATE.getBaseDataId(), IntvCfgMsgTempfdConstants.CANCEL_APPFILE_ID);
        String emailTheme = candidateResult.get("emailtheme");
        String emailRichText = candidateResult.get("emailrichtext");

        List<InterviewMailSendBean> candidateMailSendBeans = IntvMailHelper.getInstance().processCandidateMail(mailParam, Lists.newArrayList(), candidateDbList, emailRichText, emailTheme, null, null);


        // The receptionist template is looked up the same way, with the receiver recipient type
        // and the reception cancellation id.
        Map<String, String> receptionResult = CfgMsgTemplateHelper.queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId(), CfgMsgRecvType.RECEIVER.getBaseDataId(), IntvCfgMsgTempfdConstants.CANCEL_RECEPTION_ID);

        String emailThemeOfReception = receptionResult.get("emailtheme");
        String emailRichTextOfReception = receptionResult.get("emailrichtext");


        List<InterviewMailSendBean> receptionMailSendBeans = IntvMailHelper.getInstance().processReceptionistMail(param,
                candidateDbList, emailRichTextOfReception,emailThemeOfReception, Collections.emptyMap());

        // Beans are appended in a fixed order: interviewers, then candidates, then receptionists.
        List<InterviewMailSendBean> sendMailBeanList = new LinkedList<>();
        sendMailBeanList.addAll(interviewerMailSendBeans);
        sendMailBeanList.addAll(candidateMailSendBeans);
        sendMailBeanList.addAll(receptionMailSendBeans);
        String tag = ResManager.loadKDString("取消面试通知", "IntvMailHelper_23", "tsc-tsirm-business");
        // Locale.ROOT keeps the formatting independent of the server locale, and the %s is filled
        // with the current user's name.
        String content = String.format(Locale.ROOT, ResManager.loadKDString("%s取消了您的面试任务，关注最新面试日历", "IntvMailHelper_5", "tsc-tsirm-business"),
                UserServiceHelper.getCurrentUser("name").getString("name"));
        List<Long> interviewerIds = Arrays.stream(interviewDbjList).map(intr -> intr.getLong("id")).collect(Collectors.toList());
        // With a non-null type that is not EDIT_CANCEL_INTERVIEW, all beans are mailed and every
        // interviewer gets the in-app notice. Otherwise no mail is sent here and only the
        // interviewers listed in delInterviewIds get the notice. For example, interviewers [1, 2,
        // 3] with deleted [2] notify only 2. delInterviewIds is read only on this branch.
        if (!Objects.isNull(type) && InterviewMailType.EDIT_CANCEL_INTERVIEW != type.getInterviewMailType()) {
            IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
            IntvMailCommonHelper.getInstance().sendMessage(interviewerIds, tag, content);
        } else {
            List<Long> editorSendList = Lists.newArrayListWithExpectedSize(10);
            for (Long interviewerId : interviewerIds) {
                if (delInterviewIds.contains(interviewerId)) {
                    editorSendList.add(interviewerId);
                }
            }
            IntvMailCommonHelper.getInstance().sendMessage(editorSendList, tag, content);
        }
        // The beans are returned on both branches, so an edit caller can filter and send them
        // itself.
        return sendMailBeanList;
    }


    /**
     * On the edit path, when update results exist, one model is made per interviewer task marked
     * "Delete", with its status forced to "C", and the ids are ignored. Otherwise every task whose
     * argintv id is among the given ids is queried and its stored interviewer, group and status
     * are copied. Both maps are keyed by interviewer task id.
     */
    private Map<Long, InterviewCancelModel> getCancelModels(Iterable<Long> longs, List<ArgIntvUpdateResultEntity> updateDataEntityList) {
        Map<Long, InterviewCancelModel> cancelModels = Maps.newHashMapWithExpectedSize(16);
        if(CollectionUtils.isNotEmpty(updateDataEntityList)){
            for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
                Long groupId = argIntvUpdateResultEntity.getGroupId();
                List<ArgIntvUpdateIntvTaskEntity> argInterviewerTasks = argIntvUpdateResultEntity.getArgInterviewerTasks();
                for (ArgIntvUpdateIntvTaskEntity argInterviewerTask : argInterviewerTasks) {
                    // Empty task entries and entries with any other change type are skipped.
                    if (!HRObjectUtils.isEmpty(argInterviewerTask) && HRStringUtils.equals("Delete", argInterviewerTask.getChangeType())) {

                        InterviewCancelModel interviewCancelModel = new InterviewCancelModel();
                        interviewCancelModel.setInterviewerId(argInterviewerTask.getInterviewerId());
                        interviewCancelModel.setInterviewerTaskId(argInterviewerTask.getIntvTaskId());
                        interviewCancelModel.setGroupId(groupId);
                        interviewCancelModel.setTaskStatus("C");
                        // A duplicate task id overwrites the earlier model.
                        cancelModels.put(argInterviewerTask.getIntvTaskId(), interviewCancelModel);
                    }
                }
            }
            // This returns without querying, even when no task was deleted, which gives an empty
            // map.
            return cancelModels;
        }
        DynamicObject[] taskObjects = IntvTaskHelper.getInstance().getIntvTaskObjs(new QFilter("argintv.id", "in", longs));

        for (DynamicObject taskObject : taskObjects) {
            InterviewCancelModel interviewCancelModel = new InterviewCancelModel();
            interviewCancelModel.setInterviewerId(taskObject.getLong("INTERVIEWER.id"));
            interviewCancelModel.setInterviewerTaskId(taskObject.getLong("id"));
            interviewCancelModel.setGroupId(taskObject.getLong("INTVGROUP.id"));
            interviewCancelModel.setTaskStatus(taskObject.getString("taskstatus"));
            cancelModels.put(taskObject.getLong("id"), interviewCancelModel);
        }
        return cancelModels;
    }
}
