/* Stand-in for kd.bos.list.ListFilterParameter of Kingdee Cosmic platform: the filters a list is shown with. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = new ArrayList<>(qFilters);
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public QFilter getFilter() {
        return filter;
    }
}
