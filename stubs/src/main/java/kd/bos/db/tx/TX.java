/*
 * Stand-in for kd.bos.db.tx.TX of Kingdee Cosmic platform: opens transaction scopes (see TXHandle).
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle required(String key) {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String key) {
        return new TXHandle();
    }

    public static TXHandle nested() {
        return new TXHandle();
    }
}
