/*
 * Part of the in-memory store's stand-ins: reading a dotted path from a row (through references and
 * entries), comparing values after coercion and ordering by "a desc, b" terms, for QFilter, the queries
 * and DataSet.
 */
package kd.stubs.store;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

public final class Paths {

    private Paths() {
    }

    /** The values a path reaches from a row: one per entry row passed on the way. */
    public static void collect(Object node, String path, List<Object> out) {
        if (node instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) node;
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject r : rows) {
                collect(r, path, out);
            }
            return;
        }
        if (!(node instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject row = (DynamicObject) node;
        int dot = path.indexOf('.');
        if (dot < 0 || row.getValues().containsKey(path)) {
            Object v = row.get(path);
            if (v instanceof DynamicObjectCollection) {
                collect(v, "id", out);
            } else {
                out.add(v);
            }
            return;
        }
        String head = path.substring(0, dot);
        String tail = path.substring(dot + 1);
        Object h = row.get(head);
        if (h instanceof Number && "id".equalsIgnoreCase(tail)) {
            out.add(h);
            return;
        }
        if (h instanceof Number) {
            h = row.getDynamicObject(head);
        }
        if (h == null && row.getDynamicObjectType().getParent() != null
                && head.equalsIgnoreCase(row.getDynamicObjectType().getName())) {
            h = row;
        }
        collect(h, tail, out);
    }

    public static Object normalize(Object v) {
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }

    public static Collection<?> values(Object target) {
        if (target instanceof Collection) {
            return (Collection<?>) target;
        }
        if (target != null && target.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(target); i++) {
                list.add(Array.get(target, i));
            }
            return list;
        }
        return target == null ? Collections.emptyList() : Collections.singletonList(target);
    }

    public static boolean eq(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null && b == null) {
            return true;
        }
        if (a == null) {
            a = defaultLike(b);
        } else if (b == null) {
            b = defaultLike(a);
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return DynamicObject.toBoolean(a) == DynamicObject.toBoolean(b);
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = DynamicObject.toDate(a);
            Date db = DynamicObject.toDate(b);
            return da != null && db != null && da.getTime() == db.getTime();
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb) == 0;
        }
        return String.valueOf(a).trim().equals(String.valueOf(b).trim());
    }

    public static int order(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null) {
            a = defaultLike(b);
        }
        if (b == null) {
            b = defaultLike(a);
        }
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = DynamicObject.toDate(a);
            Date db = DynamicObject.toDate(b);
            if (da == null || db == null) {
                return da == null ? (db == null ? 0 : -1) : 1;
            }
            return da.compareTo(db);
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /**
     * The order of terms "a desc", "b", each path's value read by {@code value} and compared by
     * {@link #order}; terms that are not plain paths are left out; null when none is left.
     */
    public static <T> Comparator<T> comparator(String[] terms, BiFunction<T, String, Object> value) {
        Comparator<T> cmp = null;
        for (String term : terms) {
            String[] words = term.trim().split("\\s+");
            if (words.length == 0 || !words[0].matches("[A-Za-z0-9_.]+")) {
                continue;
            }
            String path = words[0];
            boolean desc = words.length > 1 && "desc".equals(words[1].toLowerCase(Locale.ROOT));
            Comparator<T> c = (a, b) -> order(value.apply(a, path), value.apply(b, path));
            if (desc) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        return cmp;
    }


    static Object defaultLike(Object other) {
        if (other instanceof Number) {
            return BigDecimal.ZERO;
        }
        if (other instanceof Boolean) {
            return Boolean.FALSE;
        }
        if (other instanceof String) {
            return "";
        }
        return null;
    }

    static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) v).trim());
        }
        return null;
    }
}
