/* Stand-in for kd.tsc.tsrbd.common.constants.TSCBaseConstants of tsrbd: database routes and notification timing shared by the recruitment apps. */
package kd.tsc.tsrbd.common.constants;

import kd.bos.db.DBRoute;

public class TSCBaseConstants {

    public static final DBRoute DB_ROUTE_SYS = DBRoute.of("sys");

    public static final DBRoute DB_ROUTE_HMP = DBRoute.of("hmp");

    /** How long a success notification stays, in milliseconds. */
    public static final int SUCCESS_NOTIFICATION_DEFAULT_TIME = 3000;

    private TSCBaseConstants() {
    }
}
