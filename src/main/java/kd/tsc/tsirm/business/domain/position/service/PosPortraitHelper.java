/*
 * Manages a position's job profile through the distributed cache, checking the cache before
 * calling PositionLabelServiceHelper. Profile JSON is cached under "portrait_id_" plus the
 * position id, and an edit marker is read under "portrait_status_" plus the id. Generate asks the
 * label service for a profile and caches it. Save pushes the cached profile to the label service
 * unless the position is marked as edited. Commit pushes the cached profile or, when none is
 * cached, sends the raw position info and then rebuilds the cache. getPortraitStatus reports
 * whether a profile exists and fills the cache on a miss.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.position.service.enums.PosPortraitOperateEnum;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;

/**
 * 画像明细操作 -- 规则：优先检查缓存 -- 缓存主链接：portrait_id_+positionId
 *
 */
public class PosPortraitHelper {

	/**
	 * Distributed sessionless cache obtained once per helper instance; every key is one of the two
	 * prefixes below followed by a position id.
	 */
	private DistributeSessionlessCache cache;

	public static final String CACHE_KEY_PREFIX_PORTRAIT_POS_ID = "portrait_id_";

	public static final String CACHE_KEY_PREFIX_PORTRAIT_STATUS = "portrait_status_";

	// 岗位画像返回状态码：待保存
	public static final Integer CODE_SAVE_PORTRAIT_FIRST = -10;
	// 岗位画像返回状态码：有画像
	public static final Integer CODE_HAVE_PORTRAIT = 20;
	// 岗位画像返回状态码：无画像
	public static final Integer CODE_NO_PORTRAIT = -20;

	public PosPortraitHelper() {
		this.cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
	}

	/**
	 * 生成/简历填充/提交
	 * 
	 * @param positionId   岗位id
	 * @param positionInfo 岗位信息
	 * @param posPortraitOperateEnum  操作类型
	 */
	public BizResult operate(Long positionId, String positionInfo, PosPortraitOperateEnum posPortraitOperateEnum) {
		// Generation returns early, with the new profile JSON as data, only when the label service
		// returns a profile. On null it falls through to the checks below, which do nothing for
		// this operation, and a plain success is returned.
		if (HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.POS_PORTRAIT_BTN.getCode())) {
			// 调用AI：获取岗位画像信息，并保存到缓存中
			JSONObject completeTag = PositionLabelServiceHelper.getInstance().getLabelByPositionInfo(positionInfo);
			if (null != completeTag) {
				String data = completeTag.toJSONString();
				// Integer.MAX_VALUE days is the expiry, so the cached profile stays for an
				// effectively unlimited time.
				cache.put(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId, data, Integer.MAX_VALUE, TimeUnit.DAYS);
				BizResult<String> bizResult = BizResults.success();
				bizResult.setData(data);
				return bizResult;
			}
		}
		// 如果是保存判断缓存中是否已进行了编辑操作
		// 如果是提交判断缓存中是否已经有保存后的AI缓存，没有则先保存，再执行提交
		if (saveOperate(posPortraitOperateEnum, positionId)) {
			return BizResults.failed(CODE_SAVE_PORTRAIT_FIRST, "please save portrait first");
		}
		// 提交
		if (HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.COMMIT.getCode())) {
			commitOperate(positionId, positionInfo, posPortraitOperateEnum);
		}
		return BizResults.success();
	}

	/*
	 * 生成/简历填充/提交 多选岗位
	 */
	public BizResult operates(Map<Long, String> positionMap, PosPortraitOperateEnum posPortraitOperateEnum) {
		for (Map.Entry<Long, String> entry : positionMap.entrySet()) {
			Long positionId = entry.getKey();
			String positionInfo = entry.getValue();
			if (HRStringUtils.equals(posPortraitOperateEnum.getCode(),
					PosPortraitOperateEnum.POS_PORTRAIT_BTN.getCode())) {
				updatePorCache(positionId, positionInfo);
			}
			// 如果是保存判断缓存中是否已进行了编辑操作
			// 如果是提交判断缓存中是否已经有保存后的AI缓存，没有则先保存，再执行提交
			if (saveOperate(posPortraitOperateEnum, positionId)) {
				return BizResults.failed(CODE_SAVE_PORTRAIT_FIRST, "please save portrait first");
			}
			// 提交
			if (HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.COMMIT.getCode())) {
				commitOperate(positionId, positionInfo, posPortraitOperateEnum);
			}
		}
		return BizResults.success();
	}

	private void updatePorCache(Long positionId, String positionInfo) {
		// 调用AI：获取岗位画像信息，并保存到缓存中
		JSONObject completeTag = PositionLabelServiceHelper.getInstance().getLabelByPositionInfo(positionInfo);
		if (null != completeTag) {
			String data = completeTag.toJSONString();
			cache.put(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId, data, Integer.MAX_VALUE, TimeUnit.DAYS);
		}
	}

	private void commitOperate(Long positionId, String positionInfo, PosPortraitOperateEnum posPortraitOperateEnum) {
		// The boolean passed to savePositionLabelToAi is false when a cached profile is sent and
		// true when raw position info is sent.
		String porInfo = (String) cache.get(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId);
		if (HRStringUtils.isNotEmpty(porInfo)) {
			// 如果有保存后的AI缓存，则是简历填充
			PositionLabelServiceHelper.getInstance().savePositionLabelToAi(positionId, porInfo, false);
		} else {
			// 如果没有则是重新生成，再执行提交
			PositionLabelServiceHelper.getInstance().savePositionLabelToAi(positionId, positionInfo, true);
			// After the raw info is sent, the profile is generated again so the cache holds it for
			// later saves and commits.
			updatePorCache(positionId, positionInfo);
		}
	}

	private boolean saveOperate(PosPortraitOperateEnum posPortraitOperateEnum, Long positionId) {
		// Any operation other than save returns false without reading the cache.
		if (HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.SAVE.getCode())) {
			String status = (String) cache.get(CACHE_KEY_PREFIX_PORTRAIT_STATUS + positionId);
			if (HRStringUtils.equals("edit", status)) {
				// 经过编辑
				return true;
			} else {
				// 调用AI：保存岗位画像信息
				String porInfo = (String) cache.get(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId);
				// With no cached profile, the save sends nothing and the caller still reports
				// success.
				if (HRStringUtils.isNotEmpty(porInfo)) {
					PositionLabelServiceHelper.getInstance().savePositionLabelToAi(positionId, porInfo, false);
				}
			}
		}
		return false;
	}

	/**
	 * 查看岗位画像
	 *
	 * @param positionId
	 * @return 岗位有岗位画像：返回{20, have portrait} 岗位无岗位画像：返回{-20, no portrait}
	 */
	public BizResult getPortraitStatus(Long positionId) {
		if (null == positionId) {
			return BizResults.failed(CODE_NO_PORTRAIT, "no portrait");
		}
		JSONObject resultJson;
		// Example: a cache hit parses the stored JSON; a miss fetches the profile by position id
		// and caches it only when the result is non-null.
		String porInfo = (String) cache.get(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId);
		if (HRStringUtils.isNotEmpty(porInfo)) {
			resultJson = JSONObject.parseObject(porInfo);
		} else {
			// 缓存中没有,调用并保存
			resultJson = PositionLabelServiceHelper.getInstance().getLabelByPositionId(positionId);
			if (null != resultJson) {
				cache.put(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId, resultJson.toJSONString(), Integer.MAX_VALUE,
						TimeUnit.DAYS);
			}
		}
		// A null or empty JSON object counts as no profile and returns code -20; anything else
		// returns code 20.
		if (null == resultJson || resultJson.isEmpty()) {
			return BizResults.failed(CODE_NO_PORTRAIT, "no portrait");
		}
		return BizResults.success(CODE_HAVE_PORTRAIT, "have portrait");
	}

}
