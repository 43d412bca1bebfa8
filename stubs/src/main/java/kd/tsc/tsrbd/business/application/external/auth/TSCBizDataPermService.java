/*
 * Stand-in for kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService of tsrbd: the
 * administrative organisations a user may see in a page; the current user holds every permission here, so
 * every organisation.
 */
package kd.tsc.tsrbd.business.application.external.auth;

import java.util.Map;

import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class TSCBizDataPermService {

    private TSCBizDataPermService() {
    }

    public static AuthorizedOrgResult getUserAdminOrgs(Long userId, String appId, String entityNumber,
            String permItemId, String orgField, Map<String, Object> params) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(true);
        return result;
    }

    /** The same for an organisation picker (F7). */
    public static AuthorizedOrgResult getUserAdminOrgsF7(Long userId, String appId, String entityNumber,
            String permItemId, String orgField, Map<String, Object> params) {
        return getUserAdminOrgs(userId, appId, entityNumber, permItemId, orgField, params);
    }
}
