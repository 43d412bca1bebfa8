package kd.tsc.tsirm.common.util;

import kd.bos.url.UrlService;

/**
 * 当前请求的应用访问地址
 */
public class ContextUrlUtil {

    private ContextUrlUtil() {
    }

    /**
     * 应用访问地址（UrlService.getDomainContextUrl），不带结尾的“/”，
     * 调用方在其后拼接“/index.html?...”
     */
    public static String getContextUrl() {
        return UrlService.getDomainContextUrl();
    }
}
