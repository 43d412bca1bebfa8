package kd.tsc.tsirm.common.entity.intv.intvmail;

import java.util.List;

import kd.tsc.tsirm.common.enums.intv.InterviewMailRol;

/**
 * 待发送的面试邮件及短信
 */
public class InterviewMailSendBean {

    /**
     * 接收人id（面试官或候选人）
     */
    private Long id;

    /**
     * 接收人角色
     */
    private InterviewMailRol interviewMailRol;

    private String mailTheme;

    private String mailContent;

    /**
     * 收件邮箱
     */
    private List<String> receiver;

    private String smsContent;

    private String phone;

    public InterviewMailSendBean() {
    }

    public InterviewMailSendBean(String mailTheme, String mailContent, List<String> receiver) {
        this.mailTheme = mailTheme;
        this.mailContent = mailContent;
        this.receiver = receiver;
    }

    public InterviewMailSendBean(String mailTheme, String mailContent, String smsContent, String phone,
                                 List<String> receiver) {
        this(mailTheme, mailContent, receiver);
        this.smsContent = smsContent;
        this.phone = phone;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public InterviewMailRol getInterviewMailRol() {
        return interviewMailRol;
    }

    public void setInterviewMailRol(InterviewMailRol interviewMailRol) {
        this.interviewMailRol = interviewMailRol;
    }

    public String getMailTheme() {
        return mailTheme;
    }

    public void setMailTheme(String mailTheme) {
        this.mailTheme = mailTheme;
    }

    public String getMailContent() {
        return mailContent;
    }

    public void setMailContent(String mailContent) {
        this.mailContent = mailContent;
    }

    public List<String> getReceiver() {
        return receiver;
    }

    public void setReceiver(List<String> receiver) {
        this.receiver = receiver;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
