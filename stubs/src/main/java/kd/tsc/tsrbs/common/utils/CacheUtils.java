/* Stand-in for kd.tsc.tsrbs.common.utils.CacheUtils of tsrbs: the configuration the recruitment apps create their local memory caches with. */
package kd.tsc.tsrbs.common.utils;

import kd.bos.cache.CacheConfigInfo;

public final class CacheUtils {

    private CacheUtils() {
    }

    public static CacheConfigInfo getCacheConfigInfo() {
        return new CacheConfigInfo();
    }
}
