/* Stand-in for kd.tsc.tsrbd.business.domain.common.service.RecruitmentStageBusiness of tsrbd: data access of the recruitment stages (tsrbd_recrustgnew). */
package kd.tsc.tsrbd.business.domain.common.service;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RecruitmentStageBusiness extends HRBaseServiceHelper {

    private static final RecruitmentStageBusiness INSTANCE = new RecruitmentStageBusiness();

    private RecruitmentStageBusiness() {
        super("tsrbd_recrustgnew");
    }

    public static RecruitmentStageBusiness getInstance() {
        return INSTANCE;
    }
}
