package kd.tsc.tsirm.common.util;

import kd.bos.context.RequestContext;

/**
 * 当前请求的应用访问地址
 */
public class ContextUrlUtil {

    private ContextUrlUtil() {
    }

    /**
     * 应用访问地址（RequestContext 的 clientFullContextPath），不带结尾的“/”，
     * 调用方在其后拼接“/index.html?...”
     */
    public static String getContextUrl() {
        String contextPath = RequestContext.get().getClientFullContextPath();
        if (contextPath == null) {
            return "";
        }
        return contextPath.endsWith("/") ? contextPath.substring(0, contextPath.length() - 1) : contextPath;
    }
}
