/*
 * Stand-in for kd.hr.hbp.common.util.HRDBUtil of Kingdee HR platform: raw SQL through DB (the
 * in-memory store's SQL hand-over).
 */
package kd.hr.hbp.common.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class HRDBUtil {

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return DB.query(route, sql, params, handler);
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return DB.update(route, sql, params);
    }
}
