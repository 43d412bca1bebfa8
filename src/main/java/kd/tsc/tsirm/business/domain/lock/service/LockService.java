/*
 * Grants a time-limited lock per object and operation through a shared distributed cache in the
 * "tsc_region" region. Each entry holds a JSON LockInfo naming the owning global session and an
 * expiry time. getLock grants the lock when no entry exists, when the caller's session already
 * owns it, or when the stored expiry has passed, and it rewrites the entry in each of these cases;
 * otherwise it refuses. releaseLock deletes the entry.
 */
package kd.tsc.tsirm.business.domain.lock.service;

import com.alibaba.fastjson.JSON;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.lock.entity.LockInfo;

public class LockService {
    private static final DistributeSessionlessCache FLOWLOCK_CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("tsc_region");
    
    private String CACHE_KEY_FIX;
    /**
     * Lifetime in seconds, used both as the cache entry's timeout and to compute the stored
     * expiry, so both lapse after ten minutes.
     */
    private int OUT_SECONDS = 600;
    
    public LockService(String cacheKeyFix) {
        this.CACHE_KEY_FIX = cacheKeyFix;
    }
    
    private LockService() {
    }
    
    public boolean getLock(Long objId, String operateKey) {
        String key = this.genCacheKey(objId, operateKey);
        LockInfo lockInfo = this.getLockVal(objId, operateKey);
        if (lockInfo == null) {
            FLOWLOCK_CACHE.put(key, this.genCacheVal(), OUT_SECONDS);
            return true;
        } else {
            String globalSessionId = lockInfo.getGlobalSessionId();
            // When the same session acquires again, the lock is renewed: the entry is rewritten
            // with a fresh expiry.
            if (HRStringUtils.equals(globalSessionId, RequestContext.get().getGlobalSessionId())) {
                FLOWLOCK_CACHE.remove(genCacheKey(objId, operateKey));
                FLOWLOCK_CACHE.put(genCacheKey(objId, operateKey), this.genCacheVal(), OUT_SECONDS);
                return true;
            } else {
                Date invalidTime = lockInfo.getInvalidTime();
                Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
                // Another session's lock whose stored expiry has passed may be taken over, even if
                // the cache still holds the entry.
                if (now.after(invalidTime)) {
                    FLOWLOCK_CACHE.remove(genCacheKey(objId, operateKey));
                    FLOWLOCK_CACHE.put(genCacheKey(objId, operateKey), this.genCacheVal(), OUT_SECONDS);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
    
    public void releaseLock(Long objId, String operateKey) {
        // Removes the entry without checking which session owns it.
        FLOWLOCK_CACHE.remove(genCacheKey(objId, operateKey));
    }
    
    private String genCacheKey(Long positionId, String operateKey) {
        // Plain concatenation: for example, prefix "pos", id 12 and key "edit" give "pos12edit".
        return this.CACHE_KEY_FIX + positionId + operateKey;
    }
    
    private LockInfo getLockVal(Long objId, String operateKey) {
        String key = this.genCacheKey(objId, operateKey);
        String val = (String) FLOWLOCK_CACHE.get(key);
        if (HRStringUtils.isEmpty(val)) {
            return null;
        } else {
            return JSON.parseObject(val, LockInfo.class);
        }
    }
    
    private String genCacheVal() {
        LockInfo lockInfo = new LockInfo();
        lockInfo.setGlobalSessionId(RequestContext.get().getGlobalSessionId());
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        Date invalidTime = HRDateTimeUtils.addSecond(now, OUT_SECONDS);
        lockInfo.setInvalidTime(invalidTime);
        return JSON.toJSONString(lockInfo);
    }
}
