/*
 * Stand-in for kd.bos.algo.GroupbyDataSet of Kingdee Cosmic platform: groups rows by fields and
 * counts them (column "count").
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.stubs.store.Paths;

public class GroupbyDataSet {

    private final List<Row> rows;
    private final String[] fields;
    private boolean counting;

    GroupbyDataSet(List<Row> rows, String[] fields) {
        this.rows = new ArrayList<>(rows);
        this.fields = fields;
    }

    public GroupbyDataSet count() {
        counting = true;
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
                if (counting) {
                    g.put("count", 0);
                }
                groups.put(key, g);
            }
            if (counting) {
                g.put("count", (Integer) g.get("count") + 1);
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
