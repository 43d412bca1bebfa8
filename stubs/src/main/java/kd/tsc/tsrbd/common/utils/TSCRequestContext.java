/* Stand-in for kd.tsc.tsrbd.common.utils.TSCRequestContext of tsrbd: the current user and organisation, from the platform's RequestContext. */
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

public class TSCRequestContext {

    private TSCRequestContext() {
    }

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static String getUserName() {
        return RequestContext.get().getUserName();
    }

    public static long getOrgId() {
        return RequestContext.get().getOrgId();
    }
}
