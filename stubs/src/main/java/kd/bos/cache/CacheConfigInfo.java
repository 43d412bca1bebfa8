/*
 * Stand-in for kd.bos.cache.CacheConfigInfo of Kingdee Cosmic platform: the configuration a local
 * memory cache is created with (tsrbs CacheUtils supplies it; the in-process caches do not use it).
 */
package kd.bos.cache;

public class CacheConfigInfo {
}
