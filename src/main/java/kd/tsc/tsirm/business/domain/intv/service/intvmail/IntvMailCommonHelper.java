/*
 * Builds the text of interview notices: it fills template variables from the interview
 * arrangement, the applicant's position and its organisation tree, formats interview times and
 * addresses, and assembles HTML candidate tables. processInterviewerMail reads an
 * InterviewMailParam and picks the mail template and subject. It has
 * IntvMailHelper.getInterviewTable fill a per-interviewer map, then builds one mail and SMS bean
 * for each interviewer plus an optional CC bean. sendMessage later hands those beans to the
 * message center and the SMS service. Several helpers read only the first interview round, so they
 * need the arrangement to hold at least one round entry.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.common.constants.intv.IntvMailConstants;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewCancelModel;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailContent;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.intv.EmailTemplateTag;
import kd.tsc.tsirm.common.enums.intv.HtmlTag;
import kd.tsc.tsirm.common.enums.intv.InterviewMailRol;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.common.constants.IntvCfgMsgTempfdConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.sms.entity.SmsModel;
import kd.tsc.tsrbs.business.domain.sms.service.SmsServiceImpl;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

/**
 * Stateless apart from the shared static data helper; callers reach the instance methods through
 * getInstance.
 */
public class IntvMailCommonHelper {

    /**
     * Package-visible data helper bound to the tsirm_appfilemdl entity, created once when the
     * class is loaded.
     */
    static final HRBaseServiceHelper RESUME_HELPER = new HRBaseServiceHelper("tsirm_appfilemdl");

    /**
     * Property paths for application file queries; they cover every id, position.* and appres.*
     * path that commonAssemblyEmailContent reads when it builds a candidate row.
     */
    protected static final String[] APP_FILE_FIELDS = {"id", "phone", "position.name", "position.adminorg.id", "email",
            "name", "position.adminorg.name", "appres.fullname", "appres.id", "appres.email", "appres.phone",
            "appres.workingyears", "appres.gender", "appres.highestspecialty", "appres.highesteduschool.name",
            "appres.highestdegree.name", "appres.highesteducation.name", "position.id"};

    /**
     * Maps a numeric gender code to a localized label: 1010 gives "男", 1020 "女", 1030 "未知" and
     * 1040 "其他". Any other code gives an empty string, so the gender cell of a candidate row is
     * left blank. commonAssemblyEmailContent calls this only when appres.gender is stored as a raw
     * Long rather than a referenced object.
     */
    public static String getGender(long gender) {
        String res;
        if (gender == 1010L) {
            res = ResManager.loadKDString("男", "IntvMailHelper_50", "tsc-tsirm-business");
        } else if (gender == 1020L) {
            res = ResManager.loadKDString("女", "IntvMailHelper_51", "tsc-tsirm-business");
        } else if (gender == 1030L) {
            res = ResManager.loadKDString("未知", "IntvMailHelper_52", "tsc-tsirm-business");
        } else if (gender == 1040L) {
            res = ResManager.loadKDString("其他", "IntvMailHelper_52", "tsc-tsirm-business");
        } else {
            res = "";
        }
        return res;
    }

    /**
     * 获取对象的属性值，为空时返回空格
     */
    public static String getValue(DynamicObject obj, String properties) {
        // A missing object gives a single space rather than an empty string; callers put the
        // result straight into table cells and URL parameters.
        if (HRObjectUtils.isEmpty(obj)) {
            return " ";
        }
        // The same property is read twice, once for the blank check and once for the value, so
        // both reads must see the same path.
        if (HRStringUtils.isEmpty(obj.getString(properties))) {
            return " ";
        } else {
            return obj.getString(properties);
        }
    }

    /**
     * 根据职位对象获取变量
     *
     * @param variableInfo 入参 变量的Map
     * @param position     入参 职位的dynamicObject
     */
    public static void setVariableInfoByPosition(Map<String, String> variableInfo,
                                                 DynamicObject position) {
        // 设置职位 jobTitle name
        String name = position.getString("name");
        // The position name is stored under both "name" and "jobTitle", so templates that use
        // either variable get the same title.
        variableInfo.put("name", name);
        variableInfo.put("jobTitle", name);
        // 设置部门名称 deptName compName
        DynamicObject adminorg = position.getDynamicObject("adminorg");
        // getAdminOrgInfo climbs the organisation tree to find the company; a position without an
        // admin org yields empty strings for both names.
        Map<String, String> adminOrgInfo = getAdminOrgInfo(adminorg);
        // getAdminOrgInfo returns the company under the key "cmpName", while templates expect
        // "compName"; this line translates between the two keys.
        variableInfo.put("compName", adminOrgInfo.get("cmpName"));
        variableInfo.put("deptName", adminOrgInfo.get("deptName"));
    }

    /**
     * Adds interviewtitle, then intvtime and interviewlocation from the first group of the first
     * round. When there are no rounds or no groups, only the title is set and the other two keys
     * keep whatever the map already held.
     */
    public static void setVariableInfoByArgIntv(Map<String, String> variableInfo,
                                                DynamicObject intvObj) {
        variableInfo.put("interviewtitle", intvObj.getString("interviewtitle"));
        // 设置面试时间地址
        // 面试轮次分录
        DynamicObjectCollection roundCollection = intvObj
                .getDynamicObjectCollection("tsirm_intvroundentry");
        // No round entries: stop after writing the title.
        if (CollectionUtils.isEmpty(roundCollection)) {
            return;
        }
        // 取第一个面试轮次
        DynamicObjectCollection groupCollection = roundCollection.get(0)
                .getDynamicObjectCollection("tsirm_intvgroupentry");
        // First round has no group entries: stop after writing the title.
        if (CollectionUtils.isEmpty(groupCollection)) {
            return;
        }
        // 取第一个面试组
        DynamicObject groupSubEntry = groupCollection.get(0);
        // intvdate must be set here, because getInterviewFormatTime calls toInstant on it without
        // a null check.
        Date intvDate = groupSubEntry.getDate("intvdate");
        // 获取秒
        int startTime = groupSubEntry.getInt("intvstarttime");
        int endTime = groupSubEntry.getInt("intvendtime");
        variableInfo.put("intvtime", getInterviewFormatTime(
                intvDate, startTime, endTime));

        // 地址
        DynamicObject addressDetail = groupSubEntry
                .getDynamicObject("addressdetail");
        // Without an address detail, interviewlocation is not written, and replaceVariable then
        // leaves the location placeholder untouched because it skips null values.
        if (!Objects.isNull(addressDetail)) {
            String country = addressDetail.getString("country.name");
            String city = addressDetail.getString("city.name");
            String detailaddr = addressDetail.getString("detailaddr.name");
            String room = groupSubEntry.getString("interviewroom");
            // Country, city, detail address and room are joined with no separator; a missing part
            // contributes nothing rather than the text "null".
            variableInfo.put("interviewlocation",
                    handel(country) + handel(city) + handel(detailaddr) + handel(room));
        }
    }

    /**
     * Turns null or empty into "", because string concatenation would otherwise insert the literal
     * text "null".
     */
    private static String handel(String str) {
        if (StringUtils.isNotEmpty(str)) {
            return str;
        }
        return "";
    }

    /**
     * Same time formatting as setVariableInfoByArgIntv, applied to a group entry the caller
     * chooses; intvdate must be non-null.
     */
    public static String getFormatIntvTime(DynamicObject group) {
        Date intvdate = group.getDate("intvdate");
        int intvstarttime = group.getInt("intvstarttime");
        int intvendtime = group.getInt("intvendtime");
        return getInterviewFormatTime(intvdate, intvstarttime, intvendtime);
    }

    /**
     * Variant for groups that store a full timestamp plus a duration in minutes. The start second
     * is taken from the timestamp's local time in the system zone, and the end is start plus
     * duration times 60. For example, 14:00 with 90 minutes gives 50400 and 55800, shown as
     * 14:00-15:30. A missing timestamp returns "".
     */
    public static String getFormatIntvTime1(DynamicObject group) {
        Date intvdate = group.getDate("intvdatetime");
        int intvstarttime = group.getInt("groupduration");
        if (Objects.isNull(intvdate)) {
            return "";
        }
        LocalDateTime from = LocalDateTime.ofInstant(intvdate.toInstant(), ZoneId.systemDefault());
        LocalTime localTime = from.toLocalTime();
        int second = localTime.toSecondOfDay();
        // Adding the duration can run past midnight; getInterviewFormatTime wraps any end beyond
        // IntvDateUtil.MAX_SECOND_OF_DAY and then shows the next date.
        int end = second + intvstarttime * 60;
        return getInterviewFormatTime(intvdate, second, end);
    }

    /**
     * Builds the address the same way as setVariableInfoByArgIntv, but returns "" instead of
     * leaving a key unset when the group has no address detail.
     */
    public static String getFormatIntvAddress(DynamicObject groupSubEntry) {
        // 地址
        DynamicObject addressDetail = groupSubEntry
                .getDynamicObject("addressdetail");
        if (!Objects.isNull(addressDetail)) {
            String country = addressDetail.getString("country.name");
            String city = addressDetail.getString("city.name");
            String detailaddr = addressDetail.getString("detailaddr.name");
            String room = groupSubEntry.getString("interviewroom");
            return handel(country) + handel(city) + handel(detailaddr) + handel(room);
        }
        return "";
    }

    /**
     * 为变量信息设置默认的空值
     *
     * @param variableInfoMap 面试短信邮件的变量信息 map
     */
    static void setNullValue(Map<String, String> variableInfoMap) {
        // Pre-seeds six keys with a single space. replaceVariable skips only null values, so
        // placeholders whose real value is never found are still replaced by a blank instead of
        // showing the raw variable name.
        variableInfoMap.put("compName", " ");
        variableInfoMap.put("deptName", " ");
        variableInfoMap.put("interviewtitle", " ");
        variableInfoMap.put("currentDate", " ");
        variableInfoMap.put("hrName", " ");
        variableInfoMap.put("hrPhone", " ");
    }

    /**
     * Builds the base variable map for a notice. Defaults are written first and then overwritten
     * with the current user's name and phone, the current ISO date (yyyy-MM-dd), and the position
     * and organisation of the first candidate's application file.
     */
    public static Map<String, String> getVariableInfo(DynamicObject intvObj) {
        // 变量与变量 value
        Map<String, String> variableInfoMap = Maps.newHashMapWithExpectedSize(32);
        // Must run before the puts below; otherwise these defaults would overwrite the real
        // values.
        setNullValue(variableInfoMap);
        // hr 名字电话
        String hrName = UserServiceHelper.getCurrentUser("name").getString("name");
        variableInfoMap.put("hrName", hrName);
        String hrPhone = UserServiceHelper.getCurrentUser("phone").getString("phone");
        variableInfoMap.put("hrPhone", hrPhone);

        // 当前日期
        variableInfoMap.put("currentDate", LocalDate.now()
                .format(DateTimeFormatter.ISO_LOCAL_DATE));
        // 职位及组织相关变量 获取申请人 -》 职位 -》 组织
        // 候选人面试申请分录 取第一个候选人
        long appFileId = intvObj.getDynamicObjectCollection("intvcandate").get(0).getLong("fbasedataid_id");
        // The intvcandate collection must contain at least one entry, since get(0) is used above;
        // only that first candidate's application file decides the position variables.
        DynamicObject appFile = ArgIntvHelper.getInstance().getAppFile(appFileId);
        // 获取面试申请关联的职位
        DynamicObject position = appFile.getDynamicObject("position");
        // If the application has no position, compName and deptName stay at the single-space
        // defaults.
        if (!HRObjectUtils.isEmpty(position)) {
            setVariableInfoByPosition(variableInfoMap, position);
        }
        return variableInfoMap;
    }

    /**
     * Fills the header cells of a candidate table, which are found by CSS class (for example
     * intv_user_name), with localized column captions and serializes the whole document.
     * Elements.html on an empty selection changes nothing, so templates that lack some of these
     * classes still render.
     */
    public static String getMailContent(Document parse) {
        Elements userNameEle = parse.getElementsByClass(EmailTemplateTag.USER_NAME.getTag());
        userNameEle.html(ResManager.loadKDString(EmailTemplateTag.USER_NAME.getDesc(), "IntvMailHelper_5", "tsc-tsirm-business"));
        Elements positionElement = parse.getElementsByClass(EmailTemplateTag.POSITION_NAME_TAG.getTag());
        positionElement.html(ResManager.loadKDString(EmailTemplateTag.POSITION_NAME_TAG.getDesc(), "IntvMailHelper_6", "tsc-tsirm-business"));
        Elements sexElement = parse.getElementsByClass(EmailTemplateTag.SEX.getTag());
        sexElement.html(ResManager.loadKDString(EmailTemplateTag.SEX.getDesc(), "IntvMailHelper_7", "tsc-tsirm-business"));
        Elements education = parse.getElementsByClass(EmailTemplateTag.EDUCATION.getTag());
        education.html(ResManager.loadKDString(EmailTemplateTag.EDUCATION.getDesc(), "IntvMailHelper_8", "tsc-tsirm-business"));
        Elements university = parse.getElementsByClass(EmailTemplateTag.UNIVERSITY.getTag());
        university.html(ResManager.loadKDString(EmailTemplateTag.UNIVERSITY.getDesc(), "IntvMailHelper_9", "tsc-tsirm-business"));
        Elements major = parse.getElementsByClass(EmailTemplateTag.MAJOR.getTag());
        major.html(ResManager.loadKDString(EmailTemplateTag.MAJOR.getDesc(), "IntvMailHelper_10", "tsc-tsirm-business"));
        Elements workYearsElement = parse.getElementsByClass(EmailTemplateTag.WORK_YEARS.getTag());
        workYearsElement.html(ResManager.loadKDString(EmailTemplateTag.WORK_YEARS.getDesc(), "IntvMailHelper_11", "tsc-tsirm-business"));
        Elements optElement = parse.getElementsByClass(EmailTemplateTag.OPT.getTag());
        optElement.html(ResManager.loadKDString(EmailTemplateTag.OPT.getDesc(), "IntvMailHelper_12", "tsc-tsirm-business"));

        return parse.toString();
    }

    /**
     * Collects the interviewer ids of every group in the first round and loads their id, name,
     * email and phone in one query.
     */
    public static DynamicObject[] getInterViewDbList(DynamicObject dataEntity) {
        DynamicObjectCollection groupEntrys = getInterviewGroupByEntity(dataEntity);

        // 面试组分录中所有的面试官id
        Set<Long> interviewIds = new HashSet<>();
        // A HashSet is used so an interviewer who sits in several groups is queried once.
        for (DynamicObject groupEntry : groupEntrys) {
            List<Long> collect = groupEntry
                    .getDynamicObjectCollection("intver").stream().map(xValue ->
                            xValue.getLong("fbasedataid_id")).collect(Collectors.toList());
            interviewIds.addAll(collect);
        }
        // 查询面试官对象
        return IntvMailHelper.USER_HELPER.query("id,name,email,phone", new QFilter[]{new QFilter("id", "in", interviewIds)});
    }

    /**
     * 获取邮件的真实通知类型
     */
    public static InterviewMailType getInterviewTrueType(InterviewMailType add, InterviewMailType editor) {
        // Reduces the operation type and its edit sub-type to one of ADD, EDIT or CANCEL.
        // Examples: ADD gives ADD; EDIT with EDIT_ADD_INTERVIEW gives ADD; EDIT with EDIT_UPDATE
        // gives EDIT; EDIT with any other sub-type, including null, gives CANCEL. CANCEL and
        // CANCEL_SINGLE give CANCEL, and null or any other type falls back to ADD.
        InterviewMailType type;
        if (add == InterviewMailType.ADD) {
            type = InterviewMailType.ADD;
        } else if (add == InterviewMailType.EDIT) {
            if (editor == InterviewMailType.EDIT_ADD_INTERVIEW) {
                type = InterviewMailType.ADD;
            } else if (editor == InterviewMailType.EDIT_UPDATE) {
                type = InterviewMailType.EDIT;
            } else {
                type = InterviewMailType.CANCEL;
            }
        } else if (add == InterviewMailType.CANCEL || add == InterviewMailType.CANCEL_SINGLE) {
            type = InterviewMailType.CANCEL;
        } else {
            // 给默认值 防止为空
            type = InterviewMailType.ADD;
        }
        return type;
    }

    /**
     * 获取邮件的主题名称
     *
     * @param trueType 参数：邮件邮件的真实类型
     * @return 邮件的主题
     */
    public static String getBusinessType(InterviewMailType trueType) {
        // ADD gives the invitation subject, EDIT the change-notice subject, and every other value,
        // including null, the cancellation subject.
        String businessType;
        if (trueType == InterviewMailType.ADD) {
            businessType = ResManager.loadKDString("面试邀请", "IntvMailHelper_21", "tsc-tsirm-business");
        } else if (trueType == InterviewMailType.EDIT) {
            businessType = ResManager.loadKDString("面试修改通知", "IntvMailHelper_22", "tsc-tsirm-business");
        } else {
            businessType = ResManager.loadKDString("面试取消通知", "IntvMailHelper_23", "tsc-tsirm-business");
        }
        return businessType;
    }

    /**
     * Single-interviewer form: wraps the id in a one-element list and passes no edit type.
     */
    public String assemblyOneInterviewerTable(List<DynamicObject> dynamicObjects,
                                               List<Long> candidateCancelIds,
                                               InterviewMailType type,
                                               Long interviewId) {
        return commonAssemblyOneInterviewerTable(dynamicObjects, candidateCancelIds,
                type, null, Lists.newArrayList(interviewId));
    }

    /**
     * 组建面试通知邮件中的候选人基本信息表
     */
    private String commonAssemblyOneInterviewerTable(List<DynamicObject> dynamicObjects,
                                                     List<Long> candidateCancelIds,
                                                     InterviewMailType type,
                                                     InterviewMailType editType,
                                                     List<Long> interviewerId) {
        // The header row has cells with classes only; getMailContent(Document) later fills them
        // with the localized captions.
        StringBuilder interviewerTable = new StringBuilder(5200);
        interviewerTable.append("<div><table class='tbl_candidate' cellpadding=\"10\" cellspacing=\"3\" rules=\"rows\">");
        interviewerTable.append("<tr style=\"background: #F3F3F5;height: 34px\">\n" +
                "<td class='intv_user_name'></td>\n" +
                "<td class='intv_position_name'></td>\n" +
                "<td class='intv_sex'></td>\n" +
                "<td class='intv_education'></td>\n" +
                "<td class='intv_university'></td>\n" +
                "<td class='intv_major'></td>\n" +
                "<td class='intv_work_years'></td></tr>"
        );

        // Records whether at least one candidate row was written, which matters only for
        // CANCEL_SINGLE.
        boolean hasText = false;
        for (DynamicObject dynamicObject : dynamicObjects) {
            long id = dynamicObject.getLong("id");
            // 如果是部分取消 那么发给个人的邮件需要拼接 取消的候选人的基本信息
            if (type == InterviewMailType.CANCEL_SINGLE
                    && !candidateCancelIds.contains(id)) {
                // For a partial cancellation only the cancelled candidates are listed, so
                // candidateCancelIds must be non-null for that type. For example, with candidates
                // A and B and cancel ids [B], only B's row is added.
                continue;
            }

            hasText = true;
            interviewerTable.append("<tr>");
            // Rows use the real-send builder, which adds a clickable operation cell linking to the
            // evaluation form for the given interviewers.
            interviewerTable.append(assemblyEmailContent(dynamicObject, interviewerId));
            interviewerTable.append("</tr>");
        }
        interviewerTable.append("</table></div>");

        // A partial cancellation that matches no candidate returns "", so callers can drop the
        // table. Every other type returns the table even when it holds only the header row.
        if (InterviewMailType.CANCEL_SINGLE == type) {
            return hasText ? interviewerTable.toString() : "";
        }
        return interviewerTable.toString();
    }
    
    /**
     * Multi-interviewer form; passes all arguments through unchanged.
     */
    public String assemblyOneInterviewerTable(List<DynamicObject> dynamicObjects,
                                              List<Long> candidateCancelIds,
                                              InterviewMailType type,
                                              InterviewMailType editType,
                                              List<Long> interviewerId) {
        return commonAssemblyOneInterviewerTable(dynamicObjects, candidateCancelIds, type, editType, interviewerId);
    }

    /**
     * Preview row builder: it passes no interviewer ids, so the interviewers URL parameter is
     * empty, and it never renders a real link.
     */
    private static String assemblyEmailContent(DynamicObject obj, boolean isIntverMsg) {
        return commonAssemblyEmailContent(obj, Lists.newArrayListWithCapacity(0), isIntverMsg, false);
    }

    /**
     * Builds the td cells of one candidate row in a fixed order: name, position, gender,
     * education, school, major, work years, then an optional operation cell. This order must match
     * the header classes that the table builders emit.
     */
    private static String commonAssemblyEmailContent(DynamicObject obj,
                                                     List<Long> interviewerId,
                                                     boolean isIntverMsg,
                                                     boolean isRealSend) {
        StringBuilder trHtml = new StringBuilder(5200);
        // 申请记录id
        String appId = String.valueOf(obj.getLong("id"));
        // 简历id
        String resumeId = getValue(obj, "appres.id");
        // Evaluation form parameters: application id, resume id, and a comma-joined list of
        // interviewer ids.
        HashMap<String, String> param = Maps.newHashMapWithExpectedSize(2);
        param.put("app_id", appId);
        param.put("resume_id", resumeId);
        // For example, interviewer ids [11, 12] become "11,12"; an empty list gives "".
        List<String> interStrIdList = interviewerId.stream().map(String::valueOf).collect(Collectors.toList());
        String interStr = String.join(",", interStrIdList);
        param.put("interviewers", interStr);
        // 评估表单
        String detailUrl = IntvMailUtils.getFormDetailUrl("tsirm_intvevaltaskir", param);

        // Text values are HTML-escaped with jsoup's Entities, so characters such as < in a name
        // are shown as text rather than parsed as markup.
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, new Object[]{escapeHtmlText(getValue(obj, "appres.fullname"))}));
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, new Object[]{escapeHtmlText(obj.getString("position.name"))}));
        String gender = "";
        // 申请文件上为基础资料 简历实体 p字段为 long
        if (!Objects.isNull(obj.get("appres.gender"))
                && obj.get("appres.gender") instanceof DynamicObject) {
            // The gender may be a referenced base-data object, in which case its name is shown.
            gender = obj.getDynamicObject("appres.gender").getString("name");
        }
        // Or it may be a raw Long code, which getGender maps to a label. The two checks exclude
        // each other by type, and any other value leaves the cell empty.
        if (!Objects.isNull(obj.get("appres.gender"))
                && obj.get("appres.gender") instanceof Long) {
            gender = getGender(obj.getLong("appres.gender"));
        }
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, new Object[]{escapeHtmlText(gender)}));
        // 学历
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD,
                new Object[]{escapeHtmlText(getValue(obj, "appres.highesteducation.name"))}));
        // 最高学校
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD,
                new Object[]{escapeHtmlText(getValue(obj, "appres.highesteduschool.name"))}));
        // 专业
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD,
                new Object[]{escapeHtmlText(getValue(obj, "appres.highestspecialty"))}));
        // 工作年限
        int workYears = obj.getInt("appres.workingyears");
        // The integer working years is rendered by ResumeAnalysisHelper.getWorkYearShow; a missing
        // value reads as 0 through getInt.
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, new Object[]{ResumeAnalysisHelper.getWorkYearShow(workYears)}));

        // 拼接跳转页面
        if (isIntverMsg) {
            // Only interviewer messages get the operation cell. Real sends get an anchor to the
            // form URL; previews get a TD_LIKEA cell that only looks like a link.
            if (isRealSend) {
                trHtml.append(HtmlTag.getHtml(HtmlTag.TD_A, new Object[]{detailUrl,
                                ResManager.loadKDString(EmailTemplateTag.INTV_OPT_VIEW.getDesc(), "IntvMailHelper_17", "tsc-tsirm-business")}
                ));
            } else {
                trHtml.append(HtmlTag.getHtml(HtmlTag.TD_LIKEA,
                        new Object[]{ResManager.loadKDString(EmailTemplateTag.INTV_OPT_VIEW.getDesc(), "IntvMailHelper_17", "tsc-tsirm-business")}));
            }
        }
        return trHtml.toString();
    }


    /**
     * 获得一个候选人的信息表 一个表格
     * 解析申请文件对象拼接候选人邮件信息
     *
     * @param obj 申请文件对象
     * @return 一个候选人的信息表
     */
    private static String assemblyEmailContent(DynamicObject obj, List<Long> interviewerId) {
        // Real-send row builder: always adds the operation cell with a working link.
        return commonAssemblyEmailContent(obj, interviewerId, true, true);
    }

    private static String escapeHtmlText(String value) {
        // Null is passed through as null rather than escaped.
        return value == null ? null : Entities.escape(value);
    }


    /**
     * 获取经过变量替换的后的 Html
     *
     * @param sourceRichText 源 html
     * @param variableInfo   变量信息
     * @return 面试短信邮件
     */
    public static String replaceVariable(String sourceRichText,
                                         Map<String, String> variableInfo) {
        // 字符串替换
        for (Map.Entry<String, String> entry : IntvMailConstants.VARIABLE_INFO_NAME.entrySet()) {
            // key is the variable name looked up in variableInfo, and val is the placeholder text
            // as it appears in the template.
            String key = entry.getKey();
            String val = entry.getValue();
            // Only placeholders that occur in the text and have a non-null value are replaced; any
            // other placeholder stays in the output.
            if (sourceRichText.contains(val)
                    && !Objects.isNull(variableInfo.get(key))) {
                // 针对特殊字符 ZT123456$替换特殊字符 $ 为 RDS_CHAR_DOLLAR
                String pre = variableInfo.get(key).replaceAll("\\$", "RDS_CHAR_DOLLAR");
                // In replaceAll the replacement string treats $ as a group reference, so each $ in
                // the value is first swapped for a marker token and restored afterwards; for
                // example, "ZT123456$" is inserted as "ZT123456RDS_CHAR_DOLLAR". The pattern
                // strips the first and last character of val and escapes the opening brace, so a
                // val of "{公司名称}" becomes the regex \{公司名称}.
                sourceRichText = sourceRichText.replaceAll("\\{" + val.substring(1, val.length() - 1) + "}", pre);
                // The replacement "\\$" is a literal dollar sign for Matcher, which turns every
                // marker token back into "$".
                sourceRichText = sourceRichText.replaceAll("RDS_CHAR_DOLLAR", "\\$");
            }
        }
        return sourceRichText;
    }

    /**
     * 单例化对象
     */
    private static class IntvMailCommonHelperHolder {
        /**
         * Holder idiom: the instance is created when getInstance first touches this class, and JVM
         * class initialization guarantees it is created only once.
         */
        private static final IntvMailCommonHelper INSTANCE = new IntvMailCommonHelper();
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private IntvMailCommonHelper() {
    }

    public static IntvMailCommonHelper getInstance() {
        return IntvMailCommonHelperHolder.INSTANCE;
    }


    /**
     * 处理面试官的邮件发送
     *
     * @param mailParam      封装的邮件参数
     * @param intvTaskList   面试评估任务
     * @param candidateDbList 候选人Db
     * @return 准备发送的邮件及短信
     */
    public List<InterviewMailSendBean> processInterviewerMail(
            InterviewMailParam mailParam, List<DynamicObject> intvTaskList,
            DynamicObject[] candidateDbList, List<Long> candidateCancelIds,
            Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
            Map<Long, InterviewCancelModel> cancelModels) {
        /*
         * 准备发送面试邮件的数据
         */
        DynamicObject dataEntity = mailParam.getDataEntity();
        // The same variable map feeds every interviewer's mail and SMS as well as the CC mail.
        Map<String, String> variableInfo = mailParam.getVariableInfo();
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        InterviewNoticeModel noticeType = mailParam.getNoticeType();

        // May be null; the helpers below check it before use, except getInterviewMailType when the
        // main type is EDIT.
        InterviewNoticeModel editNoticeType = mailParam.getEditNoticeType();
        // 返回的邮件数据
        List<InterviewMailSendBean> interviewMailSendBeanList = new LinkedList<>();
        // 既不需要邮件也不需要短信通知面试官时不发送
        if (!noticeType.isEmailInterviewer() && !noticeType.isSmsInterviewer()) {
            // With neither email nor SMS enabled for interviewers, an empty list is returned and
            // no CC mail is built either.
            return interviewMailSendBeanList;
        }
        // 获得邮件主题
        String businessType = getBusinessType(noticeType, editNoticeType);

        // 获得邮件富文本及主题
        InterviewMailContent interviewMailContent = getMailContent(dataEntity, noticeType, editNoticeType);
        // 面试组分录
        DynamicObjectCollection groupEntry = getInterviewGroupByEntity(dataEntity);
        // 获得所有面试官的内容
        Map<Long, String> interviewerMailContentMap = Maps.newLinkedHashMapWithExpectedSize(16);
        // editType is non-null only for edit-related combinations (see getInterviewMailType);
        // editorModel carries it into the table builder.
        InterviewMailType editType = getInterviewMailType(noticeType, editNoticeType);
        InterviewNoticeModel editorModel = getInterviewNoticeModel(dataEntity, editType);
        // 传递修改后的 面试通知更改后的面试类型
        InterviewMailParam interviewTableParam = new InterviewMailParam(interviewDbjList, noticeType, editorModel);
        // Marks a cancellation that came from an edit, so the table builder can treat it
        // differently from a direct cancel.
        boolean isUpdateCancel = getIsUpdateCancel(noticeType, editNoticeType);
        interviewTableParam.setUpdateCancel(isUpdateCancel);
        // 获得面试邮件 即 候选人的邮件
        String ccInterviewTable = IntvMailHelper.getInterviewTable(interviewTableParam, candidateDbList, groupEntry,
                interviewerMailContentMap, candidateCancelIds, groupUpdateEntity, cancelModels);
        // getInterviewTable fills interviewerMailContentMap, which starts empty, with one entry
        // per notified interviewer and returns the CC table. If no entry was added, nothing is
        // sent, not even the CC mail.
        if (MapUtils.isEmpty(interviewerMailContentMap)) {
            return interviewMailSendBeanList;
        }
        // 当前所有的面试官Db
        Map<Long, DynamicObject> interviewDbMap = getInstance().getInterviewerDbMap(interviewDbjList);

        // Each key is an interviewer id, and it must exist in interviewDbMap, because the name,
        // email and phone are read from there without a null check.
        for (Map.Entry<Long, String> interviewerMailContent : interviewerMailContentMap.entrySet()) {
            // A fresh base document is used for each interviewer, so headers and bodies from
            // earlier interviewers never accumulate.
            Document parse = IntvMailUtils.getCommonHtml();
            // The base HTML must contain an element with id business_type; otherwise
            // requireNonNull throws.
            Objects.requireNonNull(parse.getElementById("business_type")).appendText(businessType);

            Long key = interviewerMailContent.getKey();
            // 找到当前面试官对应的面试评估任务id
            Set<String> currInterviewTaskIds = getCurrInterviewTaskIds(intvTaskList, key);
            // Carries the arrangement id, the interviewer id in encrypted form, and this
            // interviewer's task ids to the answer form URL built next.
            Map<String, String> param = getFormParam(dataEntity, key, currInterviewTaskIds);

            // 评估表单
            String formDetailUrl = IntvMailUtils.getFormDetailUrl("tsirm_interveranswer", param);

            // 生成邮件的头部以及 尾部
            Document intvHeader = Jsoup.parse("<span id='intv_name_sender'></span>" +
                    "<a href=\"#\" class='replay_a' id='replay_a'></a>");
            // For cancellations the header document is replaced by one without the reply link, so
            // the returned document must be used instead of the one passed in.
            intvHeader = processInterviewHeader(noticeType, interviewDbMap, key, formDetailUrl, intvHeader);
            // The base HTML must contain an element with id header.
            parse.getElementById("header").append(intvHeader.toString());

            // This table is built only for the current interviewer (a one-element id list), using
            // a notice model typed TRANSFER.
            InterviewNoticeModel interviewNoticeModel = getInterviewNoticeModel(dataEntity, InterviewMailType.TRANSFER);
            //处理当前面试官的表格
            String mailContent = IntvMailHelper.generateTable(dataEntity, interviewNoticeModel,
                    null, new InterviewNoticeModel(), Lists.newArrayList(interviewerMailContent.getKey()));
            //替换面试官邮件占位符
            String richText = HRStringUtils.isNotEmpty(interviewMailContent.getRichText()) ? interviewMailContent.getRichText() : "<p><span class='remove_intvname'>{面试官姓名}，您好</span></p> <p>已为" +
                    "您安排新的面试<span class='remove_ele'>，请点击<span " +
                    "class='emphasis_blue'>右上角</span>答复按钮确认是否参加面试</span></p> <p>详细面试信息如下</p> " +
                    "<p>{面试安排表}</p> <p>更多操作请前往人人面试官<a class='intv_sign'></a></p> <p>如有问题，请联系{面试安排人}:{面试安排人手机}</p> <p style=\"text-align: righ" +
                    "t;\">{公司名称}</p><p style=\"text-align: right;\">{当前日期}</p>";
            //邮件主体内容
            String htmlContent = IntvMailHelper.getInstance().getMailContent(parse, richText,
                    variableInfo, mailContent, interviewDbMap.get(key).getString("name"));
            // 去掉两个元素
            Document resParse = Jsoup.parse(htmlContent);
            // When the configured interviewer rich text is empty, the built-in template above is
            // used. The merged HTML is then parsed again so the greeting span can be removed and
            // either the sign-in link filled or the evaluation elements dropped.
            removeAndSingBtn(noticeType, param, resParse);

            // 邮件的收件人
            DynamicObject dynamicObject = interviewDbMap.get(key);
            // An empty address is still stored; sendMessage then skips the mail because it
            // requires every receiver to be non-empty.
            String email = dynamicObject.getString("email");
            //面试官名称
            String intverName = interviewDbMap.get(key).getString("name");
            //面试官短信模板
            String largeText = getLargeText(dataEntity, noticeType);

            // For both cancellation types the configured SMS template is replaced by a fixed
            // localized message that carries only the interviewer name, so the dynamic variables
            // below do not affect its text.
            if (InterviewMailType.CANCEL == noticeType.getInterviewMailType()
                    || InterviewMailType.CANCEL_SINGLE == noticeType.getInterviewMailType()) {
                largeText = String.format(ResManager.
                                loadKDString("%s，您好\n您的面试安排信息已发生变化，请及时处理，谢谢！",
                                        "IntvMailConstant_30", "tsc-tsirm-business"), intverName);
            }

            // Keys are localized variable display names; getSmsContent replaces the matching
            // placeholders in the SMS text.
            Map<String, String> dynamicVariable = Maps.newHashMapWithExpectedSize(16);
            // 动态变量
            dynamicVariable.put(ResManager.loadKDString("面试官姓名", "IntvMailHelper_35", "tsc-tsirm-business"), intverName);
            dynamicVariable.put(ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tsirm-business"), formDetailUrl);
            // 候选人名字
            List<String> collect = Arrays.stream(candidateDbList).map(candidate -> candidate.getString("name")).collect(Collectors.toList());
            // Names of every candidate passed in are joined with commas, for example "A,B"; an
            // empty array gives "".
            String candidateNames = collect.isEmpty() ? "" : String.join(",", collect);
            dynamicVariable.put(ResManager.loadKDString("候选人姓名", "IntvMailHelper_39", "tsc-tsirm-business"), candidateNames);
            // A missing interviewtime or interviewarrangephone key becomes "" instead of null.
            dynamicVariable.put(ResManager.loadKDString("面试时间", "IntvMailHelper_48", "tsc-tsirm-business"), getMapValueWhenNullReturnEmpty(variableInfo, "interviewtime"));
            // 面试安排人联系方式
            dynamicVariable.put(ResManager.loadKDString("安排人联系方式", "IntvMailHelper_58", "tsc-tsirm-business"), getMapValueWhenNullReturnEmpty(variableInfo, "interviewarrangephone"));
            // 获取变量信息 短信内容
            String phone = interviewDbMap.get(key).getString("phone");
            // Built even when SMS is disabled; it is attached to the bean only if SMS is enabled.
            String smsContent = IntvMailHelper.getInstance().getSmsContent(largeText, variableInfo, dynamicVariable);
            // 生成邮件对象
            InterviewMailSendBean interviewMailSendBean = new InterviewMailSendBean();
            // The bean is keyed by interviewer id and marked with the interviewer role.
            interviewMailSendBean.setId(key);
            interviewMailSendBean.setInterviewMailRol(InterviewMailRol.INTERVIEWER);
            // 邮件内容
            if (noticeType.isEmailInterviewer()) {
                // Mail fields are set only when email is enabled; otherwise the theme stays unset,
                // which sendMessage treats as "no mail".
                interviewMailSendBean.setMailTheme(interviewMailContent.getInterviewTheme());
                interviewMailSendBean.setMailContent(resParse.toString());
                interviewMailSendBean.setReceiver(Lists.newArrayList(email));
            }
            // 如果短信也需要发送
            if (noticeType.isSmsInterviewer()) {
                // SMS fields are set independently of the mail fields, so one bean can carry both
                // channels.
                interviewMailSendBean.setSmsContent(smsContent);
                interviewMailSendBean.setPhone(phone);
            }
            // One bean per interviewer, added even when only one channel is enabled.
            interviewMailSendBeanList.add(interviewMailSendBean);
        }
        // 传递的面试类型
        InterviewMailParam mailParamCC = new InterviewMailParam(dataEntity, interviewDbjList,
                variableInfo, noticeType);
        // The CC mail, if any, is appended after all interviewer beans, so it is always last in
        // the list.
        processCCMail(mailParamCC, interviewMailSendBeanList, businessType, interviewMailContent, ccInterviewTable);
        return interviewMailSendBeanList;
    }

    /**
     * Returns "" for an empty map or a missing key; a key that is present with a null value still
     * returns null. The map itself must not be null.
     */
    private static String getMapValueWhenNullReturnEmpty(Map<String, String> map, String key) {
        if (map.isEmpty() || !map.containsKey(key)) {
            return "";
        }
        return map.get(key);
    }

    /**
     * True only for a CANCEL whose edit sub-type is EDIT_CANCEL_INTERVIEW; either argument may be
     * null and then yields false.
     */
    public static boolean getIsUpdateCancel(InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        return !Objects.isNull(noticeType)
                && InterviewMailType.CANCEL == noticeType.getInterviewMailType()
                && !Objects.isNull(editNoticeType)
                && InterviewMailType.EDIT_CANCEL_INTERVIEW == editNoticeType.getInterviewMailType();
    }

    /**
     * Returns the interviewer SMS rich text stored on the arrangement; cancellations override it
     * in processInterviewerMail.
     */
    private String getLargeText(DynamicObject dataEntity, InterviewNoticeModel noticeType) {
        //  短信富文本
        return dataEntity.getString("sms_intv_richtext");
    }

    /**
     * Writes a localized "name, hello" greeting. For cancellations it discards the passed document
     * and rebuilds one holding only that greeting, so the reply link disappears. Otherwise it
     * points the replay_a anchor at the answer form URL and captions it.
     */
    @NotNull
    private Document processInterviewHeader(InterviewNoticeModel noticeType,
                                             Map<Long, DynamicObject> interviewDbMap,
                                             Long key, String formDetailUrl,
                                             Document intvHeader) {
        // The header document must contain intv_name_sender. The interviewer must be in
        // interviewDbMap, or getString fails on null.
        Objects.requireNonNull(intvHeader.getElementById("intv_name_sender"))
                .appendText(String.format(Locale.ROOT,
                        ResManager.loadKDString("%s，您好", "IntvMailHelper_32", "tsc-tsirm-business"),
                        interviewDbMap.get(key).getString("name")));

        if (noticeType.getInterviewMailType() == InterviewMailType.CANCEL
                || noticeType.getInterviewMailType() == InterviewMailType.CANCEL_SINGLE) {
            // The greeting written above is lost with the old document and is written again on the
            // new one.
            intvHeader = Jsoup.parse("<span id='intv_name_sender'></span>");
            // 设置发送人姓名
            Objects.requireNonNull(intvHeader.getElementById("intv_name_sender"))
                    .appendText(String.format(Locale.ROOT,
                            ResManager.loadKDString("%s，您好", "IntvMailHelper_32", "tsc-tsirm-business"),
                            interviewDbMap.get(key).getString("name")));
        } else {
            // 评估表单 邮件头部的链接
            Objects.requireNonNull(intvHeader.getElementById("replay_a"))
                    .attr("href", formDetailUrl)
                    .appendText(ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tsirm-business"));
        }
        // Callers must use this returned document, which may differ from the one they passed in.
        return intvHeader;
    }

    /**
     * Three URL parameters: the arrangement id, the interviewer id encrypted by
     * EncryptionDecryptUtil, and the task ids joined with commas in insertion order. An empty task
     * set gives "".
     */
    @NotNull
    private Map<String, String> getFormParam(DynamicObject dataEntity,
                                             Long key,
                                             Set<String> currInterviewTaskIds) {
        Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
        // 单据id
        param.put("argintvid", String.valueOf(dataEntity.getLong("id")));
        String md5Str = EncryptionDecryptUtil.getEncryptStr(key);
        // 加密后的面试官id
        param.put("interviewerIdSecretStr", md5Str);
        // 面试任务ids
        param.put("taskids", String.join(",", currInterviewTaskIds));
        return param;
    }

    /**
     * Joins all interviewer names with commas, for example "Wang,Li"; the CC mail uses it in the
     * slot for a single interviewer name.
     */
    @NotNull
    private String getInterviewALLNames(DynamicObject[] interviewDbjList) {
        return Arrays.stream(interviewDbjList).map(intv -> intv.getString("name"))
                .collect(Collectors.joining(","));
    }

    /**
     * 处理抄送的邮件
     *
     * @param interviewMailSendBeanList 存放准备发送邮件的集合
     * @param businessType              业务类型
     * @param interviewMailContent      面试通知的富文本内容
     * @param ccInterviewTable          抄送信息表
     */
    private void processCCMail(InterviewMailParam mailParam,
                               List<InterviewMailSendBean> interviewMailSendBeanList,
                               String businessType,
                               InterviewMailContent interviewMailContent,
                               String ccInterviewTable) {
        // No CC table means no CC mail.
        if (HRStringUtils.isEmpty(ccInterviewTable)) {
            return;
        }

        DynamicObject dataEntity = mailParam.getDataEntity();
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        InterviewNoticeModel noticeType = mailParam.getNoticeType();
        Map<String, String> variableInfo = mailParam.getVariableInfo();
        // 处理抄送的邮件
        if (noticeType.isEmailInterviewer()) {
            // 面试官的全名
            String interviewALLNames = getInterviewALLNames(interviewDbjList);

            // ccperson is one address string, sent as a one-element receiver list; if it is empty,
            // no CC bean is added.
            String ccPerson = dataEntity.getString("ccperson");
            if (HRStringUtils.isNotEmpty(ccPerson)) {
                Document parse = IntvMailUtils.getCommonHtml();
                Objects.requireNonNull(parse.getElementById("business_type")).appendText(businessType);
                // The CC copy uses the configured rich text directly, without the built-in
                // fallback that interviewer mails use.
                String ccHtmlContent = IntvMailHelper.getInstance().getMailContent(parse,
                        interviewMailContent.getRichText(), variableInfo, ccInterviewTable, interviewALLNames);
                // 面试邮件
                Document resParse = Jsoup.parse(ccHtmlContent);
                // 去掉抄送不需要的元素
                resParse.getElementsByClass("remove_ele").remove();
                // Elements marked remove_ele and to_evaluate are removed, because the CC recipient
                // neither answers nor evaluates.
                resParse.getElementsByClass("to_evaluate").remove();

                // The subject is the localized "抄送-" prefix followed by the template theme.
                InterviewMailSendBean ccMailSendBean = new InterviewMailSendBean(ResManager
                        .loadKDString("抄送-", "IntvMailHelper_36", "tsc-tsirm-business") + interviewMailContent.getInterviewTheme(),
                        resParse.toString(), Lists.newArrayList(ccPerson));
                // CC beans get only the mail fields and the CC role, with no id and no SMS.
                ccMailSendBean.setInterviewMailRol(InterviewMailRol.CC);
                interviewMailSendBeanList.add(ccMailSendBean);
            }
        }
    }

    /**
     * Keeps the ids of tasks assigned to the given interviewer, in list order without duplicates.
     * Every task must have a non-null interviewer, and the comparison unboxes key, so key must be
     * non-null.
     */
    @NotNull
    private Set<String> getCurrInterviewTaskIds(List<DynamicObject> intvTaskList, Long key) {
        Set<String> currInterviewTaskIds = new LinkedHashSet<>();
        for (DynamicObject dynamicObject : intvTaskList) {
            // long == Long unboxes the key, so this is a value comparison rather than a reference
            // check.
            long interviewerId = dynamicObject.getDynamicObject("interviewer").getLong("id");
            // 如果是当前面试官的评估Id
            if (interviewerId == key) {
                currInterviewTaskIds.add(String.valueOf(dynamicObject.getLong("id")));
            }
        }
        return currInterviewTaskIds;
    }

    /**
     * Indexes interviewer objects by id in array order; for duplicate ids the later object wins.
     */
    @NotNull
    public Map<Long, DynamicObject> getInterviewerDbMap(DynamicObject[] interviewDbjList) {
        Map<Long, DynamicObject> interviewDbMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (DynamicObject intvObj : interviewDbjList) {
            interviewDbMap.put(intvObj.getLong("id"), intvObj);
        }
        return interviewDbMap;
    }

    /**
     * Returns the edit sub-type in three cases and null otherwise: the main type is EDIT
     * (editNoticeType must then be non-null); the sub-type is EDIT_CANCEL_INTERVIEW, whatever the
     * main type; or the main type is ADD with sub-type EDIT_ADD_INTERVIEW. noticeType must never
     * be null.
     */
    @Nullable
    public static InterviewMailType getInterviewMailType(InterviewNoticeModel noticeType,
                                                InterviewNoticeModel editNoticeType) {
        InterviewMailType editType = null;
        // With EDIT the sub-type is returned as is, whatever its value.
        if (InterviewMailType.EDIT == noticeType.getInterviewMailType()) {
            editType = editNoticeType.getInterviewMailType();
        } else if (editNoticeType != null
                && InterviewMailType.EDIT_CANCEL_INTERVIEW == editNoticeType.getInterviewMailType()) {
            // Matches a cancellation reached through an edit, for any main type.
            editType = editNoticeType.getInterviewMailType();
        } else if (InterviewMailType.ADD == noticeType.getInterviewMailType()
                && editNoticeType != null
                && InterviewMailType.EDIT_ADD_INTERVIEW == editNoticeType.getInterviewMailType()) {
            // An interview added during an edit keeps its EDIT_ADD_INTERVIEW sub-type.
            editType = editNoticeType.getInterviewMailType();
        }
        return editType;
    }

    /**
     * Chooses the interviewer mail body and subject in three ways. An ADD that comes from an edit
     * uses the notice model's content and a "面试通知: title" subject. A plain ADD and an edit read
     * the arrangement's txtmailinterviewer_tag and intetheme fields. A cancellation loads the
     * configured message template.
     */
    @NotNull
    private static InterviewMailContent getMailContent(DynamicObject dataEntity, InterviewNoticeModel noticeType,
                                                       InterviewNoticeModel editNoticeType) {
        InterviewMailContent interviewMailContent;
        // 如果是首次安排面试
        if (noticeType.getInterviewMailType() == InterviewMailType.ADD) {
            String richText;
            String interviewTheme;
            // An interview added during an edit takes its text from the notice model instead of
            // the arrangement's fields.
            if (editNoticeType != null && editNoticeType.getInterviewMailType()
                    == InterviewMailType.EDIT_ADD_INTERVIEW) {
                richText = noticeType.getInterviewerMailContent();
                interviewTheme = String.format(Locale.ROOT,
                        ResManager.loadKDString("面试通知: %s",
                                "ArgIntvBaseEdit_11", "tsc-tsrbs-formplugin",
                                new Object[0]), noticeType.getInterviewTitle());
            } else {
                richText = dataEntity.getString("txtmailinterviewer_tag");
                interviewTheme = dataEntity.getString("intetheme");
            }
            interviewMailContent = new InterviewMailContent(richText, interviewTheme);

        } else if (noticeType.getInterviewMailType() == InterviewMailType.CANCEL
                || noticeType.getInterviewMailType() == InterviewMailType.CANCEL_SINGLE) {
            // 取消面试的邮件模板
            Map<String, String> interviewResult = CfgMsgTemplateHelper.
                    queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(
                            CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId(),
                            CfgMsgRecvType.CANDIDATE.getBaseDataId(),
                            IntvCfgMsgTempfdConstants.CANCEL_INTERVIEWER_ID);
            // The cancel template is looked up by the update-interview scene, the candidate
            // receiver type and the cancel-interviewer template id; its result map must contain
            // emailtheme and emailrichtext.
            String emailTheme = interviewResult.get("emailtheme");
            String richText = interviewResult.get("emailrichtext");
            interviewMailContent = new InterviewMailContent(richText, emailTheme);
        } else {
            // 修改面试
            String richText = dataEntity.getString("txtmailinterviewer_tag");
            // Edits, and any type other than ADD or the cancels, fall through to the arrangement's
            // own mail fields.
            String interviewTheme = dataEntity.getString("intetheme");
            interviewMailContent = new InterviewMailContent(richText, interviewTheme);
        }
        return interviewMailContent;
    }

    /**
     * Null-safe wrapper: a missing edit model counts as a null sub-type, which
     * getInterviewTrueType handles.
     */
    private static String getBusinessType(InterviewNoticeModel noticeType,
                                          InterviewNoticeModel editNoticeType) {
        InterviewMailType trueType = getInterviewTrueType(noticeType.getInterviewMailType(),
                editNoticeType == null ? null : editNoticeType.getInterviewMailType());
        // 获得邮件的主题
        return getBusinessType(trueType);
    }

    /**
     * Returns the groups of the first round only; the arrangement must have at least one round
     * entry.
     */
    public static DynamicObjectCollection getInterviewGroupByEntity(DynamicObject dataEntity) {
        //拿到面试轮次分录
        DynamicObject roundEntry = dataEntity
                .getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        //面试轮次分录下的面试组分录
        return roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");
    }

    /**
     * Always removes the remove_intvname greeting. For invitations, every element with the sign
     * tag gets an href to the tsirm_intvevlir list URL and a "立即登录" caption; every other type
     * drops the to_evaluate elements instead.
     */
    private void removeAndSingBtn(InterviewNoticeModel noticeType, Map<String, String> param, Document resParse) {
        resParse.getElementsByClass("remove_intvname").remove();
        // 如果是面试邀请
        if (noticeType.getInterviewMailType() == InterviewMailType.ADD) {
            // 去掉一个元素
            resParse.getElementsByClass("remove_intvname").remove();
            // Elements.attr and append act on every matched element, so all sign anchors get the
            // same link.
            resParse.getElementsByClass(EmailTemplateTag.SIGN.getTag())
                    .attr("href", IntvMailUtils.getListUrl("tsirm_intvevlir", param))
                    .append(ResManager.loadKDString("立即登录", "IntvMailHelper_34", "tsc-tsirm-business"));
        } else {
            // 去掉所有的元素
            resParse.getElementsByClass("to_evaluate").remove();
        }
    }

    /**
     * 发送邮件及短信
     *
     * @param sendMailBeanList 准备发送的邮件及短信数据
     */
    public void sendMessage(List<InterviewMailSendBean> sendMailBeanList) {
        // 当前操作人id
        Long curOptUserId = TSCRequestContext.getUserId();
        // 发送邮件
        for (InterviewMailSendBean sendMailBean : sendMailBeanList) {
            // Mail and SMS in each bean are handled separately; one bean may send both, either
            // one, or neither.
            String title = sendMailBean.getMailTheme();
            String content = sendMailBean.getMailContent();
            List<String> receiver = sendMailBean.getReceiver();
            // Stays false for an empty list. Otherwise it is true only when every address is
            // non-empty, so one blank address blocks the whole mail.
            boolean allNull = false;
            if (CollectionUtils.isNotEmpty(receiver)) {
                // 如果所有的邮箱都不为空 才发送邮件
                allNull = receiver.stream().allMatch(HRStringUtils::isNotEmpty);
            }
            // A mail needs a subject and at least one receiver with all addresses non-empty. An
            // empty body does not stop sending.
            if (HRStringUtils.isNotEmpty(title) && CollectionUtils.isNotEmpty(receiver)
                    && allNull) {
                sendMail(title, content, receiver);
            }
            // 发送短信
            String phone = sendMailBean.getPhone();
            String smsContent = sendMailBean.getSmsContent();
            // SMS goes out only when both the phone number and the content are non-empty.
            if (HRStringUtils.isNotEmpty(phone) && HRStringUtils.isNotEmpty(smsContent)) {
                SmsModel smsModel = new SmsModel();
                smsModel.setContent(sendMailBean.getSmsContent());
                smsModel.setPhone(sendMailBean.getPhone());
                smsModel.setTitle(ResManager.loadKDString("面试短信", "IntvMailCommonHelpe_0", "tsc-tsirm-business"));
                // The SMS records the current operator's id from the request context.
                smsModel.setOptUserId(curOptUserId);
                // All SMS go through the shared SMS service singleton.
                SmsServiceImpl.Singleton.INSTANCE.getInstance().sendSms(smsModel);
            }
        }
    }

    /**
     * 系统消息
     */
    public void sendMessage(List<Long> receiverId, String tag, String content) {
        // In-app notice sent through the message center: tag is used as both title and tag, and
        // sender id 0 marks it as system-sent.
        MessageInfo message = new MessageInfo();
        message.setType("notice");
        message.setTitle(tag);
        message.setUserIds(receiverId);
        //系统消息
        message.setSenderId(0L);
        message.setTag(tag);
        message.setContent(content);

        MessageCenterServiceHelper.sendMessage(message);
    }

    /**
     * A null arrangement returns a default model. Otherwise the title, form, interview method of
     * the first round and all notify flags are copied, and the given type is stamped on the model.
     */
    public static InterviewNoticeModel getInterviewNoticeModel(DynamicObject interviewEntity, InterviewMailType type) {
        InterviewNoticeModel interviewNoticeModel = new InterviewNoticeModel();
        if (null == interviewEntity) {
            return interviewNoticeModel;
        }

        interviewNoticeModel.setInterviewTitle(interviewEntity.getString("interviewtitle"));
        interviewNoticeModel.setInterviewOrganizationalForm(interviewEntity.getString("intvorgfrm"));
        // 需要取第一个面试轮次的面试方式
        interviewNoticeModel.setInterviewMethodId(interviewEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0).getDynamicObject("interviewmethod").getLong("id"));
        interviewNoticeModel.setInterviewMethodNumber(interviewEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0).getDynamicObject("interviewmethod").getString("number"));
        interviewNoticeModel.setInterviewMethodName(interviewEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0).getDynamicObject("interviewmethod").getString("name"));

        // Each audience (interviewer, the copied person and the receptionist) maps to its own
        // notify, mail and SMS checkbox fields on the arrangement.
        interviewNoticeModel.setNoticeInterviewer(interviewEntity.getBoolean("noticeinterviewer"));
        interviewNoticeModel.setEmailInterviewer(interviewEntity.getBoolean("intvchkmailsend"));
        interviewNoticeModel.setSmsInterviewer(interviewEntity.getBoolean("intvchksmssend"));
        interviewNoticeModel.setNoticeCandidate(interviewEntity.getBoolean("noticecopiedperson"));
        interviewNoticeModel.setEmailCandidate(interviewEntity.getBoolean("candchkmailsend"));
        interviewNoticeModel.setSmsCandidate(interviewEntity.getBoolean("candchksmssend"));
        interviewNoticeModel.setNoticeReceiver(interviewEntity.getBoolean("noticereceptionist"));
        interviewNoticeModel.setEmailReceiver(interviewEntity.getBoolean("recechkmailsend"));
        interviewNoticeModel.setSmsReceptionist(interviewEntity.getBoolean("recechksmssend"));
        // The type comes from the caller and is not derived from the arrangement.
        interviewNoticeModel.setInterviewMailType(type);
        interviewNoticeModel.setInterviewerMailTheme(interviewEntity.getString("intetheme"));
        interviewNoticeModel.setInterviewerMailContent(interviewEntity.getString("txtmailinterviewer_tag"));
        // 面试官短信内容
        interviewNoticeModel.setInterviewerSmsContent(interviewEntity.getString("sms_intv_richtext"));
        return interviewNoticeModel;
    }

    /**
     * 发送邮件
     *
     * @param title    主题
     * @param content  内容
     * @param receiver 收件人
     */
    public void sendMail(String title, String content, List<String> receiver) {
        // Mail goes through the message center's email channel; the receiver list travels under
        // the "email" parameter key.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMessageTitle(new LocaleString(title));
        // 邮件内容
        messageInfo.setMessageContent(new LocaleString(content));
        // 设置消息发送渠道
        messageInfo.setNotifyType(MessageChannels.EMAIL.getNumber());
        // 消息参数
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put("email", receiver);
        messageInfo.setParams(map);
        MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * 格式化面试的时间
     *
     * @param date      面试日期
     * @param startTime 面试开始时间
     * @param endTime   面试结束时间
     * @return  格式化面试的时间 如果出现日期跨越的情况返回带结束日期的格式
     */
    public static String getInterviewFormatTime(Date date, int startTime, int endTime) {
        // The date is read in the system default zone, the same zone getFormatIntvTime1 uses.
        LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault())
                .toLocalDate();
        // An end beyond a full day is wrapped. For example, a start of 82800 (23:00) with 120
        // minutes gives 90000, which is reduced by IntvDateUtil.MAX_SECOND_OF_DAY before it is
        // formatted.
        if (endTime > IntvDateUtil.MAX_SECOND_OF_DAY) {
            endTime = endTime - IntvDateUtil.MAX_SECOND_OF_DAY;
        }
        // ofSecondOfDay accepts only 0 to 86399, so an out-of-range start, or an end still too
        // large after one wrap, throws.
        LocalTime localTimeStart = LocalTime.ofSecondOfDay(startTime);
        LocalTime localTimeEnd = LocalTime.ofSecondOfDay(endTime);
        // The weekday below comes from getDayOfWeek, which runs from 1 for Monday to 7 for Sunday,
        // and IntvDateUtil.weekDayCh turns it into a label.
        String strDate = localDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        String strStartTime = localTimeStart.format(DateTimeFormatter.ofPattern("HH:mm"));
        String strEndTime = localTimeEnd.format(DateTimeFormatter.ofPattern("HH:mm"));
        //获取星期
        int value = localDate.getDayOfWeek().getValue();
        //如果出现面试日期跨越
        if (localTimeStart.isAfter(localTimeEnd)) {
            // A start later than the end means the interview crosses midnight: the start date with
            // its weekday is followed by the next day's date and the end time, as in "D
            // 22:00（weekday） - D+1 02:00". Equal times use the same-day format.
            String strEndDate = localDate.plusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE);
            return String.format(ResManager.loadKDString("%1$s %2$s（%3$s） - %4$s %5$s",
                    "IntvMailHelper_40", "tsc-tsirm-business"), strDate, strStartTime,
                    IntvDateUtil.weekDayCh(value), strEndDate, strEndTime);

        } else {
            // Same-day format: date, weekday, then start-end, as in "D（weekday） 09:00-10:30".
            return String.format(ResManager.loadKDString("%1$s（%2$s） %3$s-%4$s", "IntvMailHelper_41",
                    "tsc-tsirm-business"), strDate, IntvDateUtil.weekDayCh(value), strStartTime, strEndTime);
        }
    }

    /**
     * Walks up the organisation tree until it finds an organisation whose type number is 1010_S or
     * 1020_S. It returns null when an organisation is missing, has no type, or lists itself as
     * parent. For example, department 30 with parent 20 (no match) and grandparent 10 (type
     * 1010_S) returns organisation 10.
     */
    public static @CheckForNull DynamicObject getCompanyFromOrgId(Long orgId) {
        DynamicObject parentOrgByOrgId = getParentOrgByOrgId(orgId);
        if (HRObjectUtils.isEmpty(parentOrgByOrgId)) {
            return null;
        }
        DynamicObject adminOrgType = parentOrgByOrgId.getDynamicObject("orgtype");
        if (HRObjectUtils.isEmpty(adminOrgType)) {
            return null;
        }
        String number = adminOrgType.getString("number");
        // Only these two type numbers stop the climb; every other type continues to the parent.
        if (HRStringUtils.isNotEmpty(number)
                && ("1010_S".equals(number)
                || "1020_S".equals(number))) {
            return parentOrgByOrgId;
        }
        long parentOrgId = parentOrgByOrgId.getLong("parent.id");
        // A self-parent stops the recursion; without this check such a record would recurse until
        // the stack overflows.
        if (parentOrgId == orgId) {
            return null;
        }
        // Each step costs one query; the depth of the tree decides how many queries run.
        return getCompanyFromOrgId(parentOrgId);
    }

    private static DynamicObject getParentOrgByOrgId(Long orgId) {
        // Loads one organisation by primary key with only the fields the climb needs.
        return IntvMailHelper.SERVICE_HELPER.queryOne("name,orgtype,parent.id", orgId);
    }

    /**
     * Falls back to the organisation whose parent.id is 0 when no company is found up the tree. If
     * neither lookup finds anything the result is "". If an organisation is found but its name is
     * blank, deptName is never assigned and null is returned.
     */
    public static String getCompanyName(Long id) {
        DynamicObject companyFromOrgId = getCompanyFromOrgId(id);
        if (HRObjectUtils.isEmpty(companyFromOrgId)) {
            companyFromOrgId = IntvMailHelper.SERVICE_HELPER.queryOne(QFilter.of("parent.id = 0").toArray());
        }
        String deptName = null;
        if (HRObjectUtils.isEmpty(companyFromOrgId)) {
            deptName = "";
        }
        if (companyFromOrgId != null
                && HRStringUtils.isNotEmpty(companyFromOrgId.getString("name"))) {
            deptName = companyFromOrgId.getString("name");
        }
        return deptName;
    }

    /**
     * Returns deptName (the org's own name) and cmpName (its company). An empty org gives "" for
     * both, so callers always get both keys.
     */
    public static Map<String, String> getAdminOrgInfo(DynamicObject adminOrg) {
        // 变量与变量 value
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
        if (HRObjectUtils.isEmpty(adminOrg)) {
            map.put("deptName", "");
            map.put("cmpName", "");
            return map;
        }

        String deptName = adminOrg.getString("name");
        String name = getCompanyName(adminOrg.getLong("id"));
        map.put("deptName", deptName);
        map.put("cmpName", name);
        return map;
    }

    /**
     * 返回某个组中的面试官的列表
     *
     * @param interviewDbMap       所有面试官的 DbMap
     * @param interviewerMulBase 单个组中的所有面试官
     * @return 获取本组的面试官
     */
    public List<DynamicObject> getGroupInterviewList(Map<Long, DynamicObject> interviewDbMap,
                                                      DynamicObjectCollection interviewerMulBase) {
        // Keeps the order and size of the group's interviewer entries.
        List<DynamicObject> interviewerDbObj = new LinkedList<>();
        for (DynamicObject next : interviewerMulBase) {
            long interviewerId = next.getLong("fbasedataid_id");
            // 找到对应的面试官id
            DynamicObject dynamicObject = interviewDbMap.get(interviewerId);
            // An id that is missing from interviewDbMap adds a null entry, so callers must handle
            // nulls in the list.
            interviewerDbObj.add(dynamicObject);
        }
        return interviewerDbObj;
    }

    /**
     * 获取候选人组的候选人列表
     *
     * @param candidateDbList  所有候选人
     * @param candidateEntry 单个组中的所有候选人
     */
    public List<DynamicObject> getGroupCandidateIds(DynamicObject[] candidateDbList,
                                                           DynamicObjectCollection candidateEntry) {
        // Returns candidate objects rather than ids, in candidateDbList order rather than entry
        // order; contains is a linear scan of the group's id list.
        List<Long> interviewGroupCandidateIds = candidateEntry.stream().map(xValue -> xValue.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
        List<DynamicObject> gList = new LinkedList<>();
        for (DynamicObject dynamicObject : candidateDbList) {
            long candidateId = dynamicObject.getLong("id");
            if (interviewGroupCandidateIds.contains(candidateId)) {
                gList.add(dynamicObject);
            }
        }
        return gList;
    }

    /**
     * Repeats the table setup from processInterviewerMail but uses the configured-message table
     * builder. It returns only the table; the interviewer map filled along the way is not read.
     */
    public static String generateTableParam(
            InterviewMailParam mailParam,
            DynamicObject[] candidateDbList,
            List<Long> candidateCancelIds,
            Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
            Map<Long, InterviewCancelModel> cancelModels
    ) {
        DynamicObject dataEntity = mailParam.getDataEntity();
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        InterviewNoticeModel noticeType = mailParam.getNoticeType();
        InterviewNoticeModel editNoticeType = mailParam.getEditNoticeType();

        // 面试组分录
        DynamicObjectCollection groupEntry = getInterviewGroupByEntity(dataEntity);
        // 获得所有面试官的内容
        Map<Long, String> interviewerMailContentMap = Maps.newLinkedHashMapWithExpectedSize(16);
        InterviewMailType editType = getInterviewMailType(noticeType, editNoticeType);
        InterviewNoticeModel editorModel = getInterviewNoticeModel(dataEntity, editType);
        // 传递修改后的 面试通知更改后的面试类型
        InterviewMailParam interviewTableParam = new InterviewMailParam(interviewDbjList, noticeType, editorModel);
        boolean isUpdateCancel = getIsUpdateCancel(noticeType, editNoticeType);
        interviewTableParam.setUpdateCancel(isUpdateCancel);
        // 获得面试邮件 即 候选人的邮件
        return IntvMailHelper.getInterviewTableByCfgMsg(interviewTableParam,
                candidateDbList, groupEntry, interviewerMailContentMap, candidateCancelIds,
                groupUpdateEntity, cancelModels);
    }

    /**
     * Same as the overload above, but passes an interviewer id list on to the configured-message
     * table builder.
     */
    public static String generateTableParam(
            InterviewMailParam mailParam,
            DynamicObject[] candidateDbList,
            List<Long> candidateCancelIds,
            Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
            Map<Long, InterviewCancelModel> cancelModels,
            List<Long> interviewerId) {
        DynamicObject dataEntity = mailParam.getDataEntity();
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        InterviewNoticeModel noticeType = mailParam.getNoticeType();
        InterviewNoticeModel editNoticeType = mailParam.getEditNoticeType();

        // 面试组分录
        DynamicObjectCollection groupEntry = getInterviewGroupByEntity(dataEntity);
        // 获得所有面试官的内容
        Map<Long, String> interviewerMailContentMap = Maps.newLinkedHashMapWithExpectedSize(16);
        InterviewMailType editType = getInterviewMailType(noticeType, editNoticeType);
        InterviewNoticeModel editorModel = getInterviewNoticeModel(dataEntity, editType);
        // 传递修改后的 面试通知更改后的面试类型
        InterviewMailParam interviewTableParam = new InterviewMailParam(interviewDbjList, noticeType, editorModel);
        boolean isUpdateCancel = getIsUpdateCancel(noticeType, editNoticeType);
        interviewTableParam.setUpdateCancel(isUpdateCancel);
        // 获得面试邮件 即 候选人的邮件
        return IntvMailHelper.getInterviewTableByCfgMsg(interviewTableParam,
                candidateDbList, groupEntry, interviewerMailContentMap, candidateCancelIds,
                groupUpdateEntity, cancelModels, interviewerId);
    }


    /**
     * 获取某个面试任务的一行表格 一个候选人的表格
     * 解析申请文件对象拼接候选人邮件信息
     *
     * @param appfile 申请文件对象
     * @return 组装一个候选人Tr
     */
    public static String assemblyOneInterviewerTable4Preview(DynamicObject appfile, Map<String, Object> mailMap,
                                                             boolean isIntverMsg) {

        // Preview layout: an info block (method, position, time, address, interviewers) followed
        // by a one-row candidate table with the common header. Missing values show the variable
        // placeholder, such as {职位名称}.
        StringBuilder ccTable = new StringBuilder(5200);
        ccTable.append("<div class='interview_table'>");
        // 面试方式
        ccTable.append(mailMap.get("interviewmethod"));
        // 拼接其他信息 面试职位名称
        Object interviewpositionname = mailMap.get("interviewpositionname");
        // An empty position name shows the placeholder text, so the preview reveals which variable
        // will be filled in.
        ccTable.append(String.format(Locale.ROOT,
                ResManager.loadKDString("<div>职位名称：<span class=\"emphasis_black\">%s</span></div>",
                        "IntvMailConstant_15", "tsc-tsirm-business"),
                HRObjectUtils.isEmpty(interviewpositionname) ? ResManager.loadKDString("{职位名称}",
                        "IntvMailCommonHelper_0", "tsc-tsirm-business") : interviewpositionname));

        Object interviewtime = mailMap.get("interviewtime");
        // Only the arrange and cancel scenes show a time and an address; any other scene skips
        // both.
        if (CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId().equals(mailMap.get("msgSceneType"))) {
            ccTable.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("<div>面试时间：<span class=\"emphasis_black\">%s</span></div>",
                            "IntvMailConstant_16", "tsc-tsirm-business"), HRObjectUtils.isEmpty(interviewtime)
                    ? ResManager.loadKDString("{面试时间}", "IntvMailCommonHelper_1", "tsc-tsirm-business") : interviewtime));

            // The address line is omitted when the interview method equals the localized "电话面试"
            // label.
            if (!ResManager.loadKDString("电话面试", "SignInStatusHelper_2",
                    "tsc-tsirm-business").equals(mailMap.get("interviewmethod"))) {
                // Prefers interviewlocation, then interviewvediolocation, then "", which then
                // shows the placeholder. interviewlocation must be a String or null because of the
                // cast.
                Object interviewlocation = StringUtils.isEmpty((String) mailMap.get("interviewlocation"))
                        ? mailMap.get("interviewvediolocation") == null ? ""
                        : mailMap.get("interviewvediolocation") : mailMap.get("interviewlocation");
                ccTable.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("<div>面试地址：<span class=\"emphasis_black\">%s</span></div>",
                                "IntvMailConstant_17", "tsc-tsirm-business"),
                        HRObjectUtils.isEmpty(interviewlocation) ? ResManager.loadKDString("{面试地址}",
                                "IntvMailCommonHelper_3", "tsc-tsirm-business") : interviewlocation));
            }
        } else if (CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId().equals(mailMap.get("msgSceneType"))) {
            // In the cancel scene the new time is shown in red next to a struck-through "原面试时间"
            // label; the address line below follows the same pattern.
            ccTable.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("<div>最新面试时间：<span class=\"emphasis_red\">%s</span>" +
                                    "（原面试时间为： <s class=\"emphasis_black\">%s</s>）</div>",
                            "IntvMailConstant_17", "tsc-tsirm-business"),
                    HRObjectUtils.isEmpty(interviewtime) ? ResManager.loadKDString("{面试时间}",
                            "IntvMailCommonHelper_1", "tsc-tsirm-business") : interviewtime, "原面试时间"));

            if (!ResManager.loadKDString("电话面试", "SignInStatusHelper_2",
                    "tsc-tsirm-business").equals(mailMap.get("interviewmethod"))) {
                Object interviewlocation = StringUtils.isEmpty((String) mailMap.get("interviewlocation"))
                        ? mailMap.get("interviewvediolocation") == null ? ""
                        : mailMap.get("interviewvediolocation") : mailMap.get("interviewlocation");
                ccTable.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("<div>面试地址：<span class=\"emphasis_black\">%s</span>" +
                                        "（原面试地址为： <s class=\"emphasis_black\">%s</s>）</div>",
                                "IntvMailConstant_17", "tsc-tsirm-business"),
                        HRObjectUtils.isEmpty(interviewlocation) ? ResManager.loadKDString("{面试地址}",
                                "IntvMailCommonHelper_3", "tsc-tsirm-business") : interviewlocation, "原面试地址"));
            }
        }

        // An empty interviewer name falls back to the {面试官姓名} placeholder.
        Object interviewername = mailMap.get("interviewername");
        ccTable.append(String.format(Locale.ROOT,
                ResManager.loadKDString("<div>面试官：%s</div>",
                        "IntvMailConstant_22", "tsc-tsirm-business"), HRObjectUtils.isEmpty(interviewername)
                ? ResManager.loadKDString("{面试官姓名}", "IntvMailCommonHelper_2",
                "tsc-tsirm-business") : interviewername));

        // Interviewer previews add an eighth header cell (to_evaluate intv_opt remove_ele) to sit
        // above the operation cell that assemblyEmailContent adds when isIntverMsg is true.
        String interviewerTable = new StringBuilder().append("<div><table class='tbl_candidate' cellpadding=\"10\" cellspacing=\"3\" rules=\"rows\">")
                .append(isIntverMsg ? "<tr style=\"background: #F3F3F5;height: 34px\">\n" +
                        "<td class='intv_user_name'></td>\n" +
                        "<td class='intv_position_name'></td>\n" +
                        "<td class='intv_sex'></td>\n" +
                        "<td class='intv_education'></td>\n" +
                        "<td class='intv_university'></td>\n" +
                        "<td class='intv_major'></td>\n" +
                        "<td class='intv_work_years'></td>\n" +
                        "<td class='to_evaluate intv_opt remove_ele'></td></tr>" : "<tr style=\"background: #F3F3F5;height: 34px\">\n" +
                        "<td class='intv_user_name'></td>\n" +
                        "<td class='intv_position_name'></td>\n" +
                        "<td class='intv_sex'></td>\n" +
                        "<td class='intv_education'></td>\n" +
                        "<td class='intv_university'></td>\n" +
                        "<td class='intv_major'></td>\n" +
                        "<td class='intv_work_years'></td></tr>")
                .append("<tr>")
                .append(assemblyEmailContent(appfile, isIntverMsg)).append("</tr>").append("</table>").append("</div>").toString();

        // 加入公共头部
        String headerHtml = IntvMailHelper.appendHeader(Jsoup.parse(interviewerTable));
        // appendHeader fills in the common header for the table; the info block comes first, then
        // the table.
        return ccTable.append(headerHtml).toString();
    }

}
