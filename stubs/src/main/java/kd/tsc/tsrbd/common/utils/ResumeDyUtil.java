/* Stand-in for kd.tsc.tsrbd.common.utils.ResumeDyUtil of tsrbd: small helpers over resume rows (emptiness, duplicate-check filters, id lists). */
package kd.tsc.tsrbd.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;

public class ResumeDyUtil {

    private ResumeDyUtil() {
    }

    /** Whether a field value counts as not filled in: null, blank text, 0, an empty collection or a row without id. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof ILocaleString) {
            return isEmpty(((ILocaleString) value).getLocaleValue());
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0D;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof DynamicObject) {
            return DynamicObject.toLong(((DynamicObject) value).getPkValue()) == 0L;
        }
        return false;
    }

    /**
     * One "field = value" filter per field, a reference by its id; no filters when one of the fields is
     * empty (the row cannot be matched on these fields then).
     */
    public static List<QFilter> getFilterByFields(DynamicObject dy, List<String> fields) {
        List<QFilter> filters = new ArrayList<>(fields.size());
        for (String field : fields) {
            Object value = dy.get(field);
            if (isEmpty(value)) {
                return new ArrayList<>();
            }
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof ILocaleString) {
                value = ((ILocaleString) value).getLocaleValue();
            }
            filters.add(new QFilter(field, "=", value));
        }
        return filters;
    }

    /** The main candidate's id followed by the merged ones, once each. */
    public static List<Long> getStdRsmIds(Long mainStdRsmId, List<Long> mergeIds) {
        Set<Long> ids = new LinkedHashSet<>();
        if (mainStdRsmId != null) {
            ids.add(mainStdRsmId);
        }
        if (mergeIds != null) {
            for (Long id : mergeIds) {
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /** Splits a list into consecutive parts of at most {@code step} elements. */
    public static <T> List<List<T>> carveUpListByStep(List<T> list, int step) {
        List<List<T>> parts = new ArrayList<>();
        for (int from = 0; from < list.size(); from += step) {
            parts.add(new ArrayList<>(list.subList(from, Math.min(from + step, list.size()))));
        }
        return parts;
    }

    /** Whether any of the values equals {@code expected}. */
    public static boolean equals(String expected, String[] values) {
        for (String value : values) {
            if (expected == null ? value == null : expected.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
