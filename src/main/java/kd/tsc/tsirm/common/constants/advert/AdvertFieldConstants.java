package kd.tsc.tsirm.common.constants.advert;

import kd.bos.dataentity.resource.ResManager;

/**
 * 职位广告的提示文本
 */
public class AdvertFieldConstants {

    private static final String SYSTEM_TYPE = "tsc-tsirm-common";

    private AdvertFieldConstants() {
    }

    /**
     * 渠道未配置审批流程
     */
    public static String notHasWorkFlow() {
        return ResManager.loadKDString("渠道未配置审批流程，请联系管理员。", "AdvertFieldConstants_0", SYSTEM_TYPE);
    }

    /**
     * 广告发布成功
     */
    public static String successPub() {
        return ResManager.loadKDString("广告发布成功。", "AdvertFieldConstants_1", SYSTEM_TYPE);
    }
}
