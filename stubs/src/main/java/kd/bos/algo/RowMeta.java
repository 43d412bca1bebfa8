/*
 * Stand-in for kd.bos.algo.RowMeta of Kingdee Cosmic platform: the field names of a DataSet.
 */
package kd.bos.algo;

public class RowMeta {

    private final String[] fieldNames;

    public RowMeta(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }
}
