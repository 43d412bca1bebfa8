/*
 * Builds the HTML mail bodies, SMS text and per-group schedule tables for interview notifications
 * to interviewers, candidates and the receptionist. processAddNew is the entry point for a new
 * round. It loads the interviewers, candidates and template variables of the arrangement entity,
 * then collects send beans from three paths: the interviewer path in IntvMailCommonHelper,
 * processCandidateMail and processReceptionistMail. The table builders walk each group of the
 * round and skip groups an edit does not touch. Each rendered group block is appended to a shared
 * CC table and also added, per interviewer, to a caller-supplied map that appendSuffix closes at
 * the end. Edit and cancel behaviour is steered by a pair of InterviewNoticeModel values (notice
 * type and edit type), a per-group ArgIntvUpdateResultEntity map and a map of InterviewCancelModel
 * task records.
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
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.common.constants.intv.IntvMailConstants;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewCancelModel;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailAddrParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.enums.intv.EmailTemplateTag;
import kd.tsc.tsirm.common.enums.intv.InterviewMailRol;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.common.constants.IntvCfgMsgTempfdConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;
import kd.tsc.tsrbs.common.utils.Num2ChUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.jetbrains.annotations.NotNull;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 面试邮件通知相关业务
 */
public class IntvMailHelper {
    public static final Log log = LogFactory.getLog(IntvMailHelper.class);
    /**
     * Static data-access helper bound to the haos_adminorghr entity, created once when the class
     * loads and shared by every caller.
     */
    public static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("haos_adminorghr");
    /**
     * Static data-access helper bound to the bos_user entity, created once at class load and
     * shared like the one above.
     */
    public static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    /**
     * Lazy-holder singleton: the JVM creates INSTANCE the first time getInstance touches this
     * nested class, and class initialisation guarantees a single instance across threads without
     * explicit locking.
     */
    private static class IntvMailHelperHolder {
        private static final IntvMailHelper INSTANCE = new IntvMailHelper();
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private IntvMailHelper() {
    }

    /**
     * Each call rewrites the static IntvMailConstants.VARIABLE_INFO_NAME map before returning the
     * singleton. Every variable key is mapped to its localized brace placeholder label, loaded
     * through ResManager in the current language. Repeated calls overwrite the same keys, so the
     * map does not grow, but it does pick up a language switch. Static helpers here that call
     * getInstance, such as assembleInterviewTable, refresh the map as a side effect.
     */
    public static IntvMailHelper getInstance() {
        // 变量动态值配置
        IntvMailConstants.VARIABLE_INFO_NAME.put("workingYears", ResManager.loadKDString("{工作年限}", "RecruitmentStageNewEdit_1", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("gender", ResManager.loadKDString("{性别}", "RecruitmentStageNewEdit_2", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("school", ResManager.loadKDString("{毕业院校}", "RecruitmentStageNewEdit_3", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("specialty", ResManager.loadKDString("{专业}", "RecruitmentStageNewEdit_4", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("highestdegree", ResManager.loadKDString("{学位}", "RecruitmentStageNewEdit_5", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("highesteducation", ResManager.loadKDString("{学历}", "RecruitmentStageNewEdit_6", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("compName", ResManager.loadKDString("{公司名称}", "RecruitmentStageNewEdit_7", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("deptName", ResManager.loadKDString("{部门名称}", "RecruitmentStageNewEdit_8", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("intvName", ResManager.loadKDString("{面试官姓名}", "RecruitmentStageNewEdit_9", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("intvMail", ResManager.loadKDString("{面试官邮箱}", "RecruitmentStageNewEdit_10", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("groupCandateName", ResManager.loadKDString("{候选人姓名}", "RecruitmentStageNewEdit_11", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("groupCandateMail", ResManager.loadKDString("{候选人邮箱}", "RecruitmentStageNewEdit_12", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("intvtime", ResManager.loadKDString("{面试时间}", "RecruitmentStageNewEdit_13", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("intvAddress", ResManager.loadKDString("{面试地址}", "RecruitmentStageNewEdit_14", "tsc-tsirm-business"));
        // This key's resource id is out of sequence with its neighbours; the label is still looked
        // up by that id, so the two must stay paired.
        IntvMailConstants.VARIABLE_INFO_NAME.put("intvVideoAddress", ResManager.loadKDString("{视频面试地址}", "RecruitmentStageNewEdit_21", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("interviewtitle", ResManager.loadKDString("{面试标题}", "RecruitmentStageNewEdit_15", "tsc-tsirm-business"));
        // The key name is mapped to the applied-position label, while jobTitle below is mapped to
        // the position-title label; both keys coexist in the map.
        IntvMailConstants.VARIABLE_INFO_NAME.put("name", ResManager.loadKDString("{应聘职位}", "RecruitmentStageNewEdit_16", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("jobTitle", ResManager.loadKDString("{职位名称}", "RecruitmentStageNewEdit_17", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("currentDate", ResManager.loadKDString("{当前日期}", "RecruitmentStageNewEdit_18", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("hrName", ResManager.loadKDString("{面试安排人}", "RecruitmentStageNewEdit_19", "tsc-tsirm-business"));
        IntvMailConstants.VARIABLE_INFO_NAME.put("hrPhone", ResManager.loadKDString("{面试安排人手机}", "RecruitmentStageNewEdit_20", "tsc-tsirm-business"));
        // The holder's INSTANCE is returned only after the map has been refreshed.
        return IntvMailHelperHolder.INSTANCE;
    }


    /**
     * 新增面试轮处理
     */
    public List<InterviewMailSendBean> processAddNew(DynamicObject dataEntity,
                                                     List<DynamicObject> interviewerTaskList,
                                                     List<DynamicObject> candidateTaskList,
                                                     boolean send,
                                                     InterviewNoticeModel interviewNoticeModel,
                                                     Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap,
                                                     InterviewNoticeModel editTypeNoticeModel) {
        // Interviewer records for the whole arrangement, later narrowed per group by
        // getGroupInterviewer.
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
        // Base variable map used to replace placeholders in every template below. The candidate
        // path also writes address entries into it, so later paths see those changes.
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);
        // Candidate records are loaded once and shared by all three notification paths.
        DynamicObject[] candidateDbList = getCandidateDbArray(dataEntity);
        // Send beans are collected in the order interviewers, candidates, receptionist; the same
        // order reaches sendMessage and the caller.
        List<InterviewMailSendBean> sendMailBeanList = new LinkedList<>();
        // 面试官
        if (interviewNoticeModel.isNoticeInterviewer()) {
            // This constructor includes the interviewer list, which the interviewer table needs to
            // resolve group interviewers.
            InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, interviewNoticeModel, editTypeNoticeModel);
            // Cancel ids and cancel models are passed as null because a new round has no
            // cancellations.
            List<InterviewMailSendBean> interviewerMailSendBeans = IntvMailCommonHelper.getInstance().processInterviewerMail(param, interviewerTaskList
                    , candidateDbList, null, groupUpdateMap, null);
            // All interviewer beans are added as one batch.
            sendMailBeanList.addAll(interviewerMailSendBeans);
        }
        // 候选人
        if (interviewNoticeModel.isNoticeCandidate()) {
            // The candidate mail body template comes from field txtmailcandidate_tag of the
            // arrangement entity.
            String candidateRichText = dataEntity.getString("txtmailcandidate_tag");
            // The candidate mail subject comes from field copitheme.
            String candidateTheme = dataEntity.getString("copitheme");
            // The candidate path needs no interviewer list, so this constructor omits it.
            InterviewMailParam mailParam = new InterviewMailParam(dataEntity, variableInfo, interviewNoticeModel, editTypeNoticeModel);
            // Cancel ids are null here; processCandidateMail reads that list only for
            // CANCEL_SINGLE notices.
            List<InterviewMailSendBean> candidateMailSendBeans = processCandidateMail(mailParam, candidateTaskList, candidateDbList,
                    candidateRichText, candidateTheme, null, groupUpdateMap);
            // Candidate beans follow the interviewer beans in the result list.
            sendMailBeanList.addAll(candidateMailSendBeans);
        }
        // 接待人员
        if (interviewNoticeModel.isNoticeReceiver() && interviewNoticeModel.isEmailReceiver()) {
            // The receptionist body template comes from txtmailunawares_tag. This block runs only
            // when both the receiver notice and its e-mail channel flag are set.
            String richText = dataEntity.getString("txtmailunawares_tag");
            // The receptionist subject comes from field recptheme.
            String interviewTheme = dataEntity.getString("recptheme");
            // The interviewer list is included because the receptionist table lists the
            // interviewers of each group.
            InterviewMailParam mailParam = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, interviewNoticeModel, editTypeNoticeModel);
            // At most one bean comes back, or none when an edit changes no address.
            List<InterviewMailSendBean> receptionMailSendBeans = processReceptionistMail(mailParam, candidateDbList, richText, interviewTheme, groupUpdateMap);
            // Receptionist beans are appended last.
            sendMailBeanList.addAll(receptionMailSendBeans);
        }
        // When send is false the beans are only built and returned, so the caller decides what to
        // do with them.
        if (send) {
            // 发送通知
            IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
        }
        // The same list is returned whether or not it was sent.
        return sendMailBeanList;
    }

    /**
     * 查询面试安排中的候选人信息
     */
    public static DynamicObject[] getCandidateDbArray(DynamicObject dataEntity) {
        // 获取面试安排中的候选人ID
        List<Long> appFileIds = dataEntity.getDynamicObjectCollection("intvcandate").stream().map(
                appFile -> appFile.getLong("fbasedataid_id")).collect(Collectors.toList());
        // Filters by the fbasedataid_id values taken from multi-base field intvcandate, then
        // queries RESUME_HELPER for only the comma-joined APP_FILE_FIELDS. Callers such as the
        // table builders index element 0, so the arrangement needs at least one candidate.
        QFilter filter = new QFilter("id", "in", appFileIds);
        // 查询候选人信息
        return IntvMailCommonHelper.RESUME_HELPER.queryOriginalArray(String.join(",", IntvMailCommonHelper.APP_FILE_FIELDS), filter.toArray());
    }

    /**
     * 变量替换
     *
     * @param dynamicVariable 动态参数列表
     * @param largeText       变量模版
     * @param variableInfo    变量参数列表
     * @return 变量替换后的内容
     */
    public String getSmsContent(String largeText, Map<String, String> variableInfo, Map<String, String> dynamicVariable) {
        // 替换动态变量
        for (Map.Entry<String, String> dynamicVar : dynamicVariable.entrySet()) {
            // Keys are inserted into a regex unquoted, so a key containing regex metacharacters
            // matches by regex rules, not literally.
            String key = dynamicVar.getKey();
            // The value becomes the replacement string of replaceAll.
            String value = dynamicVar.getValue();
            // An entry with an empty key or value is skipped, which leaves its placeholder for the
            // variableInfo pass that follows.
            if (HRStringUtils.isNotEmpty(key) && HRStringUtils.isNotEmpty(value)) {
                // 匹配替换问题。非空进行空字符的替换;
                // $会有特殊处理。$变成RDS_CHAR_DOLLAR,然后轮询轮询到RDS_CHAR_DOLLAR又给变成$
                value = value.replaceAll("\\$", "RDS_CHAR_DOLLAR");
                // Replaces every "{key}" occurrence. Example: with key intvtime and value "10:00
                // $5", the masked value is "10:00 RDS_CHAR_DOLLAR5". This keeps replaceAll from
                // reading "$5" as a group reference, which would fail or substitute a group.
                largeText = largeText.replaceAll("\\{" + key + "}", value);
                // Restores masked dollars after each entry. Any literal RDS_CHAR_DOLLAR already in
                // the template is turned into "$" as well.
                largeText = largeText.replaceAll("RDS_CHAR_DOLLAR", "\\$");
            }
        }
        // Dynamic variables are applied first, so a key present in both maps takes the dynamic
        // value: its placeholder is already gone when replaceVariable runs.
        return IntvMailCommonHelper.replaceVariable(largeText, variableInfo);
    }

    /***
     * 获取面试信息表格
     * @param mailType: 邮件通知场景
     * @param candidateDbList: 候选人信息
     * @param groupEntry: 面试组信息
     * @param cancelAllCandidateIds: 需要取消的候选人信息
     * @Param interviewerMailContentMap: 每个面试官的面试信息列表
     * @param groupUpdateEntity: 修改的时候，面试组相关的更新信息
     * @return:面试信息列表
     */
    public static String getInterviewTableByCfgMsg(InterviewMailParam mailType,
                                                   DynamicObject[] candidateDbList,
                                                   DynamicObjectCollection groupEntry,
                                                   Map<Long, String> interviewerMailContentMap,
                                                   List<Long> cancelAllCandidateIds,
                                                   Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                                   Map<Long, InterviewCancelModel> cancelModels) {
        // Delegates with an empty interviewer-id list. Unlike getInterviewTable, the result is
        // passed through Jsoup and appendHeader, so label elements are filled and only body HTML
        // is returned.
        return commonInterviewTable(mailType, candidateDbList, groupEntry, interviewerMailContentMap, cancelAllCandidateIds, groupUpdateEntity, cancelModels, Lists.newArrayListWithCapacity(0));
    }

    /**
     * 生成发送邮件和页面预览的面试信息表格
     *
     * @param mailType                   邮件内容参数
     * @param candidateDbList            候选人实体
     * @param groupEntry                 面试轮实体
     * @param interviewerMailContentMap  面试官实体名字信息
     * @param candidateCancelIds         需要取消的候选人信息
     * @param groupUpdateEntity          编辑修改的标志性参数映射
     * @param cancelModels               各面试官取消表
     * @param interviewerId              面试官id
     */
    private static String commonInterviewTable(InterviewMailParam mailType,
                                               DynamicObject[] candidateDbList,
                                               DynamicObjectCollection groupEntry,
                                               Map<Long, String> interviewerMailContentMap,
                                               List<Long> candidateCancelIds,
                                               Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                               Map<Long, InterviewCancelModel> cancelModels, List<Long> interviewerId) {
        // Interviewer records that the per-group interviewer lookup draws from.
        DynamicObject[] interviewDbjList = mailType.getInterviewDbjList();
        // The notice model carries the mail type, interview method, title and organisational form
        // used throughout the loop.
        InterviewNoticeModel addType = mailType.getNoticeType();
        // The edit notice model is dereferenced unconditionally, so callers must always pass one,
        // even for non-edit notices.
        InterviewMailType editType = mailType.getEditNoticeType().getInterviewMailType();
        // When set, interviewers whose task in the group has status A are left out of the
        // per-interviewer map (see assembleInterviewTable).
        boolean isUpdateCancel = mailType.isUpdateCancel();
        // Id-to-record map used by getGroupInterviewer for each group.
        Map<Long, DynamicObject> interviewDbMap = IntvMailCommonHelper.getInstance().getInterviewerDbMap(interviewDbjList);
        // The CC table collects every group block that passes appendInterviewerTableToCC.
        StringBuilder ccTable = new StringBuilder(5200);
        // Counts appended group blocks. If it stays 0, the method returns "" rather than an empty
        // wrapper div.
        int ccTableIsAppendCount = 0;
        // The wrapper is opened here and closed by appendSuffix after the loop.
        ccTable.append("<div class='interview_table'>");
        // Groups are visited in entry order; the index also drives the group number in the title.
        int len = groupEntry.size();
        // 组
        for (int i = 0; i < len; i++) {
            // Current group row of the round.
            DynamicObject group = groupEntry.get(i);
            // The group id keys both the update map and the cancel models.
            long groupId = group.getLong("id");
            // For EDIT notices, editorInterviewProcess decides from the edit type and this group's
            // update record whether the group is skipped entirely.
            if (addType.getInterviewMailType() == InterviewMailType.EDIT &&
                    editorInterviewProcess(groupUpdateEntity, editType, groupId)) {
                // A skipped group adds nothing to the CC table or the per-interviewer map, but the
                // index still advances.
                continue;
            }
            // 当前组候选人信息列表
            List<DynamicObject> groupList = getGroupList(candidateDbList, group);
            // 当前组面试官信息列表
            List<DynamicObject> interviewerDbObj = getGroupInterviewer(interviewDbMap, group);
            // Comma-joined names of the group's interviewers, shown in the block title.
            String interviewerNames = interviewerDbObj.stream().map(intv -> intv.getString("name")).collect(Collectors.joining(","));
            // 更新、取消、变更所需要判定的变量
            boolean isCancel = getIsCancel(addType.getInterviewMailType());
            // 获取非接待人员的列表
            String curGroupTable = IntvMailCommonHelper.getInstance().assemblyOneInterviewerTable(groupList, candidateCancelIds, addType.getInterviewMailType(), editType, interviewerId);
            // An empty group table means no candidate rows applied, so no block is built for this
            // group.
            if (HRStringUtils.isEmpty(curGroupTable)) {
                continue;
            }
            // Outer div of one group block; it is closed after the candidate table is appended.
            StringBuilder interviewTable = new StringBuilder(5200);
            // Class used to style a single group block.
            interviewTable.append("<div class='interview_table_onetable'>");
            // Title section of the block: first line, position, time, optional address,
            // interviewers and, on cancel, candidates.
            StringBuilder oneTableTitleContent = new StringBuilder(5200);
            // Opens the title section before its child divs are appended.
            oneTableTitleContent.append("<div>");
            // True only for an EDIT notice with edit type EDIT_UPDATE, which enables the
            // old-versus-new time display.
            boolean isEditorUpdate = getIsUpdate(addType, editType);

            // Filled by getCancelTitleTxt as a side effect, then joined into the candidates line
            // further down.
            List<String> cancelCandidateNames = Lists.newArrayListWithCapacity(10);
            // Stays null outside cancel notices; getTableFirstLine reads it only for cancel types.
            String cancelTitleTxt = null;
            // Cancel notices need a cancel title and the list of cancelled names.
            if (isCancel) {
                // Also fills cancelCandidateNames with the names to show.
                cancelTitleTxt = getCancelTitleTxt(candidateCancelIds, addType, cancelModels, groupId, groupList, cancelCandidateNames);
            }
            // Uses i + 1, so a group keeps its position number in the round even when earlier
            // groups were skipped.
            String tableHeaderMethodLine = getTableFirstLine(addType, i + 1, cancelTitleTxt);
            // The first line goes at the top of the title section.
            oneTableTitleContent.append(tableHeaderMethodLine);

            // The position name is taken from the first candidate of the whole arrangement, so
            // every group shows the same position.
            oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>职位名称：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_15", "tsc-tsirm-business"),
                    candidateDbList[0].getString("position.name")));
            // 判断时间是否修改了，需要增加高亮
            String formatInterviewTime = IntvMailCommonHelper.getFormatIntvTime(group);
            // Appends either the plain time or, after an edited time change, the new time in red
            // with the old time struck through.
            getInterviewTime(groupUpdateEntity, groupId, oneTableTitleContent, isEditorUpdate, formatInterviewTime);
            // 判断地点是否修改,如果是线下面试的相关，就要重新变量替换一个高亮的地址
            Long interviewMethodId = addType.getInterviewMethodId();
            // The address line is added only for interview methods KEY_1010 and KEY_1040; any
            // other method gets no address line.
            if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId) || TSIRMPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {
                // True when the group address or interviewer address flag is set in this group's
                // update record.
                boolean intvAddrChange = getIntvAddrChange(groupUpdateEntity, group);
                // dynamicVariable is null here, so no SMS address variables are written. The two
                // templates are the plain address line and the new-versus-old address line, and
                // intvervedioaddress names the video-address field.
                String formatInterviewAddr = IntvMailHelper.getLineAddress(addType, editType, group, groupUpdateEntity, null,
                        new InterviewMailAddrParam("intvervedioaddress",
                                ResManager.loadKDString("<div>面试地址：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_19", "tsc-tsirm-business"),
                                ResManager.loadKDString("<div>最新面试地址： <span class=\"emphasis_red\">%s</span>（原面试地址为： <s class=\"emphasis_black\">%s</s>）</div>", "IntvMailConstant_20", "tsc-tsirm-business")),
                        intvAddrChange);
                // The address line is placed after the time line.
                oneTableTitleContent.append(formatInterviewAddr);

            }
            // The interviewers line is always shown.
            oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>面试官：%s</div>", "IntvMailConstant_22", "tsc-tsirm-business"), interviewerNames));
            // 候选人
            if (isCancel) {
                // For cancel notices the names gathered by getCancelTitleTxt are listed,
                // comma-joined.
                oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>候选人：%s</div>", "IntvMailConstant_23", "tsc-tsirm-business"), String.join(",", cancelCandidateNames)));
            }
            // The title section goes before the candidate table inside the group block.
            interviewTable.append(oneTableTitleContent);
            // The candidate table rendered for this group.
            interviewTable.append(curGroupTable);
            // Closes the group block opened at its creation.
            interviewTable.append("</div>");
            // Adds the finished block to the content of each interviewer who should receive it.
            assembleInterviewTable(interviewerMailContentMap, groupUpdateEntity, editType, groupId, interviewerDbObj, interviewTable, cancelModels, isUpdateCancel);
            // True when any task of this group has status C or E.
            boolean cancelTypeFlag = isCancelInterviewerTaskFlag(cancelModels, groupId);
            // On cancel, a group with no C or E task is left out of the CC table but may still
            // reach the per-interviewer map.
            ccTableIsAppendCount += appendInterviewerTableToCC(ccTable, interviewTable, cancelTypeFlag, isCancel);
        }
        // Null signals that no interviewer received any block. It is checked before the counter,
        // so a non-empty map with zero CC blocks yields "".
        if (MapUtils.isEmpty(interviewerMailContentMap)) {
            return null;
        }
        // Closes each interviewer's wrapper and the CC wrapper exactly once; calling it again
        // would add extra closing tags.
        appendSuffix(interviewerMailContentMap, ccTable);
        // appendHeader fills the label elements and returns only the body's inner HTML.
        return ccTableIsAppendCount == 0 ? "" : appendHeader(Jsoup.parse(ccTable.toString()));
    }

    /**
     * 面试信息表（页面发邮件使用）
     * @param mailType                   邮件内容类型
     * @param candidateDbList            候选人信息实体
     * @param groupEntry                 组信息实体
     * @param interviewerMailContentMap      面试官名字列表
     * @param candidateCancelIds         需要取消的候选人id
     * @Param groupUpdateEntity          面试轮编辑时的更新内容
     * @param cancelModels               面试官的取消任务
     * @param interviewerId              面试官id列表
     * @return:面试信息表
     */
    public static String getInterviewTableByCfgMsg(InterviewMailParam mailType, DynamicObject[] candidateDbList, DynamicObjectCollection groupEntry,
                                                   Map<Long, String> interviewerMailContentMap, List<Long> candidateCancelIds
            , Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                                   Map<Long, InterviewCancelModel> cancelModels, List<Long> interviewerId) {
        // Same pipeline as the overload above, but with an explicit interviewer-id list for
        // assemblyOneInterviewerTable.
        return commonInterviewTable(mailType, candidateDbList, groupEntry, interviewerMailContentMap, candidateCancelIds, groupUpdateEntity, cancelModels, interviewerId);
    }


    /**
     * 生成发送邮件和页面预览的面试信息表格
     *
     * @param mailType                   邮件内容参数
     * @param candidateDbList            候选人实体
     * @param groupEntry                 面试轮实体
     * @param interviewerMailContentMap  面试官实体名字信息
     * @param candidateCancelIds         需要取消的候选人信息
     * @param groupUpdateEntity          编辑修改的标志性参数映射
     * @param cancelModels               各面试官取消表
     */
    public static String getInterviewTable(InterviewMailParam mailType,
                                           DynamicObject[] candidateDbList,
                                           DynamicObjectCollection groupEntry,
                                           Map<Long, String> interviewerMailContentMap,
                                           List<Long> candidateCancelIds,
                                           Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                           Map<Long, InterviewCancelModel> cancelModels) {
        // Same inputs as commonInterviewTable; the loop differs only in how interviewer ids reach
        // the candidate table and in the final return.
        DynamicObject[] interviewDbjList = mailType.getInterviewDbjList();
        // Notice model supplying the mail type, interview method and title data.
        InterviewNoticeModel addType = mailType.getNoticeType();
        // The edit notice model is required here as well.
        InterviewMailType editType = mailType.getEditNoticeType().getInterviewMailType();
        // Controls whether interviewers with an A task are left out of the per-interviewer map.
        boolean isUpdateCancel = mailType.isUpdateCancel();
        // Id-to-interviewer map for the per-group lookups.
        Map<Long, DynamicObject> interviewDbMap = IntvMailCommonHelper.getInstance().getInterviewerDbMap(interviewDbjList);
        // 拼接面试安排表
        StringBuilder ccTable = new StringBuilder(5200);
        // Appended-group counter; zero produces "".
        int ccTableIsAppendCount = 0;
        // Opened here and closed by appendSuffix.
        ccTable.append("<div class='interview_table'>");
        // Number of groups in the round.
        int len = groupEntry.size();
        // 组
        for (int i = 0; i < len; i++) {
            // Current group.
            DynamicObject group = groupEntry.get(i);
            // Key into the update map and cancel models.
            long groupId = group.getLong("id");
            // EDIT notices skip groups the edit type does not concern.
            if (addType.getInterviewMailType() == InterviewMailType.EDIT && editorInterviewProcess(groupUpdateEntity, editType, groupId)) {
                // The skipped group contributes nothing, but its number is still consumed.
                continue;
            }
            // 当前组候选人信息列表
            List<DynamicObject> groupList = getGroupList(candidateDbList, group);
            // 当前组面试官信息列表
            List<DynamicObject> interviewerDbObj = getGroupInterviewer(interviewDbMap, group);
            // Names shown in the interviewers line.
            String interviewerNames = interviewerDbObj.stream().map(intv -> intv.getString("name")).collect(Collectors.joining(","));
            // Ids of this group's interviewers, derived per group and passed to
            // assemblyOneInterviewerTable.
            List<Long> interviewIdList = interviewerDbObj.stream().map(intv -> intv.getLong("id")).collect(Collectors.toList());
            // 更新、取消、变更所需要判定的变量
            boolean isCancel = getIsCancel(addType.getInterviewMailType());
            // 获取非接待人员的列表
            String curGroupTable = IntvMailCommonHelper.getInstance().assemblyOneInterviewerTable(groupList, candidateCancelIds,
                    addType.getInterviewMailType(), editType, interviewIdList);
            // No candidate rows means no block for this group.
            if (HRStringUtils.isEmpty(curGroupTable)) {
                // Moves on without building a block.
                continue;
            }
            // Group block wrapper.
            StringBuilder interviewTable = new StringBuilder(5200);
            // Same class as in commonInterviewTable.
            interviewTable.append("<div class='interview_table_onetable'>");
            // Title section builder.
            StringBuilder oneTableTitleContent = new StringBuilder(5200);
            // Opens the title section.
            oneTableTitleContent.append("<div>");
            // Enables the old-versus-new time display only for EDIT with EDIT_UPDATE.
            boolean isEditorUpdate = getIsUpdate(addType, editType);
            // Collects cancelled names through getCancelTitleTxt.
            List<String> cancelCandidateNames = Lists.newArrayListWithCapacity(10);
            // Used only when the notice is a cancel type.
            String cancelTitleTxt = null;
            // Cancel notices compute the title and the names together.
            if (isCancel) {
                // Fills cancelCandidateNames as a side effect.
                cancelTitleTxt = getCancelTitleTxt(candidateCancelIds, addType, cancelModels, groupId, groupList, cancelCandidateNames);
            }
            // Group number counts skipped groups too.
            String tableHeaderMethodLine = getTableFirstLine(addType, i + 1, cancelTitleTxt);
            // First line of the title.
            oneTableTitleContent.append(tableHeaderMethodLine);


            // Position name is taken from candidate 0, so the candidate array must not be empty.
            oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>职位名称：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_15", "tsc-tsirm-business"),
                    candidateDbList[0].getString("position.name")));
            // Current formatted time of the group, which is the new time after an edit.
            String formatInterviewTime = IntvMailCommonHelper.getFormatIntvTime(group);
            // Appends a plain or highlighted time line.
            getInterviewTime(groupUpdateEntity, groupId, oneTableTitleContent, isEditorUpdate, formatInterviewTime);

            // 判断地点是否修改
            Long interviewMethodId = addType.getInterviewMethodId();
            // Address lines exist only for methods KEY_1010 and KEY_1040.
            if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId) || TSIRMPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {
                // Interviewer-side change flags decide whether old and new addresses are shown.
                boolean intvAddrChange = getIntvAddrChange(groupUpdateEntity, group);
                // Without dynamic variables, only the formatted HTML line comes back.
                String formatInterviewAddr = IntvMailHelper.getLineAddress(addType, editType, group, groupUpdateEntity, null,
                        new InterviewMailAddrParam("intvervedioaddress",
                                ResManager.loadKDString("<div>面试地址：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_19", "tsc-tsirm-business"),
                                ResManager.loadKDString("<div>最新面试地址： <span class=\"emphasis_red\">%s</span>（原面试地址为： <s class=\"emphasis_black\">%s</s>）</div>", "IntvMailConstant_20", "tsc-tsirm-business")),
                        intvAddrChange
                );
                // Address line follows the time line.
                oneTableTitleContent.append(formatInterviewAddr);
            }
            // Interviewers line.
            oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>面试官：%s</div>", "IntvMailConstant_22", "tsc-tsirm-business"), interviewerNames));
            // Cancelled candidates are listed only for cancel notices.
            if (isCancel) {
                // Names joined with commas; an empty list yields an empty value after the label.
                oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>候选人：%s</div>", "IntvMailConstant_23", "tsc-tsirm-business"), String.join(",", cancelCandidateNames)));
            }
            // Title section first.
            interviewTable.append(oneTableTitleContent);
            // Candidate rows next.
            interviewTable.append(curGroupTable);
            // Closes the group block.
            interviewTable.append("</div>");
            // Distributes the block to the eligible interviewers.
            assembleInterviewTable(interviewerMailContentMap, groupUpdateEntity, editType, groupId, interviewerDbObj, interviewTable, cancelModels, isUpdateCancel);
            // True when the group holds a C or E task.
            boolean cancelTypeFlag = isCancelInterviewerTaskFlag(cancelModels, groupId);
            // Adds the block to the CC table unless this is a cancel and the group has no C or E
            // task.
            ccTableIsAppendCount += appendInterviewerTableToCC(ccTable, interviewTable, cancelTypeFlag, isCancel);
        }
        // Null when no interviewer was given any block.
        if (MapUtils.isEmpty(interviewerMailContentMap)) {
            return null;
        }
        // Closes all open wrappers.
        appendSuffix(interviewerMailContentMap, ccTable);
        // Unlike commonInterviewTable, returns the raw builder text with label elements left
        // unfilled.
        return ccTableIsAppendCount == 0 ? "" : ccTable.toString();
    }

    /**
     * 填充面试信息列表至总体面试信息表中
     * @param ccTable               总体面试信息表
     * @param interviewTable        面试信息表
     * @param cancelTypeFlag        取消标志
     * @param isCancel              是否取消
     * @return  插入的表格数（0或1）
     */
    public static int appendInterviewerTableToCC(StringBuilder ccTable, StringBuilder interviewTable, boolean cancelTypeFlag, boolean isCancel) {
        // Example: for a CANCEL notice whose group tasks all have status A, cancelTypeFlag is
        // false, so 0 is returned and the CC table is unchanged. Non-cancel notices always append.
        if (isCancel && !cancelTypeFlag) {
            return 0;
        }
        // The builder content is appended, not a reference to the builder, so later changes to
        // interviewTable do not affect ccTable.
        ccTable.append(interviewTable);
        // Returning 1 lets callers sum appended blocks into a counter.
        return 1;
    }

    /**
     * 获取组面试官列表
     * @param interviewDbMap  面试官id - 面试官信息
     * @param group           面试组实体
     * @return面试官列表
     */
    public static List<DynamicObject> getGroupInterviewer(Map<Long, DynamicObject> interviewDbMap, DynamicObject group) {
        // Interviewer ids come from multi-base field intver of the group row and are resolved
        // against the id map.
        DynamicObjectCollection interviewerMulBase = group.getDynamicObjectCollection("intver");
        return IntvMailCommonHelper.getInstance().getGroupInterviewList(interviewDbMap, interviewerMulBase);
    }

    /**
     * 获取组候选人列表
     * @param candidateDbList 候选人实体
     * @param group 面试轮实体
     * @return 组内候选人信息
     */
    public static List<DynamicObject> getGroupList(DynamicObject[] candidateDbList, DynamicObject group) {
        // Candidate ids come from the group's groupcandate entry and are matched against the
        // loaded candidate records.
        DynamicObjectCollection candidateEntry = group.getDynamicObjectCollection("groupcandate");
        return IntvMailCommonHelper.getInstance().getGroupCandidateIds(candidateDbList, candidateEntry);
    }


    /**
     * 判断面试地点是否变化
     * @param groupUpdateEntity  面试组更新标志
     * @param group 面试组
     * @return 地点或地址是否发生更改
     */
    public static boolean getIntvAddrChange(Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, DynamicObject group) {
        // False unless the map has content and the group's record reports a change.
        boolean changeFlag = false;
        // A null or empty map means there is no edit data, so no change is reported.
        if (MapUtils.isNotEmpty(groupUpdateEntity)) {
            // For a non-empty map, the group's entry is dereferenced directly, so every group must
            // have one.
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(group.getLong("id"));
            // Interviewer-side view: a group address change or an interviewer address change
            // counts.
            if (argIntvUpdateResultEntity.isGroupAddressChange() || argIntvUpdateResultEntity.isGroupInterviewerAddressChange()) {
                changeFlag = true;
            }
        }
        // The result feeds getLineAddress, which shows old and new addresses only when it is true.
        return changeFlag;
    }

    /**
     * 判断面试地点是否变化（候选人邮箱用）
     * @param groupUpdateEntity 面试组更新标志
     * @param group 面试组信息
     * @return  地点或者地址是否发生更改
     */
    public boolean getCandiAddrChange(Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, DynamicObject group) {
        // Candidate-side counterpart of getIntvAddrChange.
        boolean changeFlag = false;
        // Only null skips the lookup; for any non-null map, this group's record is read directly.
        if (!Objects.isNull(groupUpdateEntity)) {
            // Record of what the edit changed in this group.
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(group.getLong("id"));
            // Candidate-side view: a group address change or a candidate (app) address change
            // counts.
            if (argIntvUpdateResultEntity.isGroupAddressChange() || argIntvUpdateResultEntity.isGroupAppAddressChange()) {
                changeFlag = true;
            }
        }
        // Passed to getLineAddress as the change flag for the candidate address.
        return changeFlag;
    }

    /**
     * 是否为编辑更新
     * @param addType  投递的通知类型
     * @param editType 编辑后的通知类型
     * @return 判断是否进行了编辑更新
     */
    public static boolean getIsUpdate(InterviewNoticeModel addType, InterviewMailType editType) {
        // Example: notice EDIT with edit type EDIT_ADD_INTERVIEW gives false, so time and address
        // highlighting stays off.
        return InterviewMailType.EDIT == addType.getInterviewMailType() && InterviewMailType.EDIT_UPDATE == editType;
    }

    /**
     * 是否为取消
     * @param addType 投递的通知类型
     * @return 取消的通知类型
     */
    public static boolean getIsCancel(InterviewMailType addType) {
        // Whole cancellation and single-candidate cancellation are both treated as cancel notices.
        return InterviewMailType.CANCEL == addType || InterviewMailType.CANCEL_SINGLE == addType;
    }

    /**
     * 单个候选人取消和整体取消
     *
     * @param candidateCancelIds 需要取消的候选人id
     * @param addType            投递的通知类型
     * @param cancelModels       各面试官的取消记录
     * @param groupId            组id
     * @param groupList          候选人信息列表
     * @param cancelCandidateNames 需要取消的候选人姓名列表
     * @return 标题匹配的字符
     */
    public static String getCancelTitleTxt(List<Long> candidateCancelIds,
                                           InterviewNoticeModel addType,
                                           Map<Long, InterviewCancelModel> cancelModels,
                                           long groupId,
                                           List<DynamicObject> groupList,
                                           List<String> cancelCandidateNames) {
        // 判断当前组的面试官的取消记录是否处于同一个状态
        boolean cancelTypeFlag = isCancelInterviewerTaskFlag(cancelModels, groupId);
        // Fills cancelCandidateNames before the count is used below.
        assembleCancelCandidateNames(candidateCancelIds, addType, groupList, cancelCandidateNames);
        // Default title used when the group holds a C or E task.
        String cancelType = ResManager.loadKDString("取消本场面试", "IntvMailHelper_37", "tsc-tsirm-business");
        // Without a C or E task the title counts names instead. Example: a CANCEL_SINGLE notice, a
        // group of 3 candidates and 2 of them in candidateCancelIds give "取消本场 2 名候选人面试".
        if (!cancelTypeFlag) {
            cancelType = String.format(Locale.ROOT, ResManager.loadKDString("取消本场 %s 名候选人面试", "IntvMailHelper_38", "tsc-tsirm-business"), cancelCandidateNames.size());
        }
        // Becomes the last segment of the table's first line.
        return cancelType;
    }


    /**
     * 修改时，面试时间修改，会有标注
     * @param groupUpdateEntity  面试组更新标志
     * @param groupId             组信息
     *
     * @param oneTableTitleContent  单个表的头返回模版
     * @param isEditorUpdate       是否进行了更新
     * @param formatInterviewTime   面试时间格式化
     */
    private static void getInterviewTime(Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                         long groupId,
                                         StringBuilder oneTableTitleContent,
                                         boolean isEditorUpdate,
                                         String formatInterviewTime) {
        // Flag for the plain time line; it is cleared once the highlighted line has been written.
        boolean timeValue = true;
        // Old and new times are compared only for EDIT with EDIT_UPDATE.
        if (isEditorUpdate) {
            // In that mode, groupUpdateEntity must hold a record for this group.
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
            // Only a time change gets the highlighted line.
            if (argIntvUpdateResultEntity.isGroupIntvTimeChange()) {
                // New time in red, followed by the old time from the pre-edit group snapshot in
                // struck-through text.
                oneTableTitleContent.append(String.format(ResManager.loadKDString("<div>最新面试时间：<span class=\"emphasis_red\">%s</span>（原面试时间为： <s class=\"emphasis_black\">%s</s>）</div>", "IntvMailConstant_17", "tsc-tsirm-business")
                        , formatInterviewTime, IntvMailCommonHelper.getFormatIntvTime(argIntvUpdateResultEntity.getOldGroupDO())));
                // Prevents the plain line from being appended as well.
                timeValue = false;
            }
        }
        // Reached for non-edit notices, for other edit types, and for edit updates without a time
        // change.
        if (timeValue) {
            // Plain black time line.
            oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>面试时间：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_16", "tsc-tsirm-business"), formatInterviewTime));
        }
    }

    /**
     * 编辑面试轮对于面试信息的处理
     * @param groupUpdateEntity 编辑面试信息标志位
     * @param editType          编辑的面试类型
     * @param groupId           组信息
     * @return 当前组是否无需通知
     */
    public static boolean editorInterviewProcess(Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, InterviewMailType editType, long groupId) {
        // With no update data, no group is skipped.
        if (null == groupUpdateEntity) {
            return false;
        }
        // Record for this group; the branches below dereference it, so it must exist whenever the
        // edit type is one of them.
        ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
        // Field edit: the group is skipped when none of time, group address or interviewer address
        // changed.
        if (InterviewMailType.EDIT_UPDATE == editType) {
            // 信息变更
            boolean isChange = getInterviewerTimeOrAddrChange(argIntvUpdateResultEntity);
            // 面试时间、地点没变化，当场面试不通知
            return !isChange;
        } else if (InterviewMailType.EDIT_ADD_INTERVIEW == editType) {
            // 当新增面试官的获取面试官
            List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdAdd();
            // 没有新增面试官则不通知
            return CollectionUtils.isEmpty(interViewerIdAdd);
        } else if (InterviewMailType.EDIT_CANCEL_INTERVIEW == editType) {
            // Interviewer removal: the group is skipped when no interviewer was removed from it.
            List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdDelete();
            // A null or empty removal list means nobody needs the removal notice.
            return CollectionUtils.isEmpty(interViewerIdAdd);
        }
        // Any other edit type keeps the group.
        return false;
    }

    /***
     * 取消面试的候选人信息列表_供拼接提示语
     * @param cancelCandidateIds： 取消的候选人信息列表
     * @param addType： 场景枚举
     * @param groupList:候选人姓名信息
     */
    private static void assembleCancelCandidateNames(List<Long> cancelCandidateIds, InterviewNoticeModel addType, List<DynamicObject> groupList, List<String> cancelCandidateNames) {
        // Visits every candidate of the group in order, so the names appear in group order.
        for (DynamicObject dynamicObject : groupList) {
            // Candidate record id, matched against the cancel id list.
            long candidateId = dynamicObject.getLong("id");
            // Display name from the linked resume's fullname field.
            String candidateName = dynamicObject.getString("appres.fullname");
            // A single cancel lists only the candidates being cancelled.
            if (InterviewMailType.CANCEL_SINGLE == addType.getInterviewMailType()) {
                // contains autoboxes the long id to Long, matching the list elements by value.
                if (cancelCandidateIds.contains(candidateId)) {
                    cancelCandidateNames.add(candidateName);
                }
            } else {
                // A whole cancellation lists every candidate in the group.
                cancelCandidateNames.add(candidateName);
            }
        }
    }

    /**
     * 同一组/面试官的面试安排表合并（候选人取消表的不一致）
     *
     * @param cancelModels 取消面试时，各面试官的任务状态
     * @param groupId      组Id
     * @return true：该组存在状态为C或E的面试官任务，false：不存在
     */
    public static boolean isCancelInterviewerTaskFlag(Map<Long, InterviewCancelModel> cancelModels, long groupId) {
        // A null or empty map gives false.
        boolean cancelTask = false;
        // Scans every task record, not only those of one interviewer.
        if (MapUtils.isNotEmpty(cancelModels)) {
            // Example: records {group 5: A, group 5: C} give true for group 5, and false for group
            // 6 if it has no records.
            for (InterviewCancelModel value : cancelModels.values()) {
                // groupId is autoboxed, so equals compares values.
                if (value.getGroupId().equals(groupId)) {
                    String taskStatus = value.getTaskStatus();
                    // Status C or E anywhere in the group sets the flag; the first match ends the
                    // scan.
                    if (taskStatus.equals("C") || taskStatus.equals("E")) {
                        cancelTask = true;
                        break;
                    }
                }
            }
        }
        // Drives both the CC inclusion and the cancel title choice.
        return cancelTask;
    }

    /**
     * 单个面试官同一组的合并取消面试的相关信息
     * @param groupId             面试组id
     * @param interviewerId         面试官id
     * @param cancelModels        取消面试记录表
     * @return true：该面试官在该组的任务状态为A，false：其他
     */
    public boolean isCancelInterviewerTaskFlag(Map<Long, InterviewCancelModel> cancelModels, long groupId, long interviewerId) {
        // Instance variant that matches a single interviewer as well as the group.
        boolean cancelTask = false;
        // Without cancel records, false.
        if (MapUtils.isNotEmpty(cancelModels)) {
            // First matching record with status A ends the scan.
            for (InterviewCancelModel value : cancelModels.values()) {
                // A record must match both the group and this interviewer.
                if (value.getGroupId().equals(groupId) && value.getInterviewerId() == interviewerId) {
                    String taskStatus = value.getTaskStatus();
                    // Only status A counts here, unlike the static variant.
                    if (taskStatus.equals("A")) {
                        cancelTask = true;
                        break;
                    }
                }
            }
        }
        // Used by assembleInterviewTable to leave an interviewer out when isUpdateCancel is set.
        return cancelTask;
    }


    /**
     * 拼接面试官邮件信息（拼接到map中）
     *
     * @param interviewerMailContentMap 邮件内容信息
     * @param groupUpdateEntity          编辑面试轮的标志位信息
     * @param editType                   编辑面试轮标志
     * @param groupId                    组id
     * @param interviewerDbObj           面试官信息
     * @param interviewTable             组信息
     * @param cancelModels               取消面试记录
     * @param isUpdateCancel             是否取消
     */
    private static void assembleInterviewTable(Map<Long, String> interviewerMailContentMap, Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                               InterviewMailType editType, long groupId, List<DynamicObject> interviewerDbObj, StringBuilder interviewTable,
                                               Map<Long, InterviewCancelModel> cancelModels, boolean isUpdateCancel) {
        // Each interviewer of the group is tested separately; the same block text is shared by all
        // who pass.
        for (DynamicObject interviewer : interviewerDbObj) {
            // Interviewer id, used both for the filters and as the map key.
            long curInterviewId = interviewer.getLong("id");
            // Goes through getInstance, which also refreshes the shared variable-name map.
            boolean cancelInterviewerTask = getInstance().isCancelInterviewerTaskFlag(cancelModels, groupId, curInterviewId);
            // In update-cancel mode, an interviewer with an A task in this group gets no block.
            if (isUpdateCancel && cancelInterviewerTask) {
                // Moves on to the next interviewer.
                continue;
            }
            // 编辑
            if (InterviewMailType.EDIT_ADD_INTERVIEW == editType) {
                // The record for this group must exist for this edit type.
                ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                // 当新增面试官的获取面试官
                List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdAdd();
                // 只通知新增的面试官
                if (!interViewerIdAdd.contains(curInterviewId)) {
                    // Existing interviewers receive nothing for an add edit.
                    continue;
                }
            } else if (InterviewMailType.EDIT_CANCEL_INTERVIEW == editType) {
                // This filter applies only when update data exists; with an empty or null map
                // every interviewer is kept.
                if (MapUtils.isNotEmpty(groupUpdateEntity)) {
                    // Record for this group.
                    ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                    // Ids of interviewers removed from the group.
                    List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdDelete();
                    // Only removed interviewers receive the removal block.
                    if (!interViewerIdAdd.contains(curInterviewId)) {
                        // Skips interviewers who were not removed.
                        continue;
                    }
                }

            } else if (InterviewMailType.EDIT_UPDATE == editType) {
                // The record for this group must exist in this mode.
                ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                // 未变动的面试官
                List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdNoChange();
                // 判断面试时间或地点是否变化
                boolean isChange = getInterviewerTimeOrAddrChange(argIntvUpdateResultEntity);
                // Added or removed interviewers are left out, and unchanged ones are left out too
                // when nothing relevant changed.
                if (!(interViewerIdAdd.contains(curInterviewId) && isChange)) {
                    // Skips this interviewer.
                    continue;
                }
            }
            // Reached only by interviewers who passed every filter for this edit type.
            addToInterviewerMap(interviewerMailContentMap, interviewTable, curInterviewId);
        }
    }

    /**
     * 填充面试信息内容列表
     * @param interviewerMailContentMap 面试信息列表
     * @param interviewTable            面试信息表
     * @param curInterviewId            面试官id
     */
    private static void addToInterviewerMap(Map<Long, String> interviewerMailContentMap, StringBuilder interviewTable, long curInterviewId) {
        // Existing accumulated content for this interviewer, if any.
        String interviewTables = interviewerMailContentMap.get(curInterviewId);
        // Non-empty content means the wrapper is already open, so only the block is appended.
        if (HRStringUtils.isNotEmpty(interviewTables)) {
            // String concatenation copies the builder's current text.
            interviewTables += interviewTable;
            // Stores the lengthened content.
            interviewerMailContentMap.put(curInterviewId, interviewTables);
        } else {
            // Wrapper opened for the interviewer's first block.
            String tableTitleContent = "<div class='interview_table'>";
            // Stores the wrapper together with the first block.
            interviewerMailContentMap.put(curInterviewId, tableTitleContent + interviewTable);
        }
    }

    /**
     * 追加结尾标签
     * @param interviewerMailContentMap 面试官邮件内容
     * @param ccTable                   面试安排表
     */
    private static void appendSuffix(Map<Long, String> interviewerMailContentMap, StringBuilder ccTable) {
        // Closes every entry in the map, including entries that already held content before this
        // call.
        for (Map.Entry<Long, String> entry : interviewerMailContentMap.entrySet()) {
            // Current content of the entry.
            String value = entry.getValue();
            // Replaces the value in place through the entry, which the map implementation must
            // support.
            entry.setValue(value + "</div>");
        }
        // Closes the CC wrapper opened before the loop.
        ccTable.append("</div>");
    }

    /***
     * 获取面试任务的地点或地址、返回值拼接在字符串中
     * @param addType 投递的面试轮类型
     * @param editType 编辑投递的面试轮类型
     * @param group 面试组
     * @param groupUpdateEntity 面试组的更新信息
     * @param dynamicVariable  动态替换变量列表
     * @param interviewMailAddrParam 地址参数
     * @param intvAddrChange  是否更改了地址
     * @return:规格化之后的地址字符串
     */
    public static String getLineAddress(InterviewNoticeModel addType, InterviewMailType editType,
                                        DynamicObject group, Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                        Map<String, String> dynamicVariable,
                                        InterviewMailAddrParam interviewMailAddrParam, boolean intvAddrChange) {
        // Field name for the video address, which differs between the interviewer side and the
        // candidate side.
        String videoAddKey = interviewMailAddrParam.getVideoKey();
        // Template with two placeholders: new value first, old value second.
        String updateTemplate = interviewMailAddrParam.getTemplate2();
        // Stays null until a branch formats it; processAdd fills it when the plain form is needed.
        String res = null;
        // Method id that picks formatted address versus video field.
        Long interviewMethodId = addType.getInterviewMethodId();
        // Unformatted address used for SMS variables.
        String smsAddress = null;
        // Comparison is done only for EDIT with EDIT_UPDATE.
        boolean isUpdate = addType.getInterviewMailType() == InterviewMailType.EDIT && editType == InterviewMailType.EDIT_UPDATE;
        // When true, processAdd renders the plain single-value template.
        boolean haveValue = false;
        // Update mode also needs update data; otherwise the plain form is used.
        if (isUpdate && !Objects.isNull(groupUpdateEntity)) {
            // This group's record; it must exist when the map is present.
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(group.getLong("id"));
            // 更新才需要比对
            if (intvAddrChange) {
                // For KEY_1010 with a group address change, the formatted current address and the
                // formatted pre-edit address are compared.
                if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId) && argIntvUpdateResultEntity.isGroupAddressChange()) {
                    // Example: address changed from A to B gives the template filled as (B, A).
                    res = String.format(updateTemplate, IntvMailCommonHelper.getFormatIntvAddress(group), IntvMailCommonHelper.getFormatIntvAddress(argIntvUpdateResultEntity.getOldGroupDO()));
                    // The SMS variable gets the new formatted address only.
                    smsAddress = IntvMailCommonHelper.getFormatIntvAddress(group);
                } else {
                    // Otherwise the video-address field is compared, new value first and old value
                    // from the snapshot second.
                    res = String.format(updateTemplate, group.getString(videoAddKey), argIntvUpdateResultEntity.getOldGroupDO().getString(videoAddKey));
                    // The SMS variable gets the new video value.
                    smsAddress = group.getString(videoAddKey);
                }
            } else {
                // Unchanged address in an edit: plain template.
                haveValue = true;
            }
        } else {
            // Not an edit update, or no update data: plain template.
            haveValue = true;
        }
        // processAdd renders the plain form when needed and publishes the SMS variables.
        return processAdd(group, dynamicVariable, interviewMailAddrParam, res, interviewMethodId, smsAddress, haveValue);
    }

    /**
     * 补充地址的内容、并返回
     * @param group                     面试组
     * @param dynamicVariable           动态替换变量
     * @param interviewMailAddrParam    地址参数
     * @param res                       已生成的地址内容
     * @param interviewMethodId         面试方式id
     * @param smsAddress                短信用地址
     * @param haveValue                 是否需要按新增方式生成地址
     * @return 格式化后的面试地址
     */
    private static String processAdd(DynamicObject group, Map<String, String> dynamicVariable,
                                     InterviewMailAddrParam interviewMailAddrParam, String res, Long interviewMethodId, String smsAddress,
                                     boolean haveValue) {
        // Only the plain path formats here; otherwise res already holds the comparison line.
        if (haveValue) {
            // For KEY_1010 the group's formatted address is shown.
            if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId)) {
                // Template1 takes a single value.
                res = String.format(Locale.ROOT, interviewMailAddrParam.getTemplate1(), IntvMailCommonHelper.getFormatIntvAddress(group));
                // Raw address for SMS.
                smsAddress = IntvMailCommonHelper.getFormatIntvAddress(group);
            } else {
                // For any other method the video-address field is shown.
                res = String.format(Locale.ROOT, interviewMailAddrParam.getTemplate1(), group.getString(interviewMailAddrParam.getVideoKey()));
                // Raw video value for SMS.
                smsAddress = group.getString(interviewMailAddrParam.getVideoKey());
            }
        }
        // Null dynamicVariable, as in the table builders, means no SMS variables are wanted.
        if (!Objects.isNull(dynamicVariable)) {
            // Localized keys receive the raw address without HTML, for use in SMS text through
            // getSmsContent.
            dynamicVariable.put(ResManager.loadKDString("面试地址", "IntvMailHelper_49", "tsc-tsirm-business"), smsAddress);
            // Both keys always receive the same value, whatever the method.
            dynamicVariable.put(ResManager.loadKDString("视频面试地址", "IntvMailHelper_53", "tsc-tsirm-business"), smsAddress);
        }
        // HTML line or span for the mail body.
        return res;
    }


    /**
     * 邮件中表格的抬头第一行，包括标题、方式、取消
     *
     * @param type       面试任务的类型
     * @param num        面试轮的下标
     * @param cancelType 取消时使用的提示内容
     * @return 第一行的字符
     */
    public static String getTableFirstLine(InterviewNoticeModel type, int num, String cancelType) {
        // Each segment is prefixed with "-", and the leading dash is removed at the end.
        StringBuilder res = new StringBuilder(5200);
        // Mail type decides between the title-and-cancel form and the method form.
        InterviewMailType addType = type.getInterviewMailType();
        // Interview title, shown only for cancel notices.
        String interviewTitle = type.getInterviewTitle();
        // Organisational form value; a group number segment is added only when it is "B".
        String interviewOrgForm = type.getInterviewOrganizationalForm();
        // Cancel notices begin with the interview title.
        if (addType == InterviewMailType.CANCEL || addType == InterviewMailType.CANCEL_SINGLE) {
            res.append("-").append(interviewTitle);
        }
        if ("B".equals(interviewOrgForm)) {
            // Group label uses the Chinese numeral produced by Num2ChUtils.toCH for num.
            String groupName = String.format(Locale.ROOT, ResManager.loadKDString("第%s组", "IntvBatchGroupEdit_0", "tsc-tsrbs-formplugin"), Num2ChUtils.toCH(num));
            res.append("-").append(groupName);
        }
        // Last segment: cancel text for cancel notices, interview method name otherwise.
        if (addType == InterviewMailType.CANCEL || addType == InterviewMailType.CANCEL_SINGLE) {
            res.append("-").append(cancelType);
        } else {
            // A segment is always appended here or in the cancel branch, so the substring below
            // never works on an empty builder.
            res.append("-").append(type.getInterviewMethodName());
        }
        // Example: a CANCEL notice titled T, form "B", cancelled as a whole, gives "T-<group
        // label>-取消本场面试"; an ADD notice with another form gives just the method name.
        return res.substring(1);
    }


    /**
     * 判断面试任务信息时间、地点、面试官地址中是否有一项变化
     *
     * @param argIntvUpdateResultEntity 更新
     * @return 是否有任一项发生变化
     */
    public static boolean getInterviewerTimeOrAddrChange(ArgIntvUpdateResultEntity argIntvUpdateResultEntity) {
        // Interviewer-side change test used to skip unchanged groups and to filter unchanged
        // interviewers.
        boolean groupIntvTimeChange = argIntvUpdateResultEntity.isGroupIntvTimeChange();
        // Change of the group's address.
        boolean groupAddressChange = argIntvUpdateResultEntity.isGroupAddressChange();
        // Change of the interviewer-side address.
        boolean groupInterviewerAddressChange = argIntvUpdateResultEntity.isGroupInterviewerAddressChange();
        // Any one change is enough.
        return groupIntvTimeChange || groupAddressChange || groupInterviewerAddressChange;
    }

    /**
     * 判断面试任务信息时间、地点、候选人地址中是否有一项变化
     *
     * @param argIntvUpdateResultEntity 更新信息
     * @return 是否有任一项发生变化
     */
    private boolean getCandiTimeOrAddrChange(ArgIntvUpdateResultEntity argIntvUpdateResultEntity) {
        // Candidate-side counterpart, used by isUpdateNoChange.
        boolean groupIntvTimeChange = argIntvUpdateResultEntity.isGroupIntvTimeChange();
        // Group address change.
        boolean groupAddressChange = argIntvUpdateResultEntity.isGroupAddressChange();
        // Candidate-side address change takes the place of the interviewer address.
        boolean groupAppAddressChange = argIntvUpdateResultEntity.isGroupAppAddressChange();
        // Any one change is enough.
        return groupIntvTimeChange || groupAddressChange || groupAppAddressChange;
    }

    /**
     * 组装面试通知结果
     *
     * @param parse           面模板内容解析对象
     * @param richText        通知模板内容
     * @param variableInfo    面试相关信息
     * @param mailContent     面试安排表
     * @param intvNames       面试官姓名信息
     * @return 组装后的面试通知结果
     */
    public String getMailContent(Document parse, String richText, Map<String, String> variableInfo, String mailContent, String intvNames) {
        // Base variables are replaced first, so a variable value that itself contains a table or
        // name placeholder would also be replaced in the following steps.
        String contentWithVars = IntvMailCommonHelper.replaceVariable(richText, variableInfo);
        // Dollar signs in the table HTML are masked so replaceAll does not read them as group
        // references.
        mailContent = mailContent.replaceAll("\\$", "RDS_CHAR_DOLLAR");
        // Every table placeholder gets the whole schedule table.
        String contentWithTable = contentWithVars.replaceAll("\\{面试安排表}", mailContent);
        // Restores the dollar signs, including any literal token text already in the template.
        contentWithTable = contentWithTable.replaceAll("RDS_CHAR_DOLLAR", "\\$");
        // Names are inserted into every interviewer-name placeholder.
        String contentWithNames = contentWithTable.replaceAll("\\{面试官姓名}",  intvNames);
        // The template must contain an element with id main_content; otherwise requireNonNull
        // throws. Its inner HTML is replaced entirely.
        Objects.requireNonNull(parse.getElementById("main_content")).html(contentWithNames);
        // Each label class in the template gets its localized description text.
        parse.getElementsByClass(EmailTemplateTag.USER_NAME.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.USER_NAME.getDesc(), "IntvMailHelper_5", "tsc-tsirm-business"));
        // Position label.
        parse.getElementsByClass(EmailTemplateTag.POSITION_NAME_TAG.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.POSITION_NAME_TAG.getDesc(), "IntvMailHelper_6", "tsc-tsirm-business"));
        // Gender label.
        parse.getElementsByClass(EmailTemplateTag.SEX.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.SEX.getDesc(), "IntvMailHelper_7", "tsc-tsirm-business"));
        // Education label.
        parse.getElementsByClass(EmailTemplateTag.EDUCATION.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.EDUCATION.getDesc(), "IntvMailHelper_8", "tsc-tsirm-business"));
        // School label.
        parse.getElementsByClass(EmailTemplateTag.UNIVERSITY.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.UNIVERSITY.getDesc(), "IntvMailHelper_9", "tsc-tsirm-business"));
        // Major label.
        parse.getElementsByClass(EmailTemplateTag.MAJOR.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.MAJOR.getDesc(), "IntvMailHelper_10", "tsc-tsirm-business"));
        // Work years label.
        parse.getElementsByClass(EmailTemplateTag.WORK_YEARS.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.WORK_YEARS.getDesc(), "IntvMailHelper_11", "tsc-tsirm-business"));
        // Operation label.
        parse.getElementsByClass(EmailTemplateTag.OPT.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.OPT.getDesc(), "IntvMailHelper_12", "tsc-tsirm-business"));
        // Full document HTML, re-parsed by callers before further edits.
        return parse.toString();
    }

    /**
     * 组装面试通知结果
     *
     * @param parse           面模板内容解析对象
     * @param richText        通知模板内容
     * @param variableInfo    面试相关信息
     * @return 组装后的面试通知结果
     */
    private String getMailContent(Document parse, String richText, Map<String, String> variableInfo) {
        // Only base-variable replacement; the candidate path inserts no table or interviewer
        // names.
        String contentWithVars = IntvMailCommonHelper.replaceVariable(richText, variableInfo);
        // main_content must exist in the template.
        Objects.requireNonNull(parse.getElementById("main_content")).html(contentWithVars);
        // Full document HTML.
        return parse.toString();
    }

    /**
     * 处理候选人邮件信息
     *
     * @param mailParam 邮件内容参数
     * @param appFileTask 候选人 - 任务列表
     * @param candidateDbList 候选人列表
     * @param richText 富文本内容
     * @param interviewTheme 面试主题
     * @param candidateCancelIds 需要取消的候选人id
     * @param groupUpdateMap 面试组更新信息
     * @return 候选人信息邮件列表
     */

    public List<InterviewMailSendBean> processCandidateMail(InterviewMailParam mailParam, List<DynamicObject> appFileTask,
                                                            DynamicObject[] candidateDbList, String richText, String interviewTheme,
                                                            List<Long> candidateCancelIds, Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap) {
        // Arrangement entity providing rounds, groups and SMS templates.
        DynamicObject dataEntity = mailParam.getDataEntity();
        // Shared variable map; processInterviewAddr writes address entries into it for each group,
        // so the changes persist for the caller.
        Map<String, String> variableInfo = mailParam.getVariableInfo();
        // Notice model providing the mail type and method.
        InterviewNoticeModel noticeType = mailParam.getNoticeType();
        // May be null for non-edit flows; editType then stays null.
        InterviewNoticeModel editNoticeType = mailParam.getEditNoticeType();
        // Mail type of the notice, also used as the type for the reply URL.
        InterviewMailType type = noticeType.getInterviewMailType();
        // Null unless an edit notice model is supplied.
        InterviewMailType editType = null;
        // Guards the optional edit model.
        if (editNoticeType != null) {
            // Edit type used in the update and true-type checks.
            editType = editNoticeType.getInterviewMailType();
        }
        // 需要发送通知的面试候选人
        List<InterviewMailSendBean> candidateMailSendBeanList = new LinkedList<>();
        // Only the first round of the arrangement is used.
        DynamicObject roundEntry = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        // Groups of that round.
        DynamicObjectCollection groupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");
        // Application id to task id, used to build reply links.
        Map<Long, Long> candidateTaskMap = IntvMailHelper.getCandidateTaskMap(appFileTask);
        // 循环每一组信息
        for (DynamicObject group : groupEntry) {
            // Edit updates skip groups with no candidate-side time or address change.
            if (isUpdateNoChange(groupUpdateMap, type, editType, group)) {
                // Nothing is sent for an unchanged group.
                continue;
            }
            // 获取组的候选人列表
            List<DynamicObject> gList = getGroupList(candidateDbList, group);
            // 动态参数
            Map<String, String> dynamicVariable = Maps.newLinkedHashMapWithExpectedSize(16);
            // 准备面试时间参数
            boolean isEditorUpdate = getIsUpdate(noticeType, editType);
            // Writes time variables, plain or highlighted.
            processCandidateTime(groupUpdateMap, group, dynamicVariable, isEditorUpdate);
            // 准备地址
            Long interviewMethodId = noticeType.getInterviewMethodId();
            // Writes HTML address entries into variableInfo, and raw SMS address and job title
            // entries into dynamicVariable.
            processInterviewAddr(groupUpdateMap, variableInfo, noticeType, editType, group, interviewMethodId, dynamicVariable);
            // One bean per candidate of the group.
            for (DynamicObject candidate : gList) {
                // Candidate record id.
                long candidateId = candidate.getLong("id");
                // A single cancel reaches only listed candidates, so candidateCancelIds must be
                // non-null for CANCEL_SINGLE.
                if (InterviewMailType.CANCEL_SINGLE == type && !candidateCancelIds.contains(candidateId)) {
                    // Skips candidates who are not cancelled.
                    continue;
                }
                // 处理模版的背景色，邮件中发的界面
                InterviewMailType trueType = IntvMailCommonHelper.getInterviewTrueType(noticeType.getInterviewMailType(), editType);
                // Business-type text written into the template.
                String businessType = IntvMailCommonHelper.getBusinessType(trueType);
                // 回复地址所用的实际类型
                InterviewMailType trueTypeUrl = IntvMailCommonHelper.getInterviewTrueType(type, editType);
                // Reply link, or "" for types other than ADD and EDIT.
                dynamicVariable.put("intverviewanswer", IntvMailHelper.getReplyUrl(candidateTaskMap, candidate, trueTypeUrl));
                // Candidate name under the template key.
                dynamicVariable.put("interviewcandiname", candidate.getString("appres.fullname"));
                // Same name under the localized key used by SMS templates.
                dynamicVariable.put(ResManager.loadKDString("候选人姓名", "IntvMailHelper_39", "tsc-tsirm-business"), candidate.getString("appres.fullname"));
                // Same name under the groupCandateName variable key.
                dynamicVariable.put("groupCandateName", candidate.getString("appres.fullname"));
                // A fresh template document per candidate, so edits do not leak between mails.
                Document commonParse = IntvMailUtils.getCommonHtml();
                // The template must contain the business_type element.
                Objects.requireNonNull(commonParse.getElementById("business_type")).appendText(businessType);

                // After the address step, so intvAddress already holds this group's formatted
                // address.
                processVideoInterviewAddress(roundEntry, dynamicVariable, variableInfo);
                // Dynamic placeholders (time, address, reply link, names) are filled first.
                String replaceTimeAndAddress = IntvMailCommonHelper.replaceVariable(richText, dynamicVariable);
                // Remaining placeholders are filled from variableInfo, and the result goes into
                // main_content.
                String htmlContent = getMailContent(commonParse, replaceTimeAndAddress, variableInfo);
                // Re-parsed so processMailHeader can remove elements from the DOM.
                Document mailContentParse = Jsoup.parse(htmlContent);
                // 取消、变更的提示分开
                String largeText = processMailHeader(dataEntity, type, candidateTaskMap, candidate, candidateId, mailContentParse, editType);
                // SMS text: dynamic variables first, then base variables.
                String smsContent = getSmsContent(largeText, variableInfo, dynamicVariable);
                // Recipient e-mail of the candidate.
                String email = candidate.getString("email");
                // Phone used by the SMS channel.
                String phone = candidate.getString("phone");
                // The bean carries subject, HTML, SMS text and both contacts.
                InterviewMailSendBean interviewMailSendBean = IntvMailPreviewHelper.getInterviewMailSendBean(interviewTheme, noticeType, candidateId, mailContentParse, smsContent, email, phone);
                // Added in candidate order.
                candidateMailSendBeanList.add(interviewMailSendBean);
            }
        }
        // Empty when every group was skipped or no candidate matched.
        return candidateMailSendBeanList;
    }

    /**
     * Reads the round's own method rather than the notice model's method id.
     */
    private void processVideoInterviewAddress(DynamicObject roundEntry, Map<String, String> dynamicVariable, Map<String, String> variableInfo) {
        // Method of the round.
        DynamicObject interviewMethod = roundEntry.getDynamicObject("interviewmethod");
        // Method record id.
        long id = interviewMethod.getLong("id");
        // When the round's method id equals 1040, the formatted address is copied into the two
        // video-address keys.
        if (id == 1040) {
            // 视频面试地址
            dynamicVariable.put("intvVideoAddress", variableInfo.get("intvAddress"));
            // Same value under a second key.
            dynamicVariable.put("interviewvediolocation", variableInfo.get("intvAddress"));
        }
    }

    /**
     * Address work is done only for methods KEY_1010 and KEY_1040; the job title variables are set
     * in every case.
     */
    private void processInterviewAddr(Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap, Map<String, String> variableInfo, InterviewNoticeModel noticeType, InterviewMailType editType, DynamicObject group, Long interviewMethodId, Map<String, String> dynamicVariable) {
        // Other methods keep any address left in variableInfo by an earlier group.
        if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId) || TSIRMPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {
            // Candidate-side change flag.
            boolean intvAddrChange = getCandiAddrChange(groupUpdateMap, group);
            // The candidate templates are spans, not divs, because they are inlined into a
            // sentence; candatevedioaddress names the candidate video field.
            String formatInterviewAddr = IntvMailHelper.getLineAddress(noticeType, editType, group, groupUpdateMap,
                    dynamicVariable,
                    new InterviewMailAddrParam(
                            "candatevedioaddress",
                            "<span class=\"emphasis_black\">%s</span>",
                            ResManager.loadKDString("<span class=\"emphasis_red\">%s</span>（原面试地址为： <s class=\"emphasis_black\">%s</s>）", "IntvMailConstant_21", "tsc-tsirm-business")),
                    intvAddrChange);
            // Overwrites the shared address entry with HTML for this group.
            variableInfo.put("intvAddress", formatInterviewAddr);
            // Both branches below store the same formatted address under interviewvediolocation.
            if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId)) {
                // Same value as intvAddress.
                variableInfo.put("interviewvediolocation", formatInterviewAddr);
            } else if (TSIRMPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {
                // 视频面试地址
                variableInfo.put("interviewvediolocation", formatInterviewAddr);
            }
        }
        // Wraps the job title in a black span; when variableInfo has no jobTitle, String.format
        // renders "null".
        String jobName = String.format(Locale.ROOT, "<span class=\"emphasis_black\">%s</span>", variableInfo.get("jobTitle"));
        // Span-wrapped job title for the jobTitle placeholder.
        dynamicVariable.put("jobTitle", jobName);
        // Same value under the second key.
        dynamicVariable.put("interviewpositionname", jobName);
    }

    /**
     * Removes interviewer-name elements from the document and returns the SMS template text for
     * the notice type.
     */
    private String processMailHeader(DynamicObject dataEntity, InterviewMailType type, Map<Long, Long> candidateTaskMap,
                                     DynamicObject candidate, long candidateId, Document mailContentParse, InterviewMailType editType) {
        // True type folding in the edit type.
        InterviewMailType trueType = IntvMailCommonHelper.getInterviewTrueType(type, editType);
        // 候选人邮件不展示面试官姓名
        mailContentParse.getElementsByClass("remove_intvname").remove();
        // 判断短信模版
        boolean isUpdate = InterviewMailType.EDIT == type && InterviewMailType.EDIT_UPDATE == editType;
        // Set by exactly one branch below.
        String largeText;
        // New rounds and edit updates use the candidate SMS template stored on the entity.
        if (InterviewMailType.ADD == type || isUpdate) {
            // Entity field holding the candidate SMS template.
            largeText = dataEntity.getString("sms_cand_richtext");
        } else if (InterviewMailType.CANCEL == trueType) {
            // Looks up the configured template.
            Map<String, String> candidateResult = CfgMsgTemplateHelper.queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(
                    CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId(),
                    CfgMsgRecvType.CANDIDATE.getBaseDataId(),
                    IntvCfgMsgTempfdConstants.CANCEL_APPFILE_ID);
            // The smstemplate entry; it is null when the result lacks that key.
            largeText = candidateResult.get("smstemplate");
        } else {
            // Other types get an empty template, so the SMS content becomes an empty string after
            // replacement.
            largeText = "";
        }
        // Becomes the input to getSmsContent.
        return largeText;
    }

    /**
     * 回复地址反填到模板
     *
     * @param candidateTaskMap 候选人面试任务
     * @param candidate        候选人数据
     * @param trueType         实际面试任务类型
     * @return 回复地址
     */
    public static String getReplyUrl(Map<Long, Long> candidateTaskMap, DynamicObject candidate, InterviewMailType trueType) {
        // Id of the candidate record, used as the key into the task map.
        Long candidateId = candidate.getLong("id");
        // Phone number that is encrypted into the link.
        String phone = candidate.getString("phone");
        // Only new and edited interviews get a reply form link.
        if (InterviewMailType.ADD == trueType || InterviewMailType.EDIT == trueType) {
            // Form表单，面试确认
            Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
            // The form is opened as a guest.
            param.put("userId", "Guest");
            // 密文传输
            param.put("phone", EncryptionDecryptUtil.getEncryptStr(phone));
            // String.valueOf of a missing task id yields "null".
            param.put("appfileTaskId", String.valueOf(candidateTaskMap.get(candidateId)));
            // Detail URL of the tsirm_answer form with these parameters.
            return IntvMailUtils.getFormDetailUrl("tsirm_answer", param);
        } else {
            // Other types get an empty link.
            return "";
        }
    }

    /**
     * 设置面试时间
     * @param groupUpdateMap 面试组更新信息
     * @param group 面试组
     * @param dynamicVariable 动态变量
     * @param isEditorUpdate 是否是编辑修改
     */
    private void processCandidateTime(Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap, DynamicObject group, Map<String, String> dynamicVariable, boolean isEditorUpdate) {
        // 面试时间，格式化后输出
        String intvFormatTime = IntvMailCommonHelper.getFormatIntvTime(group);
        // Cleared once the highlighted time has been written.
        boolean timeValue = true;
        // Comparison only for an edit update.
        if (isEditorUpdate) {
            // The group's record must exist in this mode.
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateMap.get(group.getLong("id"));
            // 面试时间有变化时，标注原面试时间
            if (argIntvUpdateResultEntity.isGroupIntvTimeChange()) {
                // New time in red, then the old time from the snapshot struck through.
                String format = String.format(ResManager.loadKDString("<span class=\"emphasis_red\">%s</span>（原面试时间为： <s class=\"emphasis_black\">%s</s>）", "IntvMailConstant_18", "tsc-tsirm-business")
                        , intvFormatTime, IntvMailCommonHelper.getFormatIntvTime(argIntvUpdateResultEntity.getOldGroupDO()));
                // Written under both time keys.
                dynamicVariable.put("intvtime", format);
                // Second key with the same value.
                dynamicVariable.put("interviewtime", format);
                // Stops the plain form from overwriting the highlighted one.
                timeValue = false;
            }
        }
        // Non-update notices, or updates without a time change.
        if (timeValue) {
            // Plain black span for the mail.
            dynamicVariable.put("intvtime", String.format(Locale.ROOT, "<span class=\"emphasis_black\">%s</span>", intvFormatTime));
            // Same under the second key.
            dynamicVariable.put("interviewtime", String.format(Locale.ROOT, "<span class=\"emphasis_black\">%s</span>", intvFormatTime));
        }
        // The localized key holds the bare time without HTML, for SMS.
        dynamicVariable.put(ResManager.loadKDString("面试时间", "IntvMailHelper_48", "tsc-tsirm-business"), intvFormatTime);
    }


    /**
     * 判断组更新方式
     *
     * @param groupUpdateMap 面试组更新信息
     * @param type 更新类型
     * @param editType 编辑更新类型
     * @param group 面试组
     */
    private boolean isUpdateNoChange(Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap, InterviewMailType type, InterviewMailType editType, DynamicObject group) {
        // Only edit updates can skip a group here.
        if (InterviewMailType.EDIT == type && InterviewMailType.EDIT_UPDATE == editType) {
            // The group's record must exist for an edit update.
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateMap.get(group.getLong("id"));
            // Skip when none of time, group address or candidate address changed.
            return !getCandiTimeOrAddrChange(argIntvUpdateResultEntity);
        }
        // Other notice types never skip.
        return false;
    }

    /**
     * Never returns null; an empty task list gives an empty map.
     */
    @NotNull
    public static Map<Long, Long> getCandidateTaskMap(List<DynamicObject> appFileTask) {
        // 候选人任务
        Map<Long, Long> candidateTaskMap = Maps.newLinkedHashMapWithExpectedSize(16);
        // Each task maps its application id to its own id.
        for (DynamicObject dynamicObject : appFileTask) {
            // For a duplicate application id, the later task overwrites the earlier one.
            candidateTaskMap.put(dynamicObject.getDynamicObject("application").getLong("id"), dynamicObject.getLong("id"));
        }
        // Insertion order follows the task list.
        return candidateTaskMap;
    }

    /**
     * 接待邮件处理
     *
     * @param mailParam       邮件通知需要的相关参数
     * @param candidateDbList 候选人信息
     * @param richText        面试邮件通知的富文本内容
     * @param interviewTheme  面试通知标题
     * @param groupUpdateMap  面试任务更新表
     * @return 接待邮件发送列表
     */
    public List<InterviewMailSendBean> processReceptionistMail(InterviewMailParam mailParam, DynamicObject[] candidateDbList
            , String richText, String interviewTheme, Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap) {
        // Entity providing rounds, groups and the receptionist address.
        DynamicObject dataEntity = mailParam.getDataEntity();
        // Interviewers for the per-group name lists.
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        // Base variables for the template.
        Map<String, String> variableInfo = mailParam.getVariableInfo();
        // Notice model providing the type and method.
        InterviewNoticeModel addType = mailParam.getNoticeType();
        // The edit model is dereferenced next, so it must be non-null.
        InterviewNoticeModel editorNoticeModel = mailParam.getEditNoticeType();
        // Edit type, used for the true type and the address rendering.
        InterviewMailType editorType = editorNoticeModel.getInterviewMailType();
        // 编辑修改但没有有效改动时不通知
        if (!getIsNoChangeEditorUpdate(groupUpdateMap) && MapUtils.isNotEmpty(groupUpdateMap)) {
            // Empty list, so the caller adds nothing.
            return Collections.emptyList();
        }
        // Holds at most one bean.
        List<InterviewMailSendBean> receptionMailSendBeanList = new LinkedList<>();
        // Id-to-interviewer map built locally.
        Map<Long, DynamicObject> interviewDbMap = Maps.newLinkedHashMapWithExpectedSize(16);
        // A later duplicate id overwrites an earlier one.
        for (DynamicObject interviewObj : interviewDbjList) {
            // Indexed by interviewer id.
            interviewDbMap.put(interviewObj.getLong("id"), interviewObj);
        }
        // 面试官姓名
        String interviewALLNames = Arrays.stream(interviewDbjList).map(object -> object.getString("name")).collect(Collectors.joining(","));
        // 面试安排通知内容
        StringBuilder candidateTable = getCandidateTable(dataEntity, candidateDbList, interviewDbMap, addType, editorType);
        // 接待人员的邮箱
        String reception = dataEntity.getString("receptionist");
        // 邮件模板的背景色
        InterviewMailType trueType = IntvMailCommonHelper.getInterviewTrueType(addType.getInterviewMailType(), editorType);
        // Business-type text for the template.
        String businessType = IntvMailCommonHelper.getBusinessType(trueType);
        // Fresh template document.
        Document parse = IntvMailUtils.getCommonHtml();
        // business_type must exist in the template.
        Objects.requireNonNull(parse.getElementById("business_type")).appendText(businessType);
        // 接待人员面试信息展示
        String ccHtmlContent = getMailContent(parse, richText, variableInfo, candidateTable.toString(), interviewALLNames);
        // Re-parsed so elements can be removed.
        Document resParse = Jsoup.parse(ccHtmlContent);
        // 接待人员的模板需要删除多余的标签
        resParse.getElementsByClass("remove_ele").remove();
        // Evaluation elements are removed as well.
        resParse.getElementsByClass("to_evaluate").remove();
        // 生成发送对象
        InterviewMailSendBean ccMailSendBean = new InterviewMailSendBean(interviewTheme, resParse.toString(),
                Lists.newArrayList(reception));
        // Marks the bean as a receptionist mail.
        ccMailSendBean.setInterviewMailRol(InterviewMailRol.RECEPTIONIST);
        // The single bean is addressed to the receptionist value of the entity.
        receptionMailSendBeanList.add(ccMailSendBean);
        // Returns a one-element list.
        return receptionMailSendBeanList;
    }

    /**
     * 编辑修改时，是否有效改动
     *
     * @param groupUpdateMap 面试组更新信息
     * @return true：有效改动，false：无效改动
     */
    private boolean getIsNoChangeEditorUpdate(Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap) {
        // True as soon as one group reports a relevant change.
        boolean key = false;
        // Null or empty update data gives false.
        if (MapUtils.isNotEmpty(groupUpdateMap)) {
            // Scans every group record.
            for (Map.Entry<Long, ArgIntvUpdateResultEntity> entry : groupUpdateMap.entrySet()) {
                // Record for one group.
                ArgIntvUpdateResultEntity value = entry.getValue();
                // 编辑修改，并且有面试官或者地址发送改变，才有效改动
                if (value.isGroupInterviewerAddressChange() || value.isGroupAddressChange()) {
                    // A group address or interviewer address change counts; a time change alone
                    // does not.
                    key = true;
                    // The first match is enough.
                    break;
                }
            }
        }
        // processReceptionistMail builds its mail when this is true or the map is empty.
        return key;
    }

    /**
     * 接待人员看到的面试信息表
     *
     * @param dataEntity       面试信息实体
     * @param candidateDbList  候选人信息
     * @param interviewDbMap   面试官id - 面试官信息
     * @param addType          面试通知类型
     * @param editorType       编辑的面试轮类型
     * @return 人员合并后面试信息表
     */
    private StringBuilder getCandidateTable(DynamicObject dataEntity, DynamicObject[] candidateDbList, Map<Long, DynamicObject> interviewDbMap,
                                            InterviewNoticeModel addType, InterviewMailType editorType) {
        // Only the first round is used.
        DynamicObject roundEntry = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        // Groups of that round, all rendered without skipping.
        DynamicObjectCollection groupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");
        // Accumulates one block per group.
        StringBuilder candidateList = new StringBuilder(5200);
        // The index gives the group number.
        for (int i = 0; i < groupEntry.size(); i++) {
            // Current group.
            DynamicObject group = groupEntry.get(i);
            // 当前组的候选人列表
            List<DynamicObject> groupCandidateList = getGroupList(candidateDbList, group);
            // Interviewers of this group.
            List<DynamicObject> interviewerDbObj = getGroupInterviewer(interviewDbMap, group);

            // Interviewer names for the title line.
            String nameJoin = interviewerDbObj.stream().map(intv -> intv.getString("name")).collect(Collectors.joining(","));
            // Candidate rows with no cancel ids and no interviewer filter, so no cancel or edit
            // marking applies.
            String oneTable = IntvMailCommonHelper.getInstance().assemblyOneInterviewerTable(groupCandidateList,
                    Lists.newArrayListWithCapacity(0), addType.getInterviewMailType(), null);
            // Title section of the block.
            StringBuilder oneTableTitleContent = new StringBuilder(5200);
            // No cancel text is passed; the line shows the method or title segments.
            String tableHeaderMethodLine = IntvMailHelper.getTableFirstLine(addType, i + 1, null);
            // First line of the block.
            oneTableTitleContent.append(tableHeaderMethodLine);

            // Position name from the first candidate.
            oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>职位名称：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_15", "tsc-tsirm-business"),
                    candidateDbList[0].getString("position.name")));
            // Current group time.
            String formatInterviewTime = IntvMailCommonHelper.getFormatIntvTime(group);
            // Always the plain time, with no old-versus-new display.
            oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>面试时间：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_16", "tsc-tsirm-business"), formatInterviewTime));
            // Method id decides whether an address line is shown.
            Long interviewMethodId = addType.getInterviewMethodId();
            //地址处理
            if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId)
                    || TSIRMPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {
                // An empty map always gives false, so no change is shown.
                boolean intvAddrChange = getIntvAddrChange(Maps.newHashMapWithExpectedSize(16), group);
                // Null update data leads getLineAddress to the plain address template.
                String formatInterviewAddr = IntvMailHelper.getLineAddress(addType, editorType, group, null, null,
                        new InterviewMailAddrParam("intvervedioaddress",
                                ResManager.loadKDString("<div>面试地址：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_19", "tsc-tsirm-business"),
                                ResManager.loadKDString("<div>最新面试地址： <span class=\"emphasis_red\">%s</span>（原面试地址为： <s class=\"emphasis_black\">%s</s>）</div>", "IntvMailConstant_20", "tsc-tsirm-business")),
                        intvAddrChange);
                // Address line added.
                oneTableTitleContent.append(formatInterviewAddr);
            }
            // Interviewers line.
            oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>面试官：%s</div>", "IntvMailConstant_22", "tsc-tsirm-business"), nameJoin));
            // Each group block is wrapped in a plain div.
            String interviewTable = "<div>" + oneTableTitleContent + oneTable + "</div>";
            // Blocks are appended even when a group's candidate table is empty.
            candidateList.append(interviewTable);
        }
        // Inserted into the template's schedule-table placeholder.
        return candidateList;
    }

    /**
     * 通知页面预览：获取面试安排表格
     *
     * @param dataEntity               项目实体
     * @param interviewNoticeModel     通知类型
     * @param groupUpdateMap           类型更新变量
     * @param editTypeNoticeModel      类型更新变量
     * @return 生成的表格
     */
    public static String generateTable(DynamicObject dataEntity,
                                       InterviewNoticeModel interviewNoticeModel,
                                       Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap,
                                       InterviewNoticeModel editTypeNoticeModel) {
        // Loads the same three inputs as processAddNew.
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
        // Base variables of the entity.
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);
        // Candidate records.
        DynamicObject[] candidateDbList = IntvMailHelper.getCandidateDbArray(dataEntity);
        // Parameter object for the table builder.
        InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo
                , interviewNoticeModel, editTypeNoticeModel);
        // No cancel ids and no cancel models, so no cancellation data applies.
        return IntvMailCommonHelper.generateTableParam(param, candidateDbList, null, groupUpdateMap, null);
    }

    /**
     * 通知页面预览：获取面试安排表格
     *
     * @param dataEntity                 项目实体
     * @param interviewNoticeModel       通知类型
     * @param groupUpdateMap             类型更新变量
     * @param editTypeNoticeModel        类型更新变量
     * @param interviewerId              面试官id
     * @return 生成的表格
     */
    public static String generateTable(DynamicObject dataEntity,
                                       InterviewNoticeModel interviewNoticeModel,
                                       Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap,
                                       InterviewNoticeModel editTypeNoticeModel,
                                       List<Long> interviewerId) {
        // Same loading as the overload above.
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
        // Base variables.
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);
        // Candidate records.
        DynamicObject[] candidateDbList = IntvMailHelper.getCandidateDbArray(dataEntity);
        // Parameter object.
        InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo
                , interviewNoticeModel, editTypeNoticeModel);
        // Passes the interviewer ids through to the table builder.
        return IntvMailCommonHelper.generateTableParam(param, candidateDbList, null, groupUpdateMap, null, interviewerId);
    }

    /**
     * 替换模板中的标签文字
     *
     * @param parse 解析对象
     * @return body部分的html
     */
    public static String appendHeader(Document parse) {
        // Fills each label class with its localized description, as getMailContent does.
        parse.getElementsByClass(EmailTemplateTag.USER_NAME.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.USER_NAME.getDesc(), "IntvMailHelper_5", "tsc-tsirm-business"));
        // Position label.
        parse.getElementsByClass(EmailTemplateTag.POSITION_NAME_TAG.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.POSITION_NAME_TAG.getDesc(), "IntvMailHelper_6", "tsc-tsirm-business"));
        // Gender label.
        parse.getElementsByClass(EmailTemplateTag.SEX.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.SEX.getDesc(), "IntvMailHelper_7", "tsc-tsirm-business"));
        // Education label.
        parse.getElementsByClass(EmailTemplateTag.EDUCATION.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.EDUCATION.getDesc(), "IntvMailHelper_8", "tsc-tsirm-business"));
        // School label.
        parse.getElementsByClass(EmailTemplateTag.UNIVERSITY.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.UNIVERSITY.getDesc(), "IntvMailHelper_9", "tsc-tsirm-business"));
        // Major label.
        parse.getElementsByClass(EmailTemplateTag.MAJOR.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.MAJOR.getDesc(), "IntvMailHelper_10", "tsc-tsirm-business"));
        // Work years label.
        parse.getElementsByClass(EmailTemplateTag.WORK_YEARS.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.WORK_YEARS.getDesc(), "IntvMailHelper_11", "tsc-tsirm-business"));
        // Operation label.
        parse.getElementsByClass(EmailTemplateTag.OPT.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.OPT.getDesc(), "IntvMailHelper_12", "tsc-tsirm-business"));
        // Jsoup.parse wraps a fragment in html, head and body, so body().html() returns the
        // fragment content without that wrapper.
        return parse.body().html();
    }


}
