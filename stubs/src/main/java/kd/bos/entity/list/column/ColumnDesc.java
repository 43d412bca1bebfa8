/* Stand-in for kd.bos.entity.list.column.ColumnDesc of Kingdee Cosmic platform: the description of a plain list column. */
package kd.bos.entity.list.column;

public class ColumnDesc extends AbstractColumnDesc {

    public ColumnDesc(String fieldKey) {
        super(fieldKey);
    }
}
