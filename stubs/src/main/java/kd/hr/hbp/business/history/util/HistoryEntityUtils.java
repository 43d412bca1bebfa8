/* Stand-in for kd.hr.hbp.business.history.util.HistoryEntityUtils of Kingdee HR platform: reads the id a reference field holds. */
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    private HistoryEntityUtils() {
    }

    /** The id of the row that field {@code field} refers to; 0 when it is empty. */
    public static Long getDynamicObjectFieldId(DynamicObject dy, String field) {
        if (dy == null) {
            return 0L;
        }
        return DynamicObject.toLong(dy.get(field + "_id"));
    }
}
