/* Stand-in for kd.tsc.tsrbd.business.domain.rewardrule.RewardRuleDataHelper of tsrbd: data access of the referral reward rules (tsrbd_rewardrule). */
package kd.tsc.tsrbd.business.domain.rewardrule;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RewardRuleDataHelper extends HRBaseServiceHelper {

    private static final RewardRuleDataHelper INSTANCE = new RewardRuleDataHelper();

    private RewardRuleDataHelper() {
        super("tsrbd_rewardrule");
    }

    public static RewardRuleDataHelper getInstance() {
        return INSTANCE;
    }
}
