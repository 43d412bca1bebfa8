/* Stand-in for kd.bos.form.events.SetFilterEvent of Kingdee Cosmic platform: the filters a list is about to load with, to which plug-ins add. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {

    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
