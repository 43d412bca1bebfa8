/* Stand-in for kd.bos.form.events.FilterContainerInitEvent of Kingdee Cosmic platform: a list's filter bar being built; keeps its common filter columns. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitEvent {

    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
