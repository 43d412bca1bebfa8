package kd.tsc.tsirm.common.enums.intv;

import java.util.Locale;

/**
 * 面试邮件表格的 HTML 片段（与推荐筛选邮件共用单元格片段），按 getHtml(tag, 值...) 填入
 */
public enum HtmlTag {

    /**
     * 单元格：文本
     */
    TD(kd.tsc.tsirm.common.enums.resumefilter.HtmlTag.TD.getHtml()),

    /**
     * 单元格：链接地址、链接文本
     */
    TD_A(kd.tsc.tsirm.common.enums.resumefilter.HtmlTag.TD_A.getHtml()),

    /**
     * 单元格：链接样式的文本（预览时不可点击）
     */
    TD_LIKEA("<td><span style=\"color:#276FF5;\">%s</span></td>");

    private final String html;

    HtmlTag(String html) {
        this.html = html;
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
