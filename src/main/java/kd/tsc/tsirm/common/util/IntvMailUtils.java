package kd.tsc.tsirm.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 面试邮件工具：邮件公共框架与邮件中的页面链接
 */
public class IntvMailUtils {

    /**
     * 面试邮件的公共框架：业务类型(business_type)、称呼及答复链接(header)、正文(main_content)
     */
    private static final String COMMON_HTML = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
            + "<style>"
            + "body{margin:0;padding:0;font-family:'Microsoft YaHei',Arial,sans-serif;font-size:14px;color:#212121;}"
            + ".mail_wrapper{max-width:800px;margin:0 auto;background:#FFFFFF;}"
            + ".business_type{padding:16px 24px;font-size:18px;font-weight:bold;color:#FFFFFF;background:#276FF5;}"
            + ".header{padding:16px 24px 0 24px;}"
            + ".replay_a{float:right;color:#276FF5;text-decoration:none;}"
            + ".main_content{padding:16px 24px;line-height:24px;}"
            + ".emphasis_black{color:#212121;font-weight:bold;}"
            + ".emphasis_red{color:#FB2323;font-weight:bold;}"
            + ".emphasis_blue{color:#276FF5;}"
            + ".tbl_candidate{width:100%;border-collapse:collapse;text-align:left;}"
            + ".interviewInf{list-style:none;padding:0;}"
            + ".interview-left{color:#666666;}"
            + "</style></head><body>"
            + "<div class=\"mail_wrapper\">"
            + "<div id=\"business_type\" class=\"business_type\"></div>"
            + "<div id=\"header\" class=\"header\"></div>"
            + "<div id=\"main_content\" class=\"main_content\"></div>"
            + "</div></body></html>";

    private IntvMailUtils() {
    }

    /**
     * @return 新的邮件公共框架文档
     */
    public static Document getCommonHtml() {
        return Jsoup.parse(COMMON_HTML);
    }

    /**
     * 表单页面的访问地址
     *
     * @param formId 表单标识
     * @param param  地址参数
     */
    public static String getFormDetailUrl(String formId, Map<String, String> param) {
        return ContextUrlUtil.getContextUrl() + "/index.html?formId=" + formId + joinParam(param);
    }

    /**
     * 列表页面的访问地址
     *
     * @param formId 单据标识
     * @param param  地址参数
     */
    public static String getListUrl(String formId, Map<String, String> param) {
        return ContextUrlUtil.getContextUrl() + "/index.html?billFormId=" + formId + "&type=list" + joinParam(param);
    }

    private static String joinParam(Map<String, String> param) {
        StringBuilder url = new StringBuilder();
        if (param == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : new TreeMap<>(param).entrySet()) {
            url.append('&').append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return url.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
