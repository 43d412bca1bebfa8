/*
 * Part of the in-memory store's stand-ins: rows as plain JSON-ready maps, for the change report and
 * the start's output.
 */
package kd.stubs.store;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

public final class Json {

    private Json() {
    }

    /** The row's values: references as ids, entries as lists, dates as text. */
    public static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        row.getValues().forEach((k, v) -> map.put(k, plain(v)));
        return map;
    }

    /** A value made plain for JSON. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject r : (DynamicObjectCollection) v) {
                rows.add(toMap(r));
            }
            return rows;
        }
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            long id = DynamicObject.toLong(ref.getPkValue());
            return id != 0L ? Long.valueOf(id) : toMap(ref);
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
            return d.scale() < 0 ? d.setScale(0) : d;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> m.put(String.valueOf(k), plain(x)));
            return m;
        }
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) v).forEach(x -> list.add(plain(x)));
            return list;
        }
        if (v instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object x : (Object[]) v) {
                list.add(plain(x));
            }
            return list;
        }
        if (v instanceof Integer || v instanceof Short) {
            return ((Number) v).longValue();
        }
        return v;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Paths.number(a).compareTo(Paths.number(b)) == 0;
        }
        return Objects.equals(a, b);
    }
}
