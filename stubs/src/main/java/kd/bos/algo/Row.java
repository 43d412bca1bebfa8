/*
 * Stand-in for kd.bos.algo.Row of Kingdee Cosmic platform: one row of a DataSet, its fields found
 * by name (any case).
 */
package kd.bos.algo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final LinkedHashMap<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    Map<String, Object> values() {
        return values;
    }

    public Object get(String field) {
        if (values.containsKey(field)) {
            return values.get(field);
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getKey().equalsIgnoreCase(field)) {
                return e.getValue();
            }
        }
        return null;
    }

    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    public Long getLong(String field) {
        Object v = get(field);
        return v == null ? null : DynamicObject.toLong(v);
    }

    public Integer getInteger(String field) {
        Object v = get(field);
        return v == null ? null : (int) DynamicObject.toLong(v);
    }

    public Date getDate(String field) {
        return DynamicObject.toDate(get(field));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
