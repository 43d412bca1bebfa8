/* Stand-in for kd.bos.entity.list.column.AbstractColumnDesc of Kingdee Cosmic platform: the description of a list column, by field key. */
package kd.bos.entity.list.column;

public class AbstractColumnDesc {

    private final String fieldKey;

    public AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
