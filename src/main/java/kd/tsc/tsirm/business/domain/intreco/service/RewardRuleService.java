/*
 * Resolves the reward rule result that applies to a position. The chain runs from the position to
 * its management info, to that info's reward rule, to the rule's entry row whose process matches
 * the management info's recruitment process. It returns the rule id with that row, or null as soon
 * as any link is missing. The single instance is created lazily through a holder class.
 */
package kd.tsc.tsirm.business.domain.intreco.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.business.domain.position.service.PositionManageServiceHelper;
import kd.tsc.tsrbd.business.domain.rewardrule.RewardRuleDataHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 推荐记录奖励规则逻辑
 */
public class RewardRuleService {
    private static final String MODULE = RewardRuleService.class.getName();
	
	/**
	 * 不允许创建
	 */
	private RewardRuleService(){}

	private RewardRuleDataHelper rewardRuleDataService = RewardRuleDataHelper.getInstance();
	private RRecordDetailHelper rRecordDetailHelper = RRecordDetailHelper.getInstance();

	/**
	 * The holder is initialized only on the first getInstance call, and JVM class initialization
	 * makes that creation happen once.
	 */
	private static class RewardRuleServiceHolder {
		private static final RewardRuleService REWARD_RULE_SERVICE = new RewardRuleService();
	}

	public static RewardRuleService getInstance() {
		return RewardRuleServiceHolder.REWARD_RULE_SERVICE;
	}

	/**
	 * 通过岗位查询奖励规则
	 *
	 * @param position
	 * @return
	 */
	public Pair<Long, DynamicObject> getRewardResultByPos(DynamicObject position) {
		DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(position.getLong("id"));
		if (HRObjectUtils.isEmpty(manageInfo)) {
			return null;
		}

		DynamicObject rewardRule = manageInfo.getDynamicObject("rewardrule");
		if (HRObjectUtils.isEmpty(rewardRule)) {
			return null;
		}

		//查询该奖励规则下的招聘流程
		DynamicObjectCollection rewardResults = rewardRule.getDynamicObjectCollection("entryentity2");

		//根据岗位信息中的招聘流程查询奖励结果
		long posRecProcId = manageInfo.getLong("recruproc.id");
		// The first entry whose rqmtproc id equals the position's process id wins, e.g. process 7
		// matches the row with rqmtproc id 7.
		for (DynamicObject rewardResult : rewardResults) {
			long recProcId = rewardResult.getLong("rqmtproc.id");
			if (recProcId == posRecProcId) {
				return Pair.of(rewardRule.getLong("id"), rewardResult);
			}
		}
		return null;
	}
	
}
