/*
 * Stand-in for kd.hr.hbp.common.util.HRImageUrlUtil of Kingdee HR platform: the full URL of a stored
 * image, under the client's context path (absolute URLs are kept).
 */
package kd.hr.hbp.common.util;

import kd.bos.context.RequestContext;

public class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = RequestContext.get() == null ? null : RequestContext.get().getClientFullContextPath();
        if (base == null || base.isEmpty()) {
            return url;
        }
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }
}
