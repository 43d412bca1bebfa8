/*
 * Stand-in for kd.bos.algo.DataSet of Kingdee Cosmic platform: rows read from the in-memory store (or
 * a raw SQL query), iterated once, with the group, join, select and order operations the code uses.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.stubs.store.Paths;
import kd.stubs.store.Query;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final List<Row> rows;
    private final List<String> fields;
    private int cursor;

    public DataSet(List<? extends Map<String, Object>> rows) {
        this(rows.isEmpty() ? new ArrayList<>() : new ArrayList<>(rows.get(0).keySet()), rows);
    }

    public DataSet(List<String> fields, List<? extends Map<String, Object>> rows) {
        this.fields = fields;
        this.rows = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            this.rows.add(new Row(r));
        }
    }

    public RowMeta getRowMeta() {
        return new RowMeta(fields.toArray(new String[0]));
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(cursor++);
    }

    @Override
    public Iterator<Row> iterator() {
        return new ArrayList<>(rows.subList(cursor, rows.size())).iterator();
    }

    /** The count of rows, or of distinct non-null values of {@code field}. */
    public int count(String field, boolean distinct) {
        if (!distinct) {
            return rows.size() - cursor;
        }
        Set<Object> seen = new HashSet<>();
        for (Row r : rows.subList(cursor, rows.size())) {
            Object v = r.get(field);
            if (v != null) {
                seen.add(Paths.normalize(v).toString());
            }
        }
        return seen.size();
    }

    /** The selected fields ("a, b as c"). */
    public DataSet select(String fields) {
        List<String[]> items = Query.parseSelect(fields);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Row r : rows.subList(cursor, rows.size())) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String[] item : items) {
                m.put(item[1], r.get(item[0]));
            }
            out.add(m);
        }
        return new DataSet(out);
    }

    public DataSet orderBy(String[] terms) {
        List<Row> sorted = new ArrayList<>(rows.subList(cursor, rows.size()));
        Comparator<Row> cmp = Paths.comparator(terms, Row::get);
        if (cmp != null) {
            sorted.sort(cmp);
        }
        return from(sorted);
    }

    /** At most {@code count} rows, from row {@code start}. */
    public DataSet limit(int start, int count) {
        List<Row> rest = rows.subList(cursor, rows.size());
        int from = Math.min(start, rest.size());
        return from(rest.subList(from, Math.min(rest.size(), from + count)));
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows.subList(cursor, rows.size()), fields);
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right, type);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return join(right, JoinType.LEFT);
    }

    static DataSet from(List<Row> rows) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (Row r : rows) {
            maps.add(r.values());
        }
        return new DataSet(maps);
    }

    @Override
    public void close() {
        cursor = rows.size();
    }
}
