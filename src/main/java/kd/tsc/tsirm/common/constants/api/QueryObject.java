package kd.tsc.tsirm.common.constants.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * 分页查询结果：从 DataSet 读出的一页数据，每行为 字段名 -> 值 的 LinkedHashMap
 */
public class QueryObject {

    private final List<Object> rows = new ArrayList<>(16);

    /**
     * 从数据集读取至多 size 行
     *
     * @param dataSet 数据集
     * @param size    最多读取的行数
     */
    public void setRows(DataSet dataSet, int size) {
        rows.clear();
        String[] fieldNames = dataSet.getRowMeta().getFieldNames();
        while (rows.size() < size && dataSet.hasNext()) {
            Row row = dataSet.next();
            LinkedHashMap<String, Object> rowMap = new LinkedHashMap<>(fieldNames.length);
            for (String fieldName : fieldNames) {
                rowMap.put(fieldName, row.get(fieldName));
            }
            rows.add(rowMap);
        }
    }

    public List<Object> getRows() {
        return rows;
    }
}
