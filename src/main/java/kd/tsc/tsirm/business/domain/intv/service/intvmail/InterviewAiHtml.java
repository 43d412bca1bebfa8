package kd.tsc.tsirm.business.domain.intv.service.intvmail;

/**
 * @desc 面试邮件（含 AI 面试问题建议）的 HTML 片段，带 %s 的片段以 String.format 填入内容
 */
public enum InterviewAiHtml {

    /**
     * 邮件标题，参数：标题内容
     */
    HTML_TITLE("<div class=\"interview-title\" style=\"padding: 16px 0; font-size: 18px; font-weight: bold;"
            + " color: #212121;\">%s</div>"),

    /**
     * 虚线分隔
     */
    HTML_DASHED_LINE("<div class=\"interview-dashed-line\" style=\"margin: 16px 0;"
            + " border-top: 1px dashed #D9D9D9;\"></div>"),

    /**
     * 面试信息的一行，参数：名称、值
     */
    HTML_TABLE("<li style=\"list-style: none; line-height: 28px;\"><span class=\"interview-left\""
            + " style=\"color: #666666;\">%s</span>%s</li>"),

    /**
     * 候选人信息卡片，参数：头像、姓名、性别、学历、专业、毕业院校及工作年限、评价链接、链接文字
     */
    PERSON_WRAPPER("<div class=\"person-wrapper\" style=\"display: flex; margin: 12px 0; padding: 16px;"
            + " border: 1px solid #E5E5E5; border-radius: 4px;\">"
            + "<img class=\"person-image\" src=\"%s\" width=\"82\" height=\"82\" style=\"border-radius: 41px;\"/>"
            + "<div class=\"person-info\" style=\"margin-left: 16px;\">"
            + "<div class=\"name\" style=\"font-size: 16px; font-weight: bold;\">%s</div>"
            + "<div class=\"base\" style=\"color: #666666;\"><span>%s</span> | <span>%s</span> | <span>%s</span></div>"
            + "<div class=\"experience\" style=\"display: flex; color: #666666;\">%s</div>"
            + "<a class=\"to_evaluate\" href=\"%s\" style=\"color: #276FF5; text-decoration: none;\">%s</a>"
            + "</div></div>"),

    /**
     * AI 面试问题区域的开始，由调用方以 &lt;/div&gt; 结束
     */
    ANSWER_WRAPPER("<div class=\"answer-wrapper\" style=\"margin: 16px 0; padding: 16px; background: #F5F8FF;"
            + " border-radius: 4px;\">"),

    /**
     * AI 面试问题区域的说明，参数：说明文字
     */
    ANSWER_HEADER("<div class=\"answer-header\" style=\"margin-bottom: 8px; font-weight: bold;\">%s</div>"),

    /**
     * 预览时 AI 面试问题的占位内容
     */
    DEFAULT_ANSWER("<p class=\"answer-default\" style=\"color: #999999;\">{AI面试问题}</p>");

    private final String html;

    InterviewAiHtml(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }
}
