/*
 * Stand-in for kd.bos.algo.GroupbyDataSet of Kingdee Cosmic platform: groups rows by fields and
 * counts or sums them.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.stubs.store.Paths;

public class GroupbyDataSet {

    private final List<Row> rows;
    private final String[] fields;
    private final List<String[]> aggregates = new ArrayList<>();

    GroupbyDataSet(List<Row> rows, String[] fields) {
        this.rows = new ArrayList<>(rows);
        this.fields = fields;
    }

    public GroupbyDataSet count() {
        return count("count");
    }

    public GroupbyDataSet count(String alias) {
        aggregates.add(new String[] {"count", null, alias});
        return this;
    }

    public GroupbyDataSet sum(String field) {
        return sum(field, field);
    }

    public GroupbyDataSet sum(String field, String alias) {
        aggregates.add(new String[] {"sum", field, alias});
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Row r : rows) {
            List<Object> key = new ArrayList<>();
            for (String f : fields) {
                Object v = Paths.normalize(r.get(f));
                key.add(v == null ? null : v.toString());
            }
            Map<String, Object> g = groups.get(key);
            if (g == null) {
                g = new LinkedHashMap<>();
                for (String f : fields) {
                    g.put(f, r.get(f));
                }
                for (String[] a : aggregates) {
                    g.put(a[2], "count".equals(a[0]) ? (Object) 0 : BigDecimal.ZERO);
                }
                groups.put(key, g);
            }
            for (String[] a : aggregates) {
                if ("count".equals(a[0])) {
                    g.put(a[2], (Integer) g.get(a[2]) + 1);
                } else {
                    Object v = r.get(a[1]);
                    g.put(a[2], ((BigDecimal) g.get(a[2])).add(v == null ? BigDecimal.ZERO : new BigDecimal(v.toString())));
                }
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
