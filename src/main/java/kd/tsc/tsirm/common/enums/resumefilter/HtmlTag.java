package kd.tsc.tsirm.common.enums.resumefilter;

import java.util.Locale;

/**
 * 推荐筛选邮件的 HTML 片段；单元格片段为格式串，按 getHtml(tag, 值...) 填入
 */
public enum HtmlTag {

    HTML_HEAD_START("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><style>"
            + "body{font-family:'Microsoft YaHei',Arial,sans-serif;font-size:14px;color:#212121;}"
            + "table{border-collapse:collapse;text-align:left;}"
            + "th,td{padding:8px 12px;border-bottom:1px solid #E5E5E5;}"
            + "th{background:#F3F3F5;font-weight:normal;color:#666666;}"
            + "a{color:#276FF5;text-decoration:none;}"
            + "</style></head>"),
    HTML_BODY("<body><div>"
            + "<p id=\"" + EmailTemplateTag.CALL_TITLE.getTag() + "\"></p>"
            + "<p id=\"" + EmailTemplateTag.DESCRIBE.getTag() + "\"></p>"
            + "<p id=\"" + EmailTemplateTag.FILTER_REMARKS.getTag() + "\"></p>"),
    HTML_BODY_TABLE("<table><thead><tr>"
            + "<th id=\"" + EmailTemplateTag.USER_NAME.getTag() + "\"></th>"
            + "<th id=\"" + EmailTemplateTag.POSITION_NAME.getTag() + "\"></th>"
            + "<th id=\"" + EmailTemplateTag.SEX.getTag() + "\"></th>"
            + "<th id=\"" + EmailTemplateTag.EDUCATION.getTag() + "\"></th>"
            + "<th id=\"" + EmailTemplateTag.UNIVERSITY.getTag() + "\"></th>"
            + "<th id=\"" + EmailTemplateTag.MAJOR.getTag() + "\"></th>"
            + "<th id=\"" + EmailTemplateTag.WORK_YEARS.getTag() + "\"></th>"
            + "<th id=\"" + EmailTemplateTag.OPT.getTag() + "\"></th>"
            + "</tr></thead><tbody id=\"" + EmailTemplateTag.USER_LIST.getTag() + "\"></tbody></table>"
            + "<p id=\"" + EmailTemplateTag.TIP_MESSAGE.getTag() + "\"></p>"
            + "<p><a id=\"" + EmailTemplateTag.SIGN.getTag() + "\"></a></p>"
            + "<p id=\"" + EmailTemplateTag.DEPARTMENT.getTag() + "\"></p>"
            + "<p id=\"" + EmailTemplateTag.SEND_DATE.getTag() + "\"></p>"),
    HTML_HEAD_END("</div></body></html>"),

    /**
     * 行元素的标签名
     */
    TR("tr"),

    /**
     * 单元格：文本
     */
    TD("<td>%s</td>"),

    /**
     * 单元格：链接地址、链接文本
     */
    TD_A("<td><a href=\"%s\">%s</a></td>");

    private final String html;

    HtmlTag(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    /**
     * 把值填入片段
     *
     * @param tag    片段
     * @param values 值
     * @return HTML
     */
    public static String getHtml(HtmlTag tag, Object... values) {
        return String.format(Locale.ROOT, tag.html, values);
    }
}
