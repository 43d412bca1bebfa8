/*
 * Stand-in for kd.bos.cache.CacheFactory of Kingdee Cosmic platform: hands out the in-process caches
 * (one distributed-cache map per region, local memory caches per region and type, the temp file cache).
 */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> distributeCaches = new HashMap<>();
    private final Map<String, LocalMemoryCache> localCaches = new HashMap<>();
    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return getDistributeSessionlessCache("");
    }

    public synchronized DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return distributeCaches.computeIfAbsent(region, r -> new DistributeSessionlessCache());
    }

    /** The local cache of a region and type; the configuration (sizes, timeouts) is not applied here. */
    public synchronized LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo config) {
        return localCaches.computeIfAbsent(region + "/" + type, k -> new LocalMemoryCache());
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
