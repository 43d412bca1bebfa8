/*
 * Builds interview notice and reminder messages and hands them to
 * IntvMailCommonHelper.sendMessage. Each public method collects InterviewMailSendBean objects into
 * a list and sends that list once at the end. processTransfer rebuilds the ADD-type interviewer
 * mails for an interview and keeps only those for the person a task was passed to.
 * processCandidateReply renders, for each candidate who has not answered, an HTML mail with a
 * reply link plus an SMS text. processInterviewEval loads candidates and interviewers in two batch
 * queries, groups candidates by interviewer and has buildInterviewerMail produce one evaluation
 * reminder per interviewer.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeAppAnswerEntity;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeIntvevlEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;

import org.apache.commons.collections.CollectionUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Stateless apart from the shared logger, so the single instance can be used from any caller.
 */
public class IntvMailUrgedHelper {

    /**
     * Instantiates a new Intv mail urged helper.
     */
    private IntvMailUrgedHelper() {

    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static IntvMailUrgedHelper getInstance() {
        // The holder class is loaded only on this first call, so the JVM creates INSTANCE lazily
        // and exactly once without explicit locking.
        return IntvMailUrgedHelperHolder.INSTANCE;
    }


    /**
     * The type Intv mail urged helper holder.
     */
    private static class IntvMailUrgedHelperHolder {
        /**
         * The constant INSTANCE.
         */
        private static final IntvMailUrgedHelper INSTANCE = new IntvMailUrgedHelper();
    }

    public static final Log log = LogFactory.getLog(IntvMailUrgedHelper.class);

    /**
     * Needs a non-empty intvTasks, since the interview id is read from the first task's argintv
     * reference and every task is assumed to belong to that same interview.
     */
    public void processTransfer(DynamicObjectCollection intvTasks, DynamicObject passedPerson) {
        log.info("interview transfer passPerson : {}", passedPerson);

        // intvInfo
        ArrayList<DynamicObject> intvTaskList = Lists.newArrayList(intvTasks);
        // An empty collection throws here, before any query or mail work is done.
        Long intvId = intvTasks.get(0).getDynamicObject("argintv").getLong("id");
        DynamicObject dataEntity = ArgIntvHelper.getInstance().getIntvDataEntiry(intvId);
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
        // interview common variable
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);
        Map<String, Object> commonInfo = IntvVariableInfoHelper.getVariableInfo(dataEntity);
        // Converts the Object-valued variables to strings; a null value becomes the text "null"
        // through Objects.toString.
        Map<String, String> collect = commonInfo.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, y -> Objects.toString(y.getValue())));
        // putAll runs after the common-helper variables are loaded, so a key present in both maps
        // takes the IntvVariableInfoHelper value.
        variableInfo.putAll(collect);
        // candidate variable
        DynamicObject[] candidateDbList = IntvMailHelper.getCandidateDbArray(dataEntity);

        List<InterviewMailSendBean> sendMailBeanList = new LinkedList<>();
        // Uses the ADD notice model, so the transferred person receives the same kind of content
        // as a newly added interviewer would.
        InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.ADD);
        InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, interviewNoticeModel, null);
        // Builds beans for every interviewer of the interview; the loop below keeps only the one
        // whose id matches passedPerson.
        List<InterviewMailSendBean> interviewerMailSendBeans = IntvMailCommonHelper.getInstance().processInterviewerMail(param, intvTaskList, candidateDbList, null, null, null);
        for (InterviewMailSendBean interviewerMailSendBean : interviewerMailSendBeans) {
            Long interviewerId = interviewerMailSendBean.getId();
            // Beans with a null id are skipped. If no bean matches, sendMessage is called with an
            // empty list.
            if (interviewerId != null && interviewerId.equals(passedPerson.getLong("id"))) {
                sendMailBeanList.add(interviewerMailSendBean);
            }
        }
        String interviewTitle = dataEntity.getString("interviewtitle");
        // The subject is the localized transfer prefix followed directly by the interview title.
        // It replaces whatever subject processInterviewerMail set.
        String theme = ResManager.loadKDString("转交面试通知：", "IntvMailHelper_27", "tsc-tsirm-business") + interviewTitle;
        for (InterviewMailSendBean interviewMailSendBean : sendMailBeanList) {
            interviewMailSendBean.setMailTheme(theme);
        }
        IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
    }

    public void processCandidateReply(List<IntvUrgeAppAnswerEntity> intvUrgeAppAnswers) {
        List<InterviewMailSendBean> sendMailBeanList = Lists.newArrayListWithCapacity(10);
        // Loaded once outside the loop. The seven %s slots are filled positionally at the format
        // call below: position, time, location, arranger name, arranger contact, today's date and
        // company name.
        String mailTemplate = ResManager.loadKDString("<p>您有一个面试安排尚未答复，请点击<span class='emphasis_blue'>右上角</span>答复按钮确认是否参加面试</p>" +
                "<p>详细面试信息如下</p>" +
                "<p>职位名称：<span class=\"emphasis_black\">%s</span></p>" +
                "<p>面试时间：<span class=\"emphasis_black\">%s</span></p>" +
                "<p class='remove_tag'>面试地址：<span class=\"emphasis_black\">%s</span></p>" +
                "<p>如有问题，请联系%s：%s</p>" +
                "<p style=\"text-align: right;\">%s</p>" +
                "<p style=\"text-align: right;\">%s</p>", "IntvMailHelper_56", "tsc-tsirm-business");
        // Six-slot SMS template with a location line. It is used for every method code except
        // 1020, which uses the address-free variant below.
        String smsTemplate = ResManager.loadKDString("%s，您好：\n" +
                "%s的面试安排您尚未答复，请前往邮件及时答复\n" +
                "面试时间：%s\n" +
                "面试地址：%s\n" +
                "如有问题，请联系%s:%s\n", "IntvMailHelper_57", "tsc-tsirm-business");
        for (IntvUrgeAppAnswerEntity intvUrgeAppAnswer : intvUrgeAppAnswers) {
            // Each candidate gets a fresh template document, so header and content appended in one
            // pass never carry over to the next mail.
            Document parse = IntvMailUtils.getCommonHtml();
            String headerStr = "<span id='intv_name_sender'></span>" +
                    "<a href=\"#\" class=" + "'replay_a'" + "id='replay_a'></a>";
            Document intvHeader = Jsoup.parse(headerStr);
            // Fills the greeting span with the candidate's name. Locale.ROOT keeps the formatting
            // independent of the server locale.
            intvHeader.getElementById("intv_name_sender").appendText(String.format(Locale.ROOT, "%s，您好", intvUrgeAppAnswer.getAppfileName()));
            Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
            param.put("userId", "Guest");
            // The reply link carries the phone only in encrypted form, together with a fixed Guest
            // user and the candidate's task id. A null task id becomes the text "null" through
            // String.valueOf.
            param.put("phone", EncryptionDecryptUtil.getEncryptStr(intvUrgeAppAnswer.getAppfilePhone()));
            param.put("appfileTaskId", String.valueOf(intvUrgeAppAnswer.getAppfileTaskId()));
            //生成url的链接地址
            String formDetailUrl = IntvMailUtils.getFormDetailUrl("tsirm_answer", param);
            // Points the anchor at the generated tsirm_answer form URL and gives it the localized
            // reply label.
            intvHeader.getElementById("replay_a").attr("href", formDetailUrl).appendText(ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tsirm-business"));
            parse.getElementById("header").append(intvHeader.toString());
            String busType = ResManager.loadKDString("面试邀请答复", "IntvMailHelper_25", "tsc-tsirm-business");
            parse.getElementById("business_type").appendText(busType);
            // html() replaces any existing children of main_content, unlike the appendText calls
            // above, which add to them.
            parse.getElementById("main_content").html(String.format(mailTemplate,
                    intvUrgeAppAnswer.getPositionName(),
                    intvUrgeAppAnswer.getIntvTime(),
                    intvUrgeAppAnswer.getIntvLocation(),
                    intvUrgeAppAnswer.getInterviewArrangerName(),
                    intvUrgeAppAnswer.getInterviewArrangerContact(),
                    LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE),
                    intvUrgeAppAnswer.getCompanyName()
                    )
            );
            String intvLocation = intvUrgeAppAnswer.getIntvLocation();
            // For method code 1040 only the SMS location is swapped for a localized prompt
            // pointing to the mail. The HTML body above still shows the raw location.
            if (intvUrgeAppAnswer.getIntvMethod() == 1040L) {
                intvLocation = ResManager.loadKDString("请在邮件中查阅视频面试地址", "IntvMailHelper_29", "tsc-tsirm-business");
            }
            String smsContent;
            // For method code 1020 the paragraph marked remove_tag, which is the address line, is
            // dropped from the mail, and the SMS uses a five-slot template without a location. In
            // that case the intvLocation computed above is not used.
            if (intvUrgeAppAnswer.getIntvMethod() == 1020L) {
                parse.getElementsByClass("remove_tag").remove();
                String smsTemplate1 = ResManager.loadKDString("%s，您好：\n" +
                        "%s的面试安排您尚未答复，请前往邮件及时答复\n" +
                        "面试时间：%s\n" +
                        "如有问题，请联系%s:%s\n", "IntvMailHelper_1", "tsc-tsirm-business");
                smsContent = String.format( smsTemplate1 ,
                        intvUrgeAppAnswer.getAppfileName(),
                        intvUrgeAppAnswer.getPositionName(),
                        intvUrgeAppAnswer.getIntvTime(),
                        intvUrgeAppAnswer.getInterviewArrangerName(),
                        intvUrgeAppAnswer.getInterviewArrangerContact()
                );
            } else {
                smsContent = String.format( smsTemplate ,
                        intvUrgeAppAnswer.getAppfileName(),
                        intvUrgeAppAnswer.getPositionName(),
                        intvUrgeAppAnswer.getIntvTime(),
                        intvLocation,
                        intvUrgeAppAnswer.getInterviewArrangerName(),
                        intvUrgeAppAnswer.getInterviewArrangerContact()
                );
            }
            // The subject embeds the company name. The SMS goes to the candidate's phone and the
            // mail goes to a one-element list holding the candidate's email.
            InterviewMailSendBean interviewMailSendBean = new InterviewMailSendBean(
                    String.format(Locale.ROOT, ResManager.loadKDString("%s的面试通知尚未答复", "IntvMailHelper_30", "tsc-tsirm-business"), intvUrgeAppAnswer.getCompanyName()),
                    parse.toString(),
                    smsContent,
                    intvUrgeAppAnswer.getAppfilePhone(),
                    Lists.newArrayList(intvUrgeAppAnswer.getAppfileEmail())
            );
            sendMailBeanList.add(interviewMailSendBean);
        }
        IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
    }

    /**
     * Callers should expect one mail per distinct interviewer id, not one per entry.
     */
    public void processInterviewEval(List<IntvUrgeIntvevlEntity> intvUrgeAppAnswers) {
        log.info("urge eval size: {}", intvUrgeAppAnswers.size());
        List<InterviewMailSendBean> sendMailBeanList = Lists.newArrayListWithCapacity(10);
        String mailTemplate = ResManager.loadKDString("<p>您的面试尚未评价，请关注评价任务列表，及时处理</p>", "IntvMailHelper_31", "tsc-tsirm-business");
        // 面试人评价id
        List<Long> appFileIds = intvUrgeAppAnswers.stream().map(IntvUrgeIntvevlEntity::getAppfileId).collect(Collectors.toList());
        // A single IN query loads every referenced candidate. Ids that appear more than once in
        // the input are returned once.
        QFilter filter = new QFilter("id", "in", appFileIds);
        DynamicObject[] appFile = IntvMailCommonHelper.RESUME_HELPER.queryOriginalArray(String.join(",",IntvMailCommonHelper.APP_FILE_FIELDS), filter.toArray());
        Map<Long,DynamicObject> candidateDbMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (DynamicObject dynamicObject : appFile) {
            candidateDbMap.put(dynamicObject.getLong("id"), dynamicObject);
        }
        // 面试官id
        List<Long> intvIDs = intvUrgeAppAnswers.stream().map(IntvUrgeIntvevlEntity::getInterViewerId).collect(Collectors.toList());
        // Interviewers are loaded the same way, with just the id, name, email and phone fields
        // used later.
        DynamicObject[] interviewDbjList = IntvMailHelper.USER_HELPER.query("id,name,email,phone", new QFilter[]{new QFilter("id", "in", intvIDs)});
        Map<Long,DynamicObject> interviewDbMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (DynamicObject intvObj : interviewDbjList) {
            interviewDbMap.put(intvObj.getLong("id"), intvObj);
        }
        // The linked map keeps interviewers in first-seen order. For example, entries (A,1),
        // (B,2), (A,3) give A→[1,3] and B→[2], so A's mail is built first.
        Map<Long, List<Long>> interviewerMailContentMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (IntvUrgeIntvevlEntity next : intvUrgeAppAnswers) {
            long curInterviewId = next.getInterViewerId();
            Long appfileId = next.getAppfileId();
            List<Long> longs = interviewerMailContentMap.get(curInterviewId);
            // A list is never stored empty, so this check only tells whether the interviewer has
            // already been seen. A repeated appfile id for the same interviewer is added again.
            if (CollectionUtils.isNotEmpty(longs)) {
                longs.add(appfileId);
            } else {
                interviewerMailContentMap.put(curInterviewId, Lists.newArrayList(appfileId));
            }
        }
        for (Map.Entry<Long, List<Long>> longListEntry : interviewerMailContentMap.entrySet()) {
            buildInterviewerMail(intvUrgeAppAnswers, sendMailBeanList, mailTemplate, candidateDbMap, interviewDbMap, longListEntry);
        }
        IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
    }

    /**
     * Builds one reminder for the interviewer in longListEntry's key, listing that interviewer's
     * candidates in a table, and appends it to sendMailBeanList.
     */
    private void buildInterviewerMail(List<IntvUrgeIntvevlEntity> intvUrgeAppAnswers, List<InterviewMailSendBean> sendMailBeanList, String mailTemplate, Map<Long, DynamicObject> candidateDbMap, Map<Long, DynamicObject> interviewDbMap, Map.Entry<Long, List<Long>> longListEntry) {
        Long intvId = longListEntry.getKey();
        List<Long> value = longListEntry.getValue();
        List<DynamicObject> candidateTableList = Lists.newArrayListWithCapacity(10);
        for (Long appfileId : value) {
            // Looks up the record loaded by processInterviewEval. An id the query did not return
            // adds null to the list.
            DynamicObject dynamicObject = candidateDbMap.get(appfileId);
            candidateTableList.add(dynamicObject);
        }
        // Renders the candidate table in URGE_EVALUATION mode for this interviewer, with an empty
        // second list.
        String table = IntvMailCommonHelper.getInstance().assemblyOneInterviewerTable(candidateTableList, Lists.newArrayListWithCapacity(0), InterviewMailType.URGE_EVALUATION, longListEntry.getKey());
        Document parse = IntvMailUtils.getCommonHtml();
        String headerStr = "<span id='intv_name_sender'></span>" +
                "<a href=\"#\" class=" + "'replay_a'" + "id='replay_a'></a>";
        Document intvHeader = Jsoup.parse(headerStr);
        intvHeader.getElementById("intv_name_sender").appendText(String.format(Locale.ROOT, ResManager.loadKDString("%s，您好", "IntvMailHelper_32", "tsc-tsirm-business"), interviewDbMap.get(intvId).getString("name")));
        String busType = ResManager.loadKDString("催促面试评价", "IntvMailHelper_24", "tsc-tsirm-business");
        parse.getElementById("business_type").appendText(busType);
        // The body is the fixed reminder paragraph followed by the candidate table, replacing any
        // existing content of main_content.
        parse.getElementById("main_content").html(mailTemplate + table);
        String mailContent = IntvMailCommonHelper.getMailContent(parse);
        String evlTitlte = ResManager.loadKDString("面试评价催促", "IntvMailHelper_26", "tsc-tsirm-business");
        // Mail-only bean: this constructor takes no SMS text or phone, so only the interviewer's
        // email is addressed.
        final InterviewMailSendBean interviewMailSendBean = new InterviewMailSendBean(
                evlTitlte,
                mailContent,
                Lists.newArrayList(interviewDbMap.get(intvId).getString("email"))
        );
        sendMailBeanList.add(interviewMailSendBean);
    }
}
