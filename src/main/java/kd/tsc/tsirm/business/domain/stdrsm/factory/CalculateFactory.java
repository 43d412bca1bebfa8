/*
 * Returns the calculation service for a resume entry key. It keeps one instance per key in a
 * process-local memory cache region, so repeated calls reuse it. createCalculateExample reads the
 * cache first and builds a service through getCalculateService only when the key is absent.
 */
package kd.tsc.tsirm.business.domain.stdrsm.factory;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.tsc.tsirm.business.domain.stdrsm.service.calculate.CalculateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.calculate.EduCalculateServiceImpl;
import kd.tsc.tsirm.business.domain.stdrsm.service.calculate.WorkCalculateServiceImpl;
import kd.tsc.tsrbs.common.utils.CacheUtils;

public class CalculateFactory {

    private static final String REGION = "TSC_CALCULATE_SERVICE";

    private static final String TYPE = "BASE_DATA";

    /**
     * 根据分录加载相应的 cal 实例
     *
     * @param entryNumber 分录编码
     * @return {@link CalculateService }
     */
    public static CalculateService createCalculateExample(String entryNumber) {
        CacheConfigInfo configInfo = CacheUtils.getCacheConfigInfo();
        // The region and type constants name the local cache that all callers of this factory
        // share.
        LocalMemoryCache localCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(REGION, TYPE, configInfo);
        Object service = localCache.get(entryNumber);
        // Building and storing happen only on a miss; after that the cached instance is returned
        // for the same key.
        if (null == service) {
            service = getCalculateService(entryNumber);
            localCache.put(entryNumber, service);
        }
        return (CalculateService) service;
    }

    private static CalculateService getCalculateService(String entryNumber) {
        CalculateService service = null;
        // Only the education ("tsirm_stdeduexp") and work ("tsirm_stdworkexp") entry keys map to a
        // service. Any other key, such as the project entry, leaves the result null.
        switch (entryNumber) {
            case "tsirm_stdeduexp":
                service = new EduCalculateServiceImpl();
                break;
            case "tsirm_stdworkexp":
                service = new WorkCalculateServiceImpl();
                break;
            default:
                break;
        }
        return service;
    }
}
