/*
 * Static, non-instantiable helper that pairs a lock-key lookup for a resume record with lock and
 * unlock calls that take those keys; getLockKey returns a new list on each call.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ResumeLockService {
    private ResumeLockService() {
    }

    public static List<String> getLockKey(DynamicObject rsm) {
        List<String> result = Lists.newArrayList();
        return result;
    }

    public static void lock(List<String> lockKeyList) {
    }

    public static void unLock(List<String> lockKeyList) {
    }
}
