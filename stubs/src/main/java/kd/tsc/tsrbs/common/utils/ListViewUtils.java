/* Stand-in for kd.tsc.tsrbs.common.utils.ListViewUtils of tsrbs: the primary keys of the rows selected in a list. */
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;

public final class ListViewUtils {

    private ListViewUtils() {
    }

    /** The ids of the selected rows, in selection order; empty when the view is no list. */
    public static List<Long> getSelectPkIds(AbstractListPlugin plugin) {
        List<Long> ids = new ArrayList<>();
        IFormView view = plugin.getView();
        if (view instanceof IListView) {
            for (ListSelectedRow row : ((IListView) view).getSelectedRows()) {
                ids.add(DynamicObject.toLong(row.getPrimaryKeyValue()));
            }
        }
        return ids;
    }

    /**
     * The selected ids that are among {@code pkList} (an operation's ids), in selection order; the
     * operation's ids as they are when none of them is selected.
     */
    public static List<Long> getSelectedPkList(AbstractListPlugin plugin, List<Long> pkList) {
        List<Long> ids = new ArrayList<>();
        for (Long id : getSelectPkIds(plugin)) {
            if (pkList == null || pkList.contains(id)) {
                ids.add(id);
            }
        }
        return ids.isEmpty() && pkList != null ? pkList : ids;
    }
}
