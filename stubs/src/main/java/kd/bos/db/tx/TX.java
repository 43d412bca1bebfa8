/*
 * Stand-in for kd.bos.db.tx.TX of Kingdee Cosmic platform: opens transaction scopes (see TXHandle).
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return TXHandle.join();
    }

    public static TXHandle required(String key) {
        return TXHandle.join();
    }

    public static TXHandle requiresNew() {
        return TXHandle.begin(true);
    }

    public static TXHandle requiresNew(String key) {
        return TXHandle.begin(true);
    }

    public static TXHandle nested() {
        return TXHandle.begin(false);
    }
}
