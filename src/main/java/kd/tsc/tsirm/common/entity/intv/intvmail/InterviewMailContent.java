package kd.tsc.tsirm.common.entity.intv.intvmail;

/**
 * 面试邮件的富文本内容及主题
 */
public class InterviewMailContent {

    private final String richText;

    private final String interviewTheme;

    public InterviewMailContent(String richText, String interviewTheme) {
        this.richText = richText;
        this.interviewTheme = interviewTheme;
    }

    public String getRichText() {
        return richText;
    }

    public String getInterviewTheme() {
        return interviewTheme;
    }
}
