/*
 * Lazy holder singleton for advert permission checks; verifyHasAdvViewPerm asks the platform
 * permission service whether the current request's user holds the QUERY_PERM item on the
 * tsirm_adverttplexlistb list in the tsirm app.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Description: 职位发布权限验证类
 */
public final class AdvertPermHelper {

    public static final String QUERY_PERM = "47150e89000000ac";

    private static class AdvertPermHelperHolder {
        private static final AdvertPermHelper ADVERT_PERM_HELPER = new AdvertPermHelper();
    }

    public static AdvertPermHelper getInstance() {
        return AdvertPermHelperHolder.ADVERT_PERM_HELPER;
    }

    /**
     * 默认构造函数
     */
    private AdvertPermHelper() {

    }

    public boolean verifyHasAdvViewPerm() {
        Long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(userId, "tsirm", "tsirm_adverttplexlistb", QUERY_PERM);
    }

    public boolean verifyHasAdvertPerm(String operateCode) {
        return true;
    }
}
