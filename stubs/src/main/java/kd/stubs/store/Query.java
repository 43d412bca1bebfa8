/*
 * Part of the in-memory store's stand-ins: the query side shared by QueryServiceHelper,
 * BusinessDataServiceHelper, HRBaseServiceHelper and ORM. Loads give whole rows; queries give flat
 * rows keyed as the select list writes them ("a, b.c, d as e"), one per entry row when an entry
 * field is selected (per innermost row of nested entries); order by "a desc, b".
 */
package kd.stubs.store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Query {

    private Query() {
    }

    /** Whole rows (copies) that pass the filters, ordered, at most {@code top} (top <= 0: all). */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = DataStore.get().select(entity, filters);
        sort(rows, orderBy);
        return top > 0 && rows.size() > top ? new ArrayList<>(rows.subList(0, top)) : rows;
    }

    /** Flat rows of the selected fields. */
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        List<String[]> items = parseSelect(select);
        DynamicObjectType type = new DynamicObjectType(entity);
        for (String[] item : items) {
            type.registerProperty(item[1], null);
        }
        List<DynamicObject> views = new ArrayList<>();
        for (DynamicObject row : DataStore.get().select(entity, filters)) {
            String entry = entryOf(row, items);
            if (entry == null) {
                views.add(row);
                continue;
            }
            DynamicObjectCollection entryRows = (DynamicObjectCollection) row.get(entry);
            if (entryRows.isEmpty()) {
                views.add(row);
            }
            for (DynamicObject entryRow : entryRows) {
                for (DynamicObject inner : nested(entryRow, entry, items)) {
                    DynamicObject view = withOneEntryRow(row, entry, entryRows, inner);
                    if (passesEntryFilters(view, entry, filters)) {
                        views.add(view);
                    }
                }
            }
        }
        sort(views, orderBy);
        DynamicObjectCollection out = new DynamicObjectCollection(type, null);
        for (DynamicObject view : views) {
            if (top > 0 && out.size() >= top) {
                break;
            }
            DynamicObject flat = new DynamicObject(type);
            for (String[] item : items) {
                flat.getValues().put(item[1], Paths.normalize(first(view, item[0])));
            }
            out.add(flat);
        }
        return out;
    }

    /** An entry row once per row of an entry nested in it that the select list passes through. */
    private static List<DynamicObject> nested(DynamicObject entryRow, String entry, List<String[]> items) {
        List<String[]> inner = new ArrayList<>();
        for (String[] item : items) {
            if (item[0].startsWith(entry + ".")) {
                inner.add(new String[] {item[0].substring(entry.length() + 1), item[1]});
            }
        }
        String sub = entryOf(entryRow, inner);
        List<DynamicObject> out = new ArrayList<>();
        DynamicObjectCollection subRows = sub == null ? null : (DynamicObjectCollection) entryRow.get(sub);
        if (subRows == null || subRows.isEmpty()) {
            out.add(entryRow);
            return out;
        }
        for (DynamicObject subRow : subRows) {
            for (DynamicObject deeper : nested(subRow, sub, inner)) {
                out.add(withOneEntryRow(entryRow, sub, subRows, deeper));
            }
        }
        return out;
    }

    /** A view of {@code row} whose entry {@code entry} (rows {@code entryRows}) holds only {@code entryRow}. */
    private static DynamicObject withOneEntryRow(DynamicObject row, String entry, DynamicObjectCollection entryRows,
            DynamicObject entryRow) {
        DynamicObject view = new DynamicObject(row.getDynamicObjectType());
        view.getValues().putAll(row.getValues());
        DynamicObjectCollection one = new DynamicObjectCollection(entryRows.getDynamicObjectType(), view);
        one.add(entryRow);
        view.getValues().put(entry, one);
        return view;
    }

    private static boolean passesEntryFilters(DynamicObject view, String entry, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && f.uses(entry) && !f.test(view)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String entryOf(DynamicObject row, List<String[]> items) {
        for (String[] item : items) {
            int dot = item[0].indexOf('.');
            if (dot > 0 && !row.getValues().containsKey(item[0])) {
                String head = item[0].substring(0, dot);
                if (row.get(head) instanceof DynamicObjectCollection) {
                    return head;
                }
            }
        }
        return null;
    }

    /** The first value a path reaches from a row. */
    public static Object first(DynamicObject row, String path) {
        List<Object> values = new ArrayList<>();
        Paths.collect(row, path, values);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Select items as {path, key}: "a.b as c" gives {"a.b", "c"}. */
    public static List<String[]> parseSelect(String select) {
        List<String[]> items = new ArrayList<>();
        if (select == null) {
            return items;
        }
        for (String part : select.split(",")) {
            String p = part.trim();
            if (p.isEmpty()) {
                continue;
            }
            String[] words = p.split("\\s+");
            if (words.length >= 3 && "as".equalsIgnoreCase(words[words.length - 2])) {
                items.add(new String[] {words[0], words[words.length - 1]});
            } else if (words.length == 2) {
                items.add(new String[] {words[0], words[1]});
            } else {
                items.add(new String[] {p, p});
            }
        }
        return items;
    }

    /** Sorts rows by "a desc, b"; terms that are not plain paths are left out. */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = Paths.comparator(orderBy.split(","), Query::first);
        if (cmp != null) {
            rows.sort(cmp);
        }
    }
}
