/*
 * Tracks per-position lock tokens in the distributed cache region "tsc_region". Each token is
 * stored as PositionLockInfo JSON under a key made of a fixed prefix followed by the position id.
 * positionTokenIsExist reads the token, checks its invalid time, and deletes it once it has
 * expired; releaseLock deletes it unconditionally. getInstance returns a new object on each call,
 * but all instances share the static cache.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.alibaba.fastjson.JSON;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.entity.PositionLockInfo;

/**
 * 岗位锁服务
 */

public class PositionLockService {
    private static final Log logger = LogFactory.getLog(PositionLockService.class);
    private static final DistributeSessionlessCache FLOWLOCK_CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("tsc_region");
    private static final String CACHE_KEY_FIX = "[tscposition11]";
    private static int OUT_SECONDS = 600;
    private static int OUT_TRY_LOCK = 5000;

    public static PositionLockService getInstance() {
        return new PositionLockService();
    }


    /**
     * Returns true only when a token is cached and its invalid time has not yet passed.
     */
    public boolean positionTokenIsExist(Long positionId) {

        PositionLockInfo positionLockInfo = getLockVal(positionId);
        if (positionLockInfo == null) {
            //无值，不存在
            return false;
        }

        Date invalidTime = positionLockInfo.getInvalidTime();
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // An expired token is removed as it is read, so later checks and lockers find no entry.
        if (now.after(invalidTime)) {
            //已超时，清除。返回不存在
            FLOWLOCK_CACHE.remove(genCacheKey(positionId));
            return false;
        }

        return true;
    }

    /**
     * 释放当前职位抓取锁
     *
     * @param positionId
     */
    public void releaseLock(Long positionId) {
        FLOWLOCK_CACHE.remove(genCacheKey(positionId));
    }


    private PositionLockInfo getLockVal(Long positionId) {
        String key = genCacheKey(positionId);
        String val = (String) FLOWLOCK_CACHE.get(key);
        // A missing or empty cached value counts as no lock.
        if (HRStringUtils.isEmpty(val)) {
            return null;
        }

        PositionLockInfo positionLockInfo = JSON.parseObject(val, PositionLockInfo.class);
        return positionLockInfo;
    }


    /**
     * For example, position 42 gives the prefix immediately followed by "42".
     */
    private String genCacheKey(Long positionId) {
        StringBuilder sb = new StringBuilder();
        sb.append(CACHE_KEY_FIX).append(positionId);
        return sb.toString();
    }

}
