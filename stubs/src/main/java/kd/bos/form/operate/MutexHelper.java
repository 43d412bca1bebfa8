/* Stand-in for kd.bos.form.operate.MutexHelper of Kingdee Cosmic platform: in-process data locks, one holder page per row and operation. */
package kd.bos.form.operate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class MutexHelper {

    private static final Map<String, String> LOCKS = new ConcurrentHashMap<>();

    /**
     * Takes the lock of the row for the operation for the view's page. True when taken (or already
     * held by that page); false, with the reason appended to {@code errMsg}, when another page holds it.
     */
    public static boolean require(IFormView view, String entityId, Object pkId, String operationKey,
            boolean strict, StringBuilder errMsg) {
        String lock = entityId + "/" + pkId + "/" + operationKey;
        String holder = LOCKS.putIfAbsent(lock, view.getPageId());
        if (holder == null || holder.equals(view.getPageId())) {
            return true;
        }
        errMsg.append(ResManager.loadKDString("数据已被其他页面锁定：%s", "MutexHelper_0", "bos-form-business")
                .replace("%s", lock));
        return false;
    }

    /** Drops every lock: a new run starts with none held. */
    public static void clear() {
        LOCKS.clear();
    }
}
