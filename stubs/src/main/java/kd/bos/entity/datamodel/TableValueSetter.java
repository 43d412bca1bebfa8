/* Stand-in for kd.bos.entity.datamodel.TableValueSetter of Kingdee Cosmic platform: entry rows to create in one go, as columns of values. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public void addField(String field, Object... values) {
        columns.put(field, new ArrayList<>(Arrays.asList(values)));
    }

    /** Adds a row: the values in the order the fields were added. */
    public void addRow(Object... values) {
        int i = 0;
        for (List<Object> column : columns.values()) {
            column.add(i < values.length ? values[i] : null);
            i++;
        }
    }

    public int getCount() {
        return columns.values().stream().mapToInt(List::size).max().orElse(0);
    }

    /** The value of the field on the row, null when not given. */
    public Object getValue(String field, int row) {
        List<Object> column = columns.get(field);
        return column == null || row >= column.size() ? null : column.get(row);
    }

    public List<String> getFields() {
        return new ArrayList<>(columns.keySet());
    }
}
