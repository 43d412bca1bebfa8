/* Stand-in for kd.tsc.tsrbs.common.utils.DynamicObjectUtils of tsrbs: indexes rows by a property. */
package kd.tsc.tsrbs.common.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class DynamicObjectUtils {

    private DynamicObjectUtils() {
    }

    /** The rows keyed by the value of {@code key} (whole numbers as Long); a later row wins. */
    public static Map<Object, DynamicObject> dyoCollToMap(List<DynamicObject> rows, String key) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            Object v = row.get(key);
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            if (v instanceof Integer || v instanceof Short) {
                v = ((Number) v).longValue();
            }
            map.put(v, row);
        }
        return map;
    }
}
