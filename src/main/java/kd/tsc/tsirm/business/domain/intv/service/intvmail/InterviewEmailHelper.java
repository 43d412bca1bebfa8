/*
 * Builds the HTML fragments of interview notification emails: title lines for arrange, update and
 * cancel notices, a details list for each interview group (format, position, employing
 * organization, time, address), one card per candidate with an embedded photo and an optional
 * evaluation link, and an AI question block. The generateTable overloads gather the arrangement's
 * interviews, variables and candidates. generateTableParam then builds a mail parameter, and
 * commonInterviewTable walks the interview groups, calling commonAssemblyOneInterviewerTable and
 * commonAssemblyEmailContent for each group's candidates. The title methods write their output
 * back into a map supplied by the caller. The only shared state is the singleton instance and the
 * logger.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.InterviewAiService;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewCancelModel;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailAddrParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @desc 面试邮件
 */
public class InterviewEmailHelper {

    /**
     * Logger used by getImgBase64Str to record read, close and encoding failures; those failures
     * are logged rather than thrown.
     */
    private static final Log LOG = LogFactory.getLog(InterviewEmailHelper.class);

    /**
     * Private so that the only instance is the eagerly created one below, reached through
     * getInstance.
     */
    private InterviewEmailHelper() {
    }

    /**
     * Eagerly built singleton; it has no instance fields, so every caller shares it without any
     * per-call state.
     */
    private static final InterviewEmailHelper INTERVIEW_EMAIL_HELPER = new InterviewEmailHelper();

    /**
     * Returns the shared instance; only the title generators are instance methods, while the table
     * builders are static.
     */
    public static InterviewEmailHelper getInstance() {
        return INTERVIEW_EMAIL_HELPER;
    }

    /**
     * Formats the localized cancel label into the HTML_TITLE template; the already formatted label
     * is itself passed as the default text for resource key InterviewEmailHelper_35 before being
     * placed in the outer template.
     */
    public void generateForCancel(Map<String, Object> conMap) {
        String htmlTitle = InterviewAiHtml.HTML_TITLE.getHtml();
        String titleLabel = String.format(" <div class=\"title-content\">%s</div>", ResManager.loadKDString("取消面试通知",
            "InterviewEmailHelper_31", "tsc-tsirm-business"));
        String title = String.format(htmlTitle, ResManager.loadKDString(titleLabel,
            "InterviewEmailHelper_35", "tsc-tsirm-business"));
        // Results go back into the caller's map under "interviewertitle" and
        // "interviewdashedline", so callers read conMap after this call rather than a return
        // value.
        conMap.put("interviewertitle", title);
        conMap.put("interviewdashedline", InterviewAiHtml.HTML_DASHED_LINE.getHtml());
    }

    /**
     * Update title for an Object-valued map; the candidate name is HTML-escaped, and a missing
     * "interviewcandiname" entry becomes the text "null" through String.valueOf.
     */
    public void generateFirstLineForUpdateObj(Map<String, Object> conMap) {
        String htmlTitle = InterviewAiHtml.HTML_TITLE.getHtml();
        String titleLabel = String.format(" <div class=\"title-content\">面试安排修改通知-%s</div>",
            StringEscapeUtils.escapeHtml4(String.valueOf(conMap.get("interviewcandiname"))));
        String title = String.format(htmlTitle, ResManager.loadKDString(titleLabel,
            "InterviewEmailHelper_34", "tsc-tsirm-business"));
        conMap.put("interviewertitle", title);
        conMap.put("interviewdashedline", InterviewAiHtml.HTML_DASHED_LINE.getHtml());
    }

    /**
     * Same update title as the Object-map variant but for a String-valued map; the two must be
     * kept identical, since they share resource key InterviewEmailHelper_34.
     */
    public void generateFirstLineForUpdate(Map<String, String> conMap) {
        String htmlTitle = InterviewAiHtml.HTML_TITLE.getHtml();
        String titleLabel = String.format(" <div class=\"title-content\">面试安排修改通知-%s</div>",
            StringEscapeUtils.escapeHtml4(String.valueOf(conMap.get("interviewcandiname"))));
        String title = String.format(htmlTitle, ResManager.loadKDString(titleLabel,
            "InterviewEmailHelper_34", "tsc-tsirm-business"));
        conMap.put("interviewertitle", title);
        conMap.put("interviewdashedline", InterviewAiHtml.HTML_DASHED_LINE.getHtml());
    }

    public void generateFirstLineForArrangeObj(Map<String, Object> conMap) {
        String htmlTitle = InterviewAiHtml.HTML_TITLE.getHtml();
        // ccFlag accepts either a Boolean or any value whose toString parses as true ignoring
        // case; for example "TRUE" gives true, "yes" gives false, and a missing entry gives false.
        boolean ccFlag = conMap.get("ccFlag") != null && (conMap.get("ccFlag") instanceof Boolean
            ? (Boolean) conMap.get("ccFlag") : Boolean.parseBoolean(conMap.get("ccFlag").toString()));
        String candiName = StringEscapeUtils.escapeHtml4(String.valueOf(conMap.get("interviewcandiname")));
        String titleLabel;
        // Copy recipients get the same invitation title with a copy prefix; everything else in
        // both branches is identical.
        if (ccFlag) {
            titleLabel = String.format(
                "<div class=\"title-content\">抄送-候选人<span class=\"interview-name\">【%s】</span>的面试任务邀约</div>",
                candiName);
        } else {
            titleLabel = String.format(
                "<div class=\"title-content\">候选人<span class=\"interview-name\">【%s】</span>的面试任务邀约</div>",
                candiName);
        }
        String title = String.format(htmlTitle, ResManager.loadKDString(titleLabel,
            "InterviewEmailHelper_33", "tsc-tsirm-business"));
        conMap.put("interviewertitle", title);
        conMap.put("interviewdashedline", InterviewAiHtml.HTML_DASHED_LINE.getHtml());
    }

    public void generateFirstLineForArrange(Map<String, String> conMap) {
        String htmlTitle = InterviewAiHtml.HTML_TITLE.getHtml();
        // String-map twin of the arrange title; Boolean.parseBoolean already treats null as false,
        // so the null check only makes that explicit.
        boolean ccFlag = conMap.get("ccFlag") != null && Boolean.parseBoolean(conMap.get("ccFlag"));
        String candiName = StringEscapeUtils.escapeHtml4(String.valueOf(conMap.get("interviewcandiname")));
        String titleLabel;
        if (ccFlag) {
            titleLabel = String.format(
                "<div class=\"title-content\">抄送-候选人<span class=\"interview-name\">【%s】</span>的面试任务邀约</div>",
                candiName);
        } else {
            titleLabel = String.format(
                "<div class=\"title-content\">候选人<span class=\"interview-name\">【%s】</span>的面试任务邀约</div>",
                candiName);
        }
        String title = String.format(htmlTitle, ResManager.loadKDString(titleLabel,
            "InterviewEmailHelper_33", "tsc-tsirm-business"));
        conMap.put("interviewertitle", title);
        conMap.put("interviewdashedline", InterviewAiHtml.HTML_DASHED_LINE.getHtml());
    }


    /**
     * 生成表格，支持所有面试安排类型
     */
    public static String generateTable(DynamicObject dataEntity, InterviewNoticeModel interviewNoticeModel,
        Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap, InterviewNoticeModel editTypeNoticeModel) {
        // Reads the interview list, variable info and candidate array from the arrangement entity
        // and delegates to the five-argument generateTableParam with no cancel ids and no cancel
        // models, which ends with an empty interviewer filter so no group is skipped by
        // interviewer.
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);
        DynamicObject[] candidateDbList = IntvMailHelper.getCandidateDbArray(dataEntity);
        InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, interviewNoticeModel, editTypeNoticeModel);
        return generateTableParam(param, candidateDbList, null, groupUpdateMap, null);
    }


    /**
     * 生成表格，支持所有面试安排类型
     */
    public static String generateTable(DynamicObject dataEntity, InterviewNoticeModel interviewNoticeModel,
        Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap, InterviewNoticeModel editTypeNoticeModel,
        List<Long> interviewerId, List<DynamicObject> intvTaskList) {
        // Same gathering as the shorter overload, but also passes an interviewer id filter and the
        // interview task list, which enables per-interviewer group filtering and the evaluation
        // link with its task id.
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);
        DynamicObject[] candidateDbList = IntvMailHelper.getCandidateDbArray(dataEntity);
        InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, interviewNoticeModel,
            editTypeNoticeModel);
        // The task list must be set on the param here, because generateTableParam copies it from
        // mailParam onto the table param that commonInterviewTable reads.
        param.setIntvTaskList(intvTaskList);
        return generateTableParam(param, candidateDbList, null, groupUpdateMap, null, interviewerId);
    }

    /**
     * 面试任务生成表格
     */
    public static String generateTableParam(InterviewMailParam mailParam, DynamicObject[] candidateDbList,
        List<Long> candidateCancelIds, Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
        Map<Long, InterviewCancelModel> cancelModels, List<Long> interviewerId) {
        // Six-argument form: derives the mail type from the notice and edit-notice models, builds
        // a fresh table param, and hands over the interviewer filter unchanged.
        DynamicObject dataEntity = mailParam.getDataEntity();
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        InterviewNoticeModel noticeType = mailParam.getNoticeType();
        InterviewNoticeModel editNoticeType = mailParam.getEditNoticeType();
        DynamicObjectCollection groupEntry = IntvMailCommonHelper.getInterviewGroupByEntity(dataEntity);
        Map<Long, String> interviewerMailContentMap =
            Maps.newLinkedHashMapWithExpectedSize(16);
        //面试邮件： 类型：新增，修改，取消
        InterviewMailType editType = IntvMailCommonHelper.getInterviewMailType(noticeType, editNoticeType);
        InterviewNoticeModel editorModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, editType);
        InterviewMailParam interviewTableParam =
            new InterviewMailParam(interviewDbjList, noticeType, editorModel);
        // Records on the table param whether this is an update that cancels interviewers, a flag
        // derived from the same two notice models.
        boolean isUpdateCancel = IntvMailCommonHelper.getIsUpdateCancel(noticeType, editNoticeType);
        interviewTableParam.setUpdateCancel(isUpdateCancel);
        // commonInterviewTable reads the task list for evaluation-link task ids and the entity for
        // the interviewerai flag from this param, so both are copied over here.
        interviewTableParam.setIntvTaskList(mailParam.getIntvTaskList());
        interviewTableParam.setDataEntity(mailParam.getDataEntity());
        return getInterviewTableByCfgMsg(interviewTableParam, candidateDbList, groupEntry, interviewerMailContentMap,
            candidateCancelIds, groupUpdateEntity, cancelModels, interviewerId);
    }

    /**
     * 配置消息获取面试内容
     *
     * @param candidateCancelIds        取消面试的候选人id
     */
    public static String getInterviewTableByCfgMsg(
        InterviewMailParam mailType, DynamicObject[] candidateDbList,
        DynamicObjectCollection groupEntry, Map<Long, String> interviewerMailContentMap,
        List<Long> candidateCancelIds, Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
        Map<Long, InterviewCancelModel> cancelModels, List<Long> interviewerId) {
        // Direct pass-through kept as a named entry point for configured-message callers.
        return commonInterviewTable(mailType, candidateDbList, groupEntry, interviewerMailContentMap, candidateCancelIds,
            groupUpdateEntity, cancelModels, interviewerId);
    }


    /**
     * 生成邮件表格公用方法
     */
    public static String generateTableParam(InterviewMailParam mailParam, DynamicObject[] candidateDbList,
        List<Long> candidateCancelIds, Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
        Map<Long, InterviewCancelModel> cancelModels) {
        // Five-argument form: same steps as the six-argument overload, but it does not copy the
        // task list or the data entity onto interviewTableParam.
        DynamicObject dataEntity = mailParam.getDataEntity();
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        InterviewNoticeModel noticeType = mailParam.getNoticeType();
        InterviewNoticeModel editNoticeType = mailParam.getEditNoticeType();
        DynamicObjectCollection groupEntry = IntvMailCommonHelper.getInterviewGroupByEntity(dataEntity);
        Map<Long, String> interviewerMailContentMap =
            Maps.newLinkedHashMapWithExpectedSize(16);
        //面试邮件： 类型：新增，修改，取消
        InterviewMailType editType = IntvMailCommonHelper.getInterviewMailType(noticeType, editNoticeType);
        InterviewNoticeModel editorModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, editType);
        InterviewMailParam interviewTableParam =
            new InterviewMailParam(interviewDbjList, noticeType, editorModel);
        boolean isUpdateCancel = IntvMailCommonHelper.getIsUpdateCancel(noticeType, editNoticeType);
        interviewTableParam.setUpdateCancel(isUpdateCancel);
        // Continues through the seven-argument getInterviewTableByCfgMsg, which adds an empty
        // interviewer list.
        return getInterviewTableByCfgMsg(interviewTableParam, candidateDbList, groupEntry, interviewerMailContentMap,
            candidateCancelIds, groupUpdateEntity, cancelModels);
    }


    /**
     * 配置消息获取面试内容
     *
     * @param candidateCancelIds        取消面试的候选人id
     */
    public static String getInterviewTableByCfgMsg(
        InterviewMailParam mailType, DynamicObject[] candidateDbList,
        DynamicObjectCollection groupEntry, Map<Long, String> interviewerMailContentMap,
        List<Long> candidateCancelIds, Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
        Map<Long, InterviewCancelModel> cancelModels) {
        // An empty interviewer list means no group is filtered by interviewer and no evaluation
        // link is built, since the link needs a non-empty list.
        return commonInterviewTable(mailType, candidateDbList, groupEntry,
            interviewerMailContentMap,
            candidateCancelIds, groupUpdateEntity, cancelModels, Lists.newArrayListWithCapacity(0));

    }


    /**
     * 公用生成表格
     * 1.  candidateDbList  是批量发邮件时候需要的数据  所有候选人
     * 2.  candidateCancelIds  取消面试候选人
     *
     * @param candidateCancelIds        取消面试的候选人id
     */
    private static String commonInterviewTable(InterviewMailParam mailType,
        DynamicObject[] candidateDbList,
        DynamicObjectCollection groupEntry, Map<Long, String> interviewerMailContentMap, List<Long> candidateCancelIds,
        Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, Map<Long, InterviewCancelModel> cancelModels,
        List<Long> interviewerId) {

        //新增面试信息
        InterviewNoticeModel addType = mailType.getNoticeType();
        //编辑类型
        InterviewMailType editType = mailType.getEditNoticeType().getInterviewMailType();

        // The task list is only used later to look up the interview task id for the evaluation
        // link.
        List<DynamicObject> intvTaskList = mailType.getIntvTaskList();

        // One builder collects the HTML of every kept group in group order; the capacity is only a
        // presize.
        StringBuilder ccTable = new StringBuilder(5200);
        for (DynamicObject group : groupEntry) {
            long groupId = group.getLong("id");
            // In edit mode, groups that IntvMailHelper.editorInterviewProcess reports for this
            // edit type are left out entirely.
            if (addType.getInterviewMailType() == InterviewMailType.EDIT
                && IntvMailHelper.editorInterviewProcess(groupUpdateEntity, editType, groupId)) {
                continue;
            }
            // With an interviewer filter, a group is kept only if one of its "intver" entries has
            // an fbasedataid id in the filter; for example, filter [7] and group interviewers 3
            // and 5 means the group is skipped.
            if (!interviewerId.isEmpty() && group.getDynamicObjectCollection("intver").stream()
                .noneMatch(intver -> interviewerId.contains(intver.getDynamicObject("fbasedataid").getLong("id")))) {
                continue;
            }
            // Picks this group's candidates out of the full candidate array.
            List<DynamicObject> groupList = IntvMailHelper.getGroupList(candidateDbList, group);

            //组装这组面试的候选人内容
            String curGroupTable =
                assemblyOneInterviewerTable(groupList, candidateCancelIds, addType.getInterviewMailType(), editType,
                    interviewerId, intvTaskList);
            // The candidate HTML is empty when the group has no candidates or, for a single
            // cancel, none of them are in candidateCancelIds; such groups get no details list
            // either.
            if (HRStringUtils.isEmpty(curGroupTable)) {
                continue;
            }
            // Decides whether the time line may show the old time struck through.
            boolean isEditorUpdate = IntvMailHelper.getIsUpdate(addType, editType);
            String interviewMethod = addType.getInterviewMethodName();
            //表格开始
            ccTable.append("<ul class=\"interviewInf\">");
            ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
                ResManager.loadKDString("面试形式：",
                    "InterviewEmailHelper_0", "tsc-tsirm-business"), interviewMethod));

            // Position and organization come from the first candidate of the whole array, not of
            // this group, so candidateDbList must hold at least one entry here.
            String interviewPositionName = candidateDbList[0].getString("position.name");
            ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
                ResManager.loadKDString("面试职位：",
                    "InterviewEmailHelper_1", "tsc-tsirm-business"), interviewPositionName));

            long positionId =
                candidateDbList[0].getLong("position.id");
            // If the position cannot be loaded, the employing organization line is simply omitted.
            DynamicObject position = PositionHelper.queryOne(positionId);
            Optional.ofNullable(position).ifPresent(p -> {
                String useDept = IntvVariableInfoHelper.getUseDeptOrgName(position);
                ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
                    ResManager.loadKDString("用人组织：",
                        "InterviewEmailHelper_3", "tsc-tsirm-business"), useDept));
            });

            //获取时间信息
            String formatInterviewTime = IntvMailCommonHelper.getFormatIntvTime(group);
            // Appends the time line; for an update whose group time changed, the old time is shown
            // struck through next to the new one.
            getInterviewTime(groupUpdateEntity, groupId, ccTable, isEditorUpdate, formatInterviewTime);

            Long interviewMethodId = addType.getInterviewMethodId();

            // The address line is written only for the two preset interview methods KEY_1010 and
            // KEY_1040; any other method gets no address line.
            if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId) || TSIRMPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {
                // When the group's address changed, getLineAddress uses the second template, which
                // strikes through the original address.
                boolean intvAddrChange = IntvMailHelper.getIntvAddrChange(groupUpdateEntity, group);
                String formatInterviewAddr =
                    IntvMailHelper.getLineAddress(addType, editType, group, groupUpdateEntity, null,
                        new InterviewMailAddrParam("intvervedioaddress",
                            ResManager.loadKDString("<li><span class=\"interview-left\">面试地点：</span>%s </li>",
                                "InterviewEmailHelper_6", "tsc-tsirm-business"),
                            ResManager.loadKDString(
                                "<li><span class=\"interview-left\">面试地点：</span>%s （原面试地点：<s style=\" text-decoration: line-through;\"> %s）</s></li>",
                                "InterviewEmailHelper_4", "tsc-tsirm-business")), intvAddrChange);

                ccTable.append(formatInterviewAddr);
            }

            // The details list is closed before the candidate cards, so the cards follow the list
            // in the HTML.
            ccTable.append("</ul>");
            //追加这组面试的候选人内容
            ccTable.append(curGroupTable);

            // Notices that come from a cancellation end the group here and never get the AI
            // marker.
            if (addType.getFromCancel() != null && addType.getFromCancel()) {
                continue;
            }

            //获取面试官对应面试官ai问题引用
            boolean interviewerAIOpen = AiConfigHelper.getInstance().getIfOpen("intervieweraiemail");
            if (!interviewerAIOpen) {
                continue;
            }
            // The data entity is set on the param only by the six-argument generateTableParam;
            // when it is null no marker is added.
            DynamicObject argIntv = mailType.getDataEntity();
            Optional.ofNullable(argIntv).ifPresent(dynamicObject -> {
                if (argIntv.getBoolean("interviewerai")) {
                    // Appends the first group candidate's id in braces as a marker in the returned
                    // HTML; no AI question text is generated in this method.
                    ccTable.append("{").append(groupList.get(0).getLong("id")).append("}");

                }
            });
        }
        // The string is empty when every group was skipped.
        return ccTable.toString();
    }


    /**
     * ai测试邮件预览
     */
    public static String assemblyOneInterviewerTable4Preview(DynamicObject appfile, Map<String, Object> mailMap,
        boolean isIntverMsg, DynamicObject dataEntity) {

        // Builds a preview from mailMap values; each missing value is replaced by a braced
        // placeholder label so the layout still shows every field.
        StringBuilder ccTable = new StringBuilder(5200);
        ccTable.append("<ul class=\"interviewInf\">");
        //面试信息
        ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
            ResManager.loadKDString("面试形式：",
                "InterviewEmailHelper_0", "tsc-tsirm-business"),
            mailMap.get("interviewmethod") == null ? ResManager.loadKDString("{面试形式}", "InterviewEmailHelper_20",
                "tsc-tsirm-business") : mailMap.get("interviewmethod")));

        // Values are formatted with %s, so a non-null value of any type is shown through its
        // toString.
        Object interviewPositionName = mailMap.get("interviewpositionname");
        ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
            ResManager.loadKDString("面试职位：",
                "InterviewEmailHelper_1", "tsc-tsirm-business"),
            interviewPositionName == null ? ResManager.loadKDString("{面试职位}", "InterviewEmailHelper_21",
                "tsc-tsirm-business") : interviewPositionName));

        Object useDept = mailMap.get("adminorgsdpt");
        ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
            ResManager.loadKDString("用人组织：",
                "InterviewEmailHelper_3", "tsc-tsirm-business"),
            useDept == null ? ResManager.loadKDString("{用人组织}", "InterviewEmailHelper_22",
                "tsc-tsirm-business") : useDept));

        Object formatInterviewTime = mailMap.get("interviewtime");
        // Only the arrange and cancel scenes add time and address lines; for any other scene type
        // the list holds just format, position and organization.
        if (CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId().equals(mailMap.get("msgSceneType"))) {
            ccTable.append(String.format(
                ResManager.loadKDString("<li><span class=\"interview-left\">面试时间：</span>%s</li>",
                    "InterviewEmailHelper_5", "tsc-tsirm-business"), formatInterviewTime == null
                ? ResManager.loadKDString("{面试时间}", "InterviewEmailHelper_23", "tsc-tsirm-business")
                : formatInterviewTime));

            // Phone interviews get no address line; the check compares mailMap's method text with
            // the localized phone label, so it relies on both using the same display text.
            if (!ResManager.loadKDString("电话面试", "InterviewEmailHelper_24",
                "tsc-tsirm-business").equals(mailMap.get("interviewmethod"))) {
                // The location falls back from "interviewlocation" to "interviewvediolocation" to
                // ""; for example, location "" and video location "room A" gives "room A". Both
                // fields are read as String.
                Object interviewLocation = StringUtils.isEmpty((String)mailMap.get("interviewlocation"))
                    ? mailMap.get("interviewvediolocation") == null ? "" : mailMap.get("interviewvediolocation")
                    : mailMap.get("interviewlocation");
                //面试地址为空时显示占位文字
                ccTable.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("<li><span class=\"interview-left\">面试地点：</span>%s </li>",
                        "InterviewEmailHelper_25", "tsc-tsirm-business"),
                    HRObjectUtils.isEmpty(interviewLocation)
                        ? ResManager.loadKDString("{面试地址}", "InterviewEmailHelper_26", "tsc-tsirm-business")
                        : interviewLocation));
            }
        } else if (CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId().equals(mailMap.get("msgSceneType"))) {
            // The cancel preview uses the struck-through template, filling the old-time slot with
            // the localized label itself because no real original time exists in a preview.
            ccTable.append(String.format(Locale.ROOT,
                ResManager.loadKDString(
                    "<li><span class=\"interview-left\">面试时间：</span>%s （原面试时间：<s style=\" text-decoration: line-through;\"> %s）</s></li>",
                    "InterviewEmailHelper_2", "tsc-tsirm-business"), HRObjectUtils.isEmpty(formatInterviewTime)
                ? ResManager.loadKDString("{面试时间}", "InterviewEmailHelper_28", "tsc-tsirm-business")
                : formatInterviewTime, ResManager.loadKDString("原面试时间",
                "InterviewEmailHelper_27", "tsc-tsirm-business")));

            if (!ResManager.loadKDString("电话面试", "InterviewEmailHelper_29",
                "tsc-tsirm-business").equals(mailMap.get("interviewmethod"))) {
                // Same location fallback as the arrange scene, feeding the struck-through address
                // template, whose old-address slot also receives just a label.
                Object interviewlocation = StringUtils.isEmpty((String)mailMap.get("interviewlocation"))
                    ? mailMap.get("interviewvediolocation") == null ? "" : mailMap.get("interviewvediolocation")
                    : mailMap.get("interviewlocation");
                //面试地址为空时显示占位文字
                ccTable.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("<li><span class=\"interview-left\">面试地点：</span>%s （原面试地点：<s style=\" text-decoration: line-through;\"> " +
                        "%s）</s></li>",
                        "InterviewEmailHelper_4", "tsc-tsirm-business"),
                    HRObjectUtils.isEmpty(interviewlocation)
                        ? ResManager.loadKDString("{面试地点}", "IntvMailCommonHelper_3", "tsc-tsirm-business")
                        : interviewlocation, ResManager.loadKDString("原面试地点",
                        "InterviewEmailHelper_27", "tsc-tsirm-business")));
            }
        }
        // Closes the details list before the candidate card, matching the real-send layout.
        ccTable.append("</ul>");

        //添加内容
        ccTable.append(assemblyEmailContent(appfile, isIntverMsg));

        // If the AI email setting is off, the preview ends after the candidate card.
        boolean interviewerAIOpen = AiConfigHelper.getInstance().getIfOpen("intervieweraiemail");
        if (!interviewerAIOpen) {
            return ccTable.toString();
        }
        // With the setting on and the entity flag set, the preview appends the fixed default
        // answer block directly instead of the id marker that the real-send path writes.
        Optional.ofNullable(dataEntity).ifPresent(dynamicObject -> {
            if (dataEntity.getBoolean("interviewerai")) {
                ccTable.append(appendAiQuestion(appfile, true));
            }
        });
        return ccTable.toString();
    }


    /**
     * 组织一组面试官的表格
     */
    private static String assemblyOneInterviewerTable(List<DynamicObject> dynamicObjects,
        List<Long> candidateCancelIds, InterviewMailType type, InterviewMailType editType, List<Long> interviewerId,
        List<DynamicObject> intvTaskList) {
        // Thin wrapper kept so the group-level call site names its purpose.
        return commonAssemblyOneInterviewerTable(dynamicObjects, candidateCancelIds, type, editType, interviewerId,
            intvTaskList);

    }

    /**
     * 组织一组面试官的表格
     */
    private static String commonAssemblyOneInterviewerTable(List<DynamicObject> dynamicObjects,
        List<Long> candidateCancelIds, InterviewMailType type, InterviewMailType editType, List<Long> interviewerId,
        List<DynamicObject> intvTaskList) {
        //邮件内容
        StringBuilder interviewerTable = new StringBuilder(5200);
        // Records whether any candidate survived the cancel filter; only the single-cancel branch
        // below consults it.
        boolean hasText = false;
        //面试官的面试候选人
        for (DynamicObject dynamicObject : dynamicObjects) {
            // The candidate's own id is what candidateCancelIds is matched against.
            long candidateId = dynamicObject.getLong("id");

            // 取消面试，排除未取消面试成功的候选人
            if (type == InterviewMailType.CANCEL_SINGLE && !candidateCancelIds.contains(candidateId)) {
                // For a single cancel, only candidates whose cancellation succeeded, as listed in
                // candidateCancelIds, get a card.
                continue;
            }
            hasText = true;
            //添加内容
            interviewerTable.append(assemblyEmailContent(dynamicObject, interviewerId, intvTaskList));
        }
        // For other types the builder is already empty when there are no candidates, so both
        // branches return "" in that case.
        if (InterviewMailType.CANCEL_SINGLE == type) {
            return hasText ? interviewerTable.toString() : "";
        } else {
            return interviewerTable.toString();
        }
    }

    /**
     * 添加内容
     */
    private static String assemblyEmailContent(DynamicObject obj, List<Long> interviewerId,
        List<DynamicObject> intvTaskList) {
        // Real-send path: builds the evaluation link when interviewer ids are given.
        return commonAssemblyEmailContent(obj, interviewerId, true, true, intvTaskList);
    }


    /**
     * 添加内容
     */
    private static String assemblyEmailContent(DynamicObject obj, boolean isIntverMsg) {
        // Preview path: with no interviewer ids and isRealSend false, the evaluation link stays
        // empty.
        return commonAssemblyEmailContent(obj, Lists.newArrayListWithCapacity(0), isIntverMsg, false,
            Lists.newArrayList());
    }

    /**
     * 公用添加内容
     */
    private static String commonAssemblyEmailContent(DynamicObject obj, List<Long> interviewerId, boolean isIntverMsg,
        boolean isRealSend, List<DynamicObject> intvTaskList) {
        // Template with eight %s slots, filled in the order of the final String.format call.
        String personWrapper = InterviewAiHtml.PERSON_WRAPPER.getHtml();

        String appId = String.valueOf(obj.getLong("id"));
        String resumeId = IntvMailCommonHelper.getValue(obj, "appres.id");
        //候选人头像
        DynamicObject appFileFromDb =
            AppFileHelper.queryOne(obj.getLong("id"), "appres");
        DynamicObject resume = appFileFromDb.getDynamicObject("appres");
        String personImage = "";
        // Without a resume the image path stays empty, so only the server base URL is fetched;
        // with a resume but no photo the default avatar path is used.
        if (null != resume) {
            String photoUrl = resume.getString("photo");
            if (ObjectUtils.isEmpty(photoUrl)) {
                personImage = "/images/pc/emotion/default_person_82_82.png";
            } else {
                personImage = photoUrl;
            }
        }
        // Relative image paths are made absolute with the imageServer.url system property so they
        // can be downloaded below.
        personImage = System.getProperty("imageServer.url") + personImage;

        // The image is downloaded and embedded as a data URI; when the download fails,
        // getImgBase64Str returns "" and the URI has no payload.
        String imgBase64Str = "data:image/png;base64," + getImgBase64Str(personImage);

        //面试评价链接
        String detailUrl = "";
        // The evaluation link is built only for a real send that has at least one interviewer id.
        if (CollectionUtils.isNotEmpty(interviewerId) && isRealSend) {
            HashMap<String, String> param = Maps.newHashMapWithExpectedSize(2);
            param.put("app_id", appId);
            param.put("resume_id", resumeId);

            // Interviewer ids are joined with commas; for example [7, 9] becomes "7,9".
            List<String> interStrIdList = interviewerId.stream().map(String::valueOf).collect(Collectors.toList());
            String interStr = String.join(",", interStrIdList);

            param.put("interviewers", interStr);

            if (CollectionUtils.isNotEmpty(intvTaskList)) {
                // The task id comes from the first task whose interviewer id equals the first id
                // in the filter; with filter [7, 9] and tasks for interviewers 9 and 7, the task
                // for 7 is used. If no task matches, the parameter is left out.
                intvTaskList.stream()
                    .filter(intv -> intv.getDynamicObject("interviewer")
                        .getLong("id") == interviewerId.get(0))
                    .map(intv -> intv.getLong("id")).findFirst().ifPresent(interviewTaskId -> {
                        param.put("interviewtaskid", String.valueOf(interviewTaskId));
                    });
            }

            // The link opens the evaluation form tsirm_intvevaltaskir with the collected
            // parameters.
            detailUrl = IntvMailUtils.getFormDetailUrl("tsirm_intvevaltaskir", param);
        }

        // Candidate text fields are HTML-escaped before they go into the template.
        String candidateName = StringEscapeUtils.escapeHtml4(IntvMailCommonHelper.getValue(obj, "appres.fullname"));
        //性别
        String gender = "";
        // The gender field may hold either a loaded object, whose name is used, or a bare Long
        // mapped by getGender; any other value leaves gender empty.
        if (!Objects.isNull(obj.get("appres.gender")) && obj.get("appres.gender") instanceof DynamicObject){
            gender = StringEscapeUtils.escapeHtml4(obj.getDynamicObject("appres.gender").getString("name"));
        }

        if (!Objects.isNull(obj.get("appres.gender")) && obj.get("appres.gender") instanceof Long){
            gender = IntvMailCommonHelper.getGender(obj.getLong("appres.gender"));
        }

        //学历
        String highEducation = StringEscapeUtils.escapeHtml4(
            IntvMailCommonHelper.getValue(obj, "appres.highesteducation.name"));
        //毕业院校
        String graduateSchool = StringEscapeUtils.escapeHtml4(
            IntvMailCommonHelper.getValue(obj, "appres.highesteduschool.name"));
        // The escaped school name fills the {0} slot of the label through the resource loader's
        // trailing argument.
        String graduateSchoolLabel = ResManager.loadKDString("  <div class=\"school\">毕业院校：{0}</div>",
            "InterviewEmailHelper_7", "tsc-tsirm-business", graduateSchool);
        //专业
        String specialty = StringEscapeUtils.escapeHtml4(IntvMailCommonHelper.getValue(obj, "appres.highestspecialty"));
        // The working-years integer is turned into display text by ResumeAnalysisHelper.
        int workYears = obj.getInt("appres.workingyears");
        String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workYears);
        String workYearShowLabel = ResManager.loadKDString(" <div class=\"time\" style=\"margin-left:12px;\">工作年限：{0}</div>",
            "InterviewEmailHelper_8", "tsc-tsirm-business", workYearShow);
        String info = ResManager.loadKDString("获取候选人更多信息、录入面试评价",
            "InterviewEmailHelper_9", "tsc-tsirm-business");
        // The school and work-years labels share one template slot, placed side by side.
        return String.format(personWrapper, imgBase64Str, candidateName, gender, highEducation, specialty,
            graduateSchoolLabel + workYearShowLabel, detailUrl, info);
    }


    /**
     * Closes each interviewer's content with a div, matching the div opened in
     * addToInterviewerMap, and closes one div in the shared builder.
     */
    private static void appendSuffix(Map<Long, String> interviewerMailContentMap, StringBuilder ccTable) {
        for (Map.Entry<Long, String> longStringEntry : interviewerMailContentMap.entrySet()) {
            String value = longStringEntry.getValue();
            longStringEntry.setValue(value + "</div>");
        }
        ccTable.append("</div>");
    }

    /**
     * 组织面试官面试信息表格
     */
    private static void assembleInterviewTable(Map<Long, String> interviewerMailContentMap,
        Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, InterviewMailType editType, long groupId,
        List<DynamicObject> interviewerDbObj, StringBuilder interviewTable,
        Map<Long, InterviewCancelModel> cancelModels, boolean isUpdateCancel) {
        // Decides for each interviewer in the group whether this group's table is added to that
        // interviewer's mail content.
        for (DynamicObject next : interviewerDbObj) {
            long curInterviewId = next.getLong("id");
            boolean cancelInterviewerTask =
                IntvMailHelper.getInstance().isCancelInterviewerTaskFlag(cancelModels, groupId, curInterviewId);
            // In an update that cancels interviewers, those whose tasks are cancelled according to
            // cancelModels get nothing.
            if (isUpdateCancel && cancelInterviewerTask) {
                continue;
            }
            //追加面试官只发邮件给追加的面试官
            if (InterviewMailType.EDIT_ADD_INTERVIEW == editType) {

                // For the add-interviewer edit, only newly added interviewers receive the table;
                // the group must have an entry in groupUpdateEntity.
                ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdAdd();
                if (!interViewerIdAdd.contains(curInterviewId)) {
                    continue;
                }
                //取消只发邮件给取消的面试官
            } else if (InterviewMailType.EDIT_CANCEL_INTERVIEW == editType) {
                // For the cancel-interviewer edit, an empty update map lets every interviewer
                // through; otherwise only deleted interviewers receive the table.
                if (MapUtils.isNotEmpty(groupUpdateEntity)) {
                    ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                    List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdDelete();
                    if (!interViewerIdAdd.contains(curInterviewId)) {
                        continue;
                    }
                }
            } else if (InterviewMailType.EDIT_UPDATE == editType) {
                ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdNoChange();
                // For a plain update, only interviewers who stayed on the group get mail, and only
                // when the time or the address changed.
                boolean isChange = IntvMailHelper.getInterviewerTimeOrAddrChange(argIntvUpdateResultEntity);
                //面试官未变，并且时间或面试地址变化则发邮件
                if (!interViewerIdAdd.contains(curInterviewId) || !isChange) {
                    continue;
                }
            }
            addToInterviewerMap(interviewerMailContentMap, interviewTable, curInterviewId);
        }
    }

    /**
     * 每个面试官的邮件追加
     */
    private static void addToInterviewerMap(Map<Long, String> interviewerMailContentMap, StringBuilder interviewTable,
        long curInterviewId) {
        // The first table for an interviewer opens the interview_table div; later tables are
        // appended to it. For example, interviewer 7 first gets the opening div plus T1, then that
        // text plus T2.
        String interviewTables = interviewerMailContentMap.get(curInterviewId);
        if (HRStringUtils.isNotEmpty(interviewTables)) {
            interviewTables = interviewTables + interviewTable;
            interviewerMailContentMap.put(curInterviewId, interviewTables);
        } else {
            String tableTitleContent = "<div class='interview_table'>";
            interviewerMailContentMap.put(curInterviewId, tableTitleContent + interviewTable);
        }
    }

    /**
     * 获取面试时间
     */
    private static void getInterviewTime(Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, long groupId,
        StringBuilder oneTableTitleContent, boolean isEditorUpdate, String formatInterviewTime) {
        // timeValue stays true unless the struck-through line was written, so exactly one time
        // line is appended.
        boolean timeValue = true;
        if (isEditorUpdate) {
            // When isEditorUpdate is true, groupUpdateEntity must contain this groupId, because
            // its result is dereferenced at once.
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
            if (argIntvUpdateResultEntity.isGroupIntvTimeChange()) {
                oneTableTitleContent.append(String.format(ResManager.loadKDString(
                    "<li><span class=\"interview-left\">面试时间：</span>%s （原面试时间：<s style=\" text-decoration: line-through;\"> %s）</s></li>",
                    "InterviewEmailHelper_2", "tsc-tsirm-business"), formatInterviewTime,
                    IntvMailCommonHelper.getFormatIntvTime(argIntvUpdateResultEntity.getOldGroupDO())));
                timeValue = false;
            }
        }
        if (timeValue) {
            //面试时间
            oneTableTitleContent.append(String.format(
                ResManager.loadKDString("<li><span class=\"interview-left\">面试时间：</span>%s</li>",
                    "InterviewEmailHelper_5", "tsc-tsirm-business"), formatInterviewTime));
        }
    }

    /**
     * AI问题建议
     */
    public static String appendAiQuestion(DynamicObject appFile, boolean fromPreview) {
        // The header gets the localized recommendation sentence; the answer block is the wrapper,
        // the header, the questions and a closing div.
        String answerWrapper = InterviewAiHtml.ANSWER_WRAPPER.getHtml();
        String answerHeader = InterviewAiHtml.ANSWER_HEADER.getHtml();
        String answerInfo = ResManager.loadKDString(
            "根据候选人信息和应聘职位信息为您推荐以下面试问题：",
            "InterviewEmailHelper_10", "tsc-tsirm-business");
        answerHeader = String.format(answerHeader, answerInfo);
        String questionTable;

        // Previews use a fixed default answer block and make no AI call or database write.
        if (fromPreview) {
            questionTable = InterviewAiHtml.DEFAULT_ANSWER.getHtml();
        } else {
            // Reloads the application file and asks InterviewAiService for questions; a non-empty
            // result is also stored on the file through AppFileHelper.
            DynamicObject dynamicObject = AppFileHelper.queryOne(appFile.getLong("id"));
            String aiQuestion = InterviewAiService.getInstance().getAiQuestion(dynamicObject);

            // 生成的ai问题，更新主表字段
            if (HRStringUtils.isNotEmpty(aiQuestion)) {
                AppFileHelper.updateInterviewerQuestion(dynamicObject, aiQuestion);
            }
            // The raw AI text is formatted for display after saving, so the saved value is the
            // unformatted one.
            aiQuestion = InterviewAiService.getInstance().formatResult(aiQuestion, true);
            questionTable = String.format("<p>%s<p>", aiQuestion);
        }
        return answerWrapper + answerHeader + questionTable + "</div>";
    }

    /***
     * 图片地址内容转Base64码
     *
     * @param imgUrl 图片地址
     * @return Base64码
     */
    public static String getImgBase64Str(String imgUrl) {
        // 开始读取文件
        InputStream inputStream = null;
        // data stays null if opening or reading the URL fails.
        byte[] data = null;
        try {
            URL url = new URL(imgUrl);
            URLConnection conn = url.openConnection();
            inputStream = conn.getInputStream();
            ByteArrayOutputStream outPut = new ByteArrayOutputStream();
            int ch;
            // Copies the stream into memory one byte at a time until read returns -1.
            while ((ch = inputStream.read()) != -1) {
                outPut.write(ch);
            }
            data = outPut.toByteArray();
            // The stream is also closed in the finally block, which covers the paths where reading
            // throws.
            inputStream.close();
        } catch (IOException e) {
            LOG.error("getImgBase64Str error:{}", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("inputStream.close() error:{}", e.getMessage());
                }
            }
        }
        // 对字节数组Base64编码
        String rlt = "";
        try {
            // Base64 turns every 3 bytes into 4 characters, so a 3-byte image gives 4 characters;
            // when data is null the encoder throws, the exception is caught and logged, and "" is
            // returned.
            rlt = new String(Base64.getEncoder().encode(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.error("getImgBase64Str UnsupportedEncodingException:{}", e.getMessage());
        }

        return rlt; // 返回Base64编码过的字节数组字符串
    }
}
