/*
 * Stand-in for kd.bos.cache.DistributeSessionlessCache of Kingdee Cosmic platform: a string cache
 * kept in a process map. Timeouts are not applied: a value stays until it is removed.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DistributeSessionlessCache {

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void put(String key, String value, int timeoutSeconds) {
        put(key, value);
    }

    public void put(String key, String value, int timeout, TimeUnit unit) {
        put(key, value);
    }

    public void remove(String... keys) {
        for (String key : keys) {
            values.remove(key);
        }
    }
}
