/*
 * Marks one interview task of an application as signed in and notifies the people involved.
 * updateSignInStatus loads the application's task rows from tsirm_appfiletask, sets the chosen row
 * to status B with the current time and saves. It then builds a SignInEntity from the row's
 * interview group and hands it to two senders: one to the group's interviewers, one to the
 * interview arranger. Both senders call getAddress to pick the closing instruction by interview
 * method. The operation record is written last.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * @Description 设置签到状态和签到时间的
 */
public class SignInStatusHelper {
    /**
     * Fields loaded for each task row; argintv, intvgroup and application are read later as linked
     * records, so they must stay in this list.
     */
    public static final String SIGNINSTATUS_SIGNINTIME =
            "argintv,round,intvgroup,signinstatus,signintime,application";
    public static final String SIGNINTIME = "signintime";
    /**
     * Localized labels for video, on-site and phone interviews; getAddress compares the interview
     * method text to them, so a method only matches when it equals the label in the same language.
     */
    public static final String STRING_0 = ResManager.loadKDString("视频面试", "SignInStatusHelper_0", "tsc-tsirm-business", new Object[0]);
    public static final String STRING_1 = ResManager.loadKDString("现场面试", "SignInStatusHelper_1", "tsc-tsirm-business", new Object[0]);
    public static final String STRING_2 = ResManager.loadKDString("电话面试", "SignInStatusHelper_2", "tsc-tsirm-business", new Object[0]);


    /**
     * Shared by all instances and bound to tsirm_appfiletask, so every query here reads task rows.
     */
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_appfiletask");

    /**
     * candidateFlag is used as an index into the application's task rows, so it must be below the
     * number of rows found; when no rows are found the method does nothing.
     */
    public void updateSignInStatus(Long appfile, int candidateFlag) {
        QFilter filter = new QFilter("application", "=", appfile);
        DynamicObject[] query = hrBaseServiceHelper.query(SIGNINSTATUS_SIGNINTIME, filter.toArray());
        if (!HRArrayUtils.isEmpty(query)) {
            DynamicObject appfileTask = query[candidateFlag];
            //已签到的跳过
            if ("B".equals(appfileTask.getString("signinstatus"))){
                return;
            }
            appfileTask.set("signinstatus", "B");
            appfileTask.set(SIGNINTIME, new Date());
            // The whole array is saved, though only the picked row was changed.
            SaveServiceHelper.update(query);
            String interviewTitle = appfileTask.getDynamicObject("argintv").getString("interviewtitle");
            String applicationName = appfileTask.getDynamicObject("application").getString("name");
            DynamicObject interviewarranger = appfileTask.getDynamicObject("argintv").getDynamicObject("interviewarranger");
            DynamicObject group = appfileTask.getDynamicObject("intvgroup");
            group.getString("interviewlocation");
            group.getString("interviewroom");
            // The group's date and start time are joined by IntvDateUtil and formatted as
            // yyyy-MM-dd HH:mm:ss; that text is the time shown in both messages.
            Date intvdate = group.getDate("intvdate");
            long startInterviewTime = group.getLong("intvstarttime");
            DynamicObjectCollection intvers = group.getDynamicObjectCollection("intver");
            SignInEntity signInEntity = new SignInEntity(
                    IntvDateUtil.getIntvDate(IntvDateUtil.getIntvDateTime(intvdate, startInterviewTime), "yyyy-MM-dd HH:mm:ss"),
                    interviewarranger,
                    applicationName
            );
            // Interviewers are notified first, then the arranger; each sender looks up the title
            // and method again by appfile.
            sendIntverMessage(intvers,signInEntity,appfile);
            sendHrMessage(intvers,signInEntity,appfile);
            // Records the sign-in against the application with the interview title and the label
            // 已签到.
            IntvOpRecordService.getInstance().signInOR(appfileTask.getDynamicObject("application"), interviewTitle, "已签到");
        }
    }

    /**
     * 给面试官发消息
     * @param intvers
     * @param signInEntity
     */
    private Long sendIntverMessage(DynamicObjectCollection intvers, SignInEntity signInEntity, Long appfile) {
        MessageInfo message = new MessageInfo();
        message.setType("notice");
        String intvTitle = new IntvMethodHelper().getInterviewtitle(appfile);
        message.setTitle(String.format(Locale.ROOT, ResManager.loadKDString("%s 候选人已到场", "SignInMessage_1", "tsc-tsirm-business", new Object[0]), intvTitle));
        // Each interviewer entry gives its user id through fbasedataid_id, and these ids become
        // the receivers.
        List<Long> receivers = intvers.stream().mapToLong((Object intverId) -> (((DynamicObject) intverId).getLong("fbasedataid_id"))).boxed().collect(Collectors.toList());
        message.setUserIds(receivers);
        message.setSenderId(0L);
        message.setTag(String.format(Locale.ROOT, ResManager.loadKDString("%s 候选人已到场", "SignInMessage_1", "tsc-tsirm-business", new Object[0]), intvTitle));
        String addressStr = "";
        // 获取面试方式
        String intvMethod = new IntvMethodHelper().getIntvMethod(appfile);
        // addressStr starts empty and stays empty when the method matches none of the three
        // labels.
        addressStr = getAddress(appfile, addressStr, intvMethod);
        // Placeholders fill in order: applicant name, interview time, then the address text.
        message.setContent(String.format(ResManager.loadKDString("%s 已签到，请于 %s 前，%s", "SignInMessage_2","tsc-tsirm-business", new Object[0]), signInEntity.getApplicationName(), signInEntity.getIntvDate(), addressStr));
        return MessageCenterServiceHelper.sendMessage(message);
    }

    /**
     * Returns a go-to-place text with the video address for video interviews, with the on-site
     * address for on-site ones, or a plain prepare text for phone ones; for any other method the
     * passed addressStr is returned unchanged.
     */
    public String getAddress(Long appfile, String addressStr, String intvMethod) {
        if (STRING_0.equals(intvMethod)) {
            addressStr = String.format(Locale.ROOT, ResManager.loadKDString("前往 %s 提前准备面试", "SignInStatusHelper_3", "tsc-tsirm-business", new Object[0]), new IntvMethodHelper().getIntvervedioaddress(appfile));
        } else if (STRING_1.equals(intvMethod)) {
            addressStr = String.format(Locale.ROOT, ResManager.loadKDString("前往 %s 提前准备面试", "SignInStatusHelper_3", "tsc-tsirm-business", new Object[0]), new IntvMethodHelper().getAddress(appfile));
        } else if (STRING_2.equals(intvMethod)) {
            addressStr = ResManager.loadKDString("提前准备面试", "SignInStatusHelper_4", "tsc-tsirm-business", new Object[0]);
        }
        return addressStr;
    }

    /**
     * 给hr发消息
     * @param intvers
     * @param signInEntity
     */
    private Long sendHrMessage(DynamicObjectCollection intvers, SignInEntity signInEntity, Long appfile) {
        MessageInfo message = new MessageInfo();
        message.setType("notice");
        String intvTitle = new IntvMethodHelper().getInterviewtitle(appfile);
        message.setTitle(String.format(Locale.ROOT, ResManager.loadKDString("%s 候选人已到场", "SignInMessage_1", "tsc-tsirm-business", new Object[0]), intvTitle));
        //获取HR ID
        List<Long> receivers = Lists.newArrayList();
        // The only receiver is the arranger, read by id from the record held in signInEntity.
        receivers.add(signInEntity.getInterviewarranger().getLong("id"));
        message.setUserIds(receivers);
        message.setSenderId(0L);
        message.setTag(String.format(Locale.ROOT, ResManager.loadKDString("%s 候选人已到场", "SignInMessage_1", "tsc-tsirm-business", new Object[0]), intvTitle));
        String addressStr = "";
        StringBuilder sb = new StringBuilder();
        // Builds a comma-joined list of interviewer names, for example A,B, for the content; the
        // trailing comma is removed below, which needs at least one interviewer.
        for (DynamicObject intver : intvers) {
            sb.append(intver.getDynamicObject("fbasedataid").getString("name")).append(",");
        }
        // 获取面试方式
        String intvMethod = new IntvMethodHelper().getIntvMethod(appfile);
        addressStr = getAddress(appfile, addressStr, intvMethod);
        // Placeholders fill in order: applicant name, interviewer names, interview time, then the
        // address text.
        message.setContent(String.format(ResManager.loadKDString("%s 已签到，请提前与 %s 沟通，于 %s 前，%s", "SignInMessage_3", "tsc-tsirm-business", new Object[0]),  signInEntity.getApplicationName(),sb.deleteCharAt(sb.length() - 1), signInEntity.getIntvDate(), addressStr));

        return MessageCenterServiceHelper.sendMessage(message);
    }

}
