package kd.tsc.tsirm.common.constants.rsm.sr;

import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.RsmUpdateService;

/**
 * 简历页面常量
 */
public class RsmConstants {

    /**
     * 基本信息字段（与简历更新页面同一组）
     */
    public static final String[] KEY_PREINFO_FIELDS = RsmUpdateService.KEY_PREINFO_FIELDS;

    private RsmConstants() {
    }
}
