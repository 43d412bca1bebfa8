/*
 * Stand-in for kd.bos.db.DBRoute of Kingdee Cosmic platform: names a database; every route leads to
 * the in-memory store's SQL hand-over here.
 */
package kd.bos.db;

public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
