/*
 * Stand-in for kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper of tsrbd: mutual exclusion locks on
 * (entity, data id, operation), held in process by the user who took them.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class TscMutexHelper {

    private static final Map<String, Long> LOCKS = new ConcurrentHashMap<>(16);

    private TscMutexHelper() {
    }

    /**
     * Takes the lock for the current user; true when it is taken or already the user's own. When another
     * user holds it, answers false and writes the reason into {@code tip}.
     */
    public static boolean requireMutex(String entityNumber, Object dataId, String operationKey, StringBuilder tip) {
        String key = entityNumber + "#" + dataId + "#" + operationKey;
        long userId = TSCRequestContext.getUserId();
        Long holder = LOCKS.putIfAbsent(key, userId);
        if (holder == null || holder == userId) {
            return true;
        }
        tip.append(String.format(ResManager.loadKDString("数据正在被其他用户（%s）操作，请稍后再试。",
                "TscMutexHelper_0", "tsc-tsrbd-business"), holder));
        return false;
    }
}
