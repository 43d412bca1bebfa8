/*
 * Lazily created singleton helper bound to entity tsirm_rrecord_detail; the holder class defers
 * construction until the first getInstance call, and JVM class initialization creates it only
 * once.
 */
package kd.tsc.tsirm.business.domain.intreco.service;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 内推记录详情
 *
 */
public class RRecordDetailHelper extends HRBaseServiceHelper {

    private RRecordDetailHelper() {
        super("tsirm_rrecord_detail");
    }

    private static class RRecordDetailHelperHolder {
        private static final RRecordDetailHelper RECORD_DETAIL_HELPER = new RRecordDetailHelper();
    }

    public static RRecordDetailHelper getInstance() {
        return RRecordDetailHelperHolder.RECORD_DETAIL_HELPER;
    }
}
