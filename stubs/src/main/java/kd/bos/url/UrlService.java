/*
 * Stand-in for kd.bos.url.UrlService of Kingdee Cosmic platform: the address of the web app: the
 * request's client context path without its trailing slash (callers append "/?formId=...").
 */
package kd.bos.url;

import kd.bos.context.RequestContext;

public class UrlService {

    public static String getDomainContextUrl() {
        String path = RequestContext.get().getClientFullContextPath();
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
