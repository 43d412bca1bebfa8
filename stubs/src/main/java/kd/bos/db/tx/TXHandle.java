/*
 * Stand-in for kd.bos.db.tx.TXHandle of Kingdee Cosmic platform: a transaction scope. The in-memory
 * store writes at once; a rollback is only noted.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public void commit() {
    }

    @Override
    public void close() {
    }
}
