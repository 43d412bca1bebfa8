/*
 * Stand-in for kd.bos.algo.JoinDataSet of Kingdee Cosmic platform: joins two DataSets on equal fields.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.stubs.store.Paths;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> on = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add(new String[] {leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Row> rightRows = new ArrayList<>();
        right.forEach(rightRows::add);
        for (Row l : left) {
            boolean matched = false;
            for (Row r : rightRows) {
                if (matches(l, r)) {
                    matched = true;
                    out.add(pick(l, r));
                }
            }
            if (!matched && type == JoinType.LEFT) {
                out.add(pick(l, null));
            }
        }
        return new DataSet(out);
    }

    private boolean matches(Row l, Row r) {
        for (String[] pair : on) {
            Object a = l.get(pair[0]);
            if (a == null || !Paths.eq(a, r.get(pair[1]))) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> pick(Row l, Row r) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : leftFields) {
            m.put(f.trim(), l.get(f.trim()));
        }
        for (String f : rightFields) {
            m.put(f.trim(), r == null ? null : r.get(f.trim()));
        }
        return m;
    }
}
