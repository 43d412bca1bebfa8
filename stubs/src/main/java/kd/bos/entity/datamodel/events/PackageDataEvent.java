/* Stand-in for kd.bos.entity.datamodel.events.PackageDataEvent of Kingdee Cosmic platform: a list cell being formatted (its column, row and shown value). */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent {

    private final Object source;
    private final DynamicObject rowData;
    private Object formatValue;

    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue) {
        this.source = source;
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    /** The column (a column description). */
    public Object getSource() {
        return source;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
