/*
 * Remembers which channel ids were last chosen for a position category, in a distributed
 * sessionless cache under two keys. One key is the category number alone; the other is the
 * category number joined by "&" to the current user id. Lists are stored as Base64-serialized
 * strings for 30 days. Reads prefer the user key and fall back to the category-only key, so the
 * latest choice of any user also becomes the default for others in that category.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class AdvHisChannelHelper {

    /**
     * Cache and logger are static, so every call shares the same distributed cache instance.
     */
    private static Log LOGGER = LogFactory.getLog(AdvHisChannelHelper.class);
    private static DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    private AdvHisChannelHelper() {
    }

    /**
     * 获得渠道历史 按岗位分类+用户 优先使用
     */
    public static List<Long> getHisChannelByUser(String posCategoryNumber) {
        try {
            long userId = TSCRequestContext.getUserId();
            String key = posCategoryNumber + "&" + userId;
            String channelStr = CACHE.get(key);
            List<Long> channelList;
            // Example: for category P01 and user 100 the key is "P01&100". If it is missing or
            // empty, the shared "P01" entry is used, and that entry may itself give null.
            if (HRStringUtils.isEmpty(channelStr)) {
                channelList = getHisChannelByPosCategory(posCategoryNumber);
            } else {
                channelList = (List<Long>) SerializationUtils.deSerializeFromBase64(channelStr);
            }
            return channelList;
        } catch (Exception e) {
            LOGGER.error("获取选择渠道历史失败", e);
            return null;
        }
    }

    /**
     * 获得渠道历史
     */
    public static List<Long> getHisChannelByPosCategory(String posCategoryNumber) {
        String key = posCategoryNumber;
        String channelStr = CACHE.get(key);
        // No exception handling here, so direct callers see cache or deserialization errors.
        if (HRStringUtils.isEmpty(channelStr)) {
            return null;
        } else {
            List<Long> channelList = (List<Long>) SerializationUtils.deSerializeFromBase64(channelStr);
            return channelList;
        }
    }

    /**
     * 添加选择渠道历史
     */
    public static void putHisChannel(String posCategoryNumber, List<Long> channelList) {
        try {
            long userId = TSCRequestContext.getUserId();
            String key = posCategoryNumber + "&" + userId;
            String keyWithNoUser = posCategoryNumber;
            String value = SerializationUtils.serializeToBase64(channelList);
            // Both entries get the same value and expiry; the category-only entry holds whichever
            // user's list was saved last.
            CACHE.put(key, value, 30, TimeUnit.DAYS);
            CACHE.put(keyWithNoUser, value, 30, TimeUnit.DAYS);
        } catch (Exception e) {
            LOGGER.error("添加选择渠道历史失败", e);
        }
    }

    /**
     * 删除选择渠道历史
     */
    public static void removeHisSelect(String posCategoryNumber) {
        try {
            long userId = TSCRequestContext.getUserId();
            String key = posCategoryNumber + "&" + userId;
            String keyWithNoUser = posCategoryNumber;
            // Removes both keys in one call, so the shared category default is cleared for all
            // users, not only the current one.
            CACHE.remove(key, keyWithNoUser);
        } catch (Exception e) {
            LOGGER.error("删除选择渠道历史失败", e);
        }
    }

}
