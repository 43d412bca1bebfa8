/* Stand-in for kd.tsc.tsrbd.business.domain.workaddress.service.HbssAddressDetailDataHelper of tsrbd: data access of the work addresses (tsrbd_workaddr: country, city, detailaddr). */
package kd.tsc.tsrbd.business.domain.workaddress.service;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HbssAddressDetailDataHelper extends HRBaseServiceHelper {

    private static final HbssAddressDetailDataHelper INSTANCE = new HbssAddressDetailDataHelper();

    private HbssAddressDetailDataHelper() {
        super("tsrbd_workaddr");
    }

    public static HbssAddressDetailDataHelper getInstance() {
        return INSTANCE;
    }
}
