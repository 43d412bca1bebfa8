/*
 * Stand-in for kd.hr.hbp.common.util.HRDynamicObjectUtils of Kingdee HR platform: copies the values of
 * one row onto another (entry rows copied as new rows), compares rows and lists a row's fields.
 */
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        copy(source, target, ignoreKeys, true);
    }

    /**
     * Sets every value of {@code source} on {@code target}, except {@code ignoreKeys}. With
     * {@code copyEntry} the entries are copied too, as new rows (without their ids).
     */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys, boolean copyEntry) {
        if (source == null || target == null) {
            return;
        }
        for (Map.Entry<String, Object> e : new ArrayList<>(source.getValues().entrySet())) {
            String key = e.getKey();
            if (ignoreKeys != null && ignoreKeys.contains(key)) {
                continue;
            }
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                if (copyEntry) {
                    copyEntry((DynamicObjectCollection) value, target.getDynamicObjectCollection(key));
                }
            } else {
                target.set(key, value);
            }
        }
    }

    private static void copyEntry(DynamicObjectCollection sourceRows, DynamicObjectCollection targetRows) {
        targetRows.clear();
        for (DynamicObject sourceRow : sourceRows) {
            DynamicObject row = targetRows.addNew();
            copy(sourceRow, row, Collections.singleton("id"), true);
        }
    }

    /** Same row (same id) or, for rows without id, same values. */
    public static boolean equals(DynamicObject a, DynamicObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        long idA = DynamicObject.toLong(a.getPkValue());
        long idB = DynamicObject.toLong(b.getPkValue());
        if (idA != 0L || idB != 0L) {
            return idA == idB;
        }
        return Objects.equals(a.getValues(), b.getValues());
    }

    /** The fields of the row's entity, comma separated, as a select list. */
    public static String getQueryFields(DynamicObject dy) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty prop : dy.getDataEntityType().getProperties()) {
            names.add(prop.getName());
        }
        if (!names.contains("id")) {
            names.add(0, "id");
        }
        return String.join(",", names);
    }
}
