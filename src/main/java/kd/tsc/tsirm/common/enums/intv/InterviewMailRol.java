package kd.tsc.tsirm.common.enums.intv;

/**
 * 面试邮件的接收人角色
 */
public enum InterviewMailRol {

    /**
     * 候选人
     */
    CANDIDATE,

    /**
     * 面试官
     */
    INTERVIEWER,

    /**
     * 接待人
     */
    RECEPTIONIST,

    /**
     * 抄送人
     */
    CC
}
