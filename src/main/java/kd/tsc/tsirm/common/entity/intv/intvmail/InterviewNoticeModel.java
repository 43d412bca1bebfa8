package kd.tsc.tsirm.common.entity.intv.intvmail;

import kd.tsc.tsirm.common.enums.intv.InterviewMailType;

/**
 * 面试通知设置：面试安排上的通知开关、面试方式及面试官邮件短信模板
 */
public class InterviewNoticeModel {

    /**
     * 面试主题
     */
    private String interviewTitle;

    /**
     * 面试组织形式
     */
    private String interviewOrganizationalForm;

    /**
     * 面试方式（取第一个面试轮次）
     */
    private Long interviewMethodId;

    private String interviewMethodName;

    private boolean noticeInterviewer;

    private boolean emailInterviewer;

    private boolean smsInterviewer;

    private boolean noticeCandidate;

    private boolean emailCandidate;

    private boolean smsCandidate;

    private boolean noticeReceiver;

    private boolean emailReceiver;

    /**
     * 通知类型：新增、修改、取消等
     */
    private InterviewMailType interviewMailType;

    private String interviewerMailTheme;

    private String interviewerMailContent;

    private String interviewerSmsContent;

    /**
     * 是否来自取消面试
     */
    private Boolean fromCancel;

    public String getInterviewTitle() {
        return interviewTitle;
    }

    public void setInterviewTitle(String interviewTitle) {
        this.interviewTitle = interviewTitle;
    }

    public String getInterviewOrganizationalForm() {
        return interviewOrganizationalForm;
    }

    public void setInterviewOrganizationalForm(String interviewOrganizationalForm) {
        this.interviewOrganizationalForm = interviewOrganizationalForm;
    }

    public Long getInterviewMethodId() {
        return interviewMethodId;
    }

    public void setInterviewMethodId(Long interviewMethodId) {
        this.interviewMethodId = interviewMethodId;
    }

    /**
     * 面试方式编码：无人读取，不保存
     */
    public void setInterviewMethodNumber(String interviewMethodNumber) {
    }

    public String getInterviewMethodName() {
        return interviewMethodName;
    }

    public void setInterviewMethodName(String interviewMethodName) {
        this.interviewMethodName = interviewMethodName;
    }

    public boolean isNoticeInterviewer() {
        return noticeInterviewer;
    }

    public void setNoticeInterviewer(boolean noticeInterviewer) {
        this.noticeInterviewer = noticeInterviewer;
    }

    public boolean isEmailInterviewer() {
        return emailInterviewer;
    }

    public void setEmailInterviewer(boolean emailInterviewer) {
        this.emailInterviewer = emailInterviewer;
    }

    public boolean isSmsInterviewer() {
        return smsInterviewer;
    }

    public void setSmsInterviewer(boolean smsInterviewer) {
        this.smsInterviewer = smsInterviewer;
    }

    public boolean isNoticeCandidate() {
        return noticeCandidate;
    }

    public void setNoticeCandidate(boolean noticeCandidate) {
        this.noticeCandidate = noticeCandidate;
    }

    public boolean isEmailCandidate() {
        return emailCandidate;
    }

    public void setEmailCandidate(boolean emailCandidate) {
        this.emailCandidate = emailCandidate;
    }

    public boolean isSmsCandidate() {
        return smsCandidate;
    }

    public void setSmsCandidate(boolean smsCandidate) {
        this.smsCandidate = smsCandidate;
    }

    public boolean isNoticeReceiver() {
        return noticeReceiver;
    }

    public void setNoticeReceiver(boolean noticeReceiver) {
        this.noticeReceiver = noticeReceiver;
    }

    public boolean isEmailReceiver() {
        return emailReceiver;
    }

    public void setEmailReceiver(boolean emailReceiver) {
        this.emailReceiver = emailReceiver;
    }

    /**
     * 是否短信通知接待人：无人读取，不保存
     */
    public void setSmsReceptionist(boolean smsReceptionist) {
    }

    public InterviewMailType getInterviewMailType() {
        return interviewMailType;
    }

    public void setInterviewMailType(InterviewMailType interviewMailType) {
        this.interviewMailType = interviewMailType;
    }

    public String getInterviewerMailTheme() {
        return interviewerMailTheme;
    }

    public void setInterviewerMailTheme(String interviewerMailTheme) {
        this.interviewerMailTheme = interviewerMailTheme;
    }

    public String getInterviewerMailContent() {
        return interviewerMailContent;
    }

    public void setInterviewerMailContent(String interviewerMailContent) {
        this.interviewerMailContent = interviewerMailContent;
    }

    public String getInterviewerSmsContent() {
        return interviewerSmsContent;
    }

    public void setInterviewerSmsContent(String interviewerSmsContent) {
        this.interviewerSmsContent = interviewerSmsContent;
    }

    public Boolean getFromCancel() {
        return fromCancel;
    }

    public void setFromCancel(boolean fromCancel) {
        this.fromCancel = fromCancel;
    }
}
