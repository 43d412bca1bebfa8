/*
 * Stand-in for kd.bos.org.utils.DynamicObjectUtils of Kingdee Cosmic platform: copies the fields of one
 * row onto another, leaving out the keys asked. Entry rows are copied as new rows (without their ids).
 */
package kd.bos.org.utils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.stubs.store.DataStore;

public class DynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        for (Map.Entry<String, Object> e : source.getValues().entrySet()) {
            String key = e.getKey();
            if (ignoreKeys.contains(key)) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(key);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject copy = DataStore.copyOut(row, rows.getDynamicObjectType());
                    copy.getValues().remove("id");
                    rows.add(copy);
                }
            } else {
                target.set(key, source.get(key));
            }
        }
    }
}
