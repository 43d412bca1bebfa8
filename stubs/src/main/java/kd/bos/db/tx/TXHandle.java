/*
 * Stand-in for kd.bos.db.tx.TXHandle of Kingdee Cosmic platform: a transaction scope over the in-memory
 * store. A scope that begins a transaction (requiresNew, nested, required outside any) has the store
 * journal its writes; marked for rollback, it puts the rows back as they were when it began once it
 * closes. A required scope inside another takes part in that one: its rollback mark is the other's.
 * A new transaction that closes committed keeps its writes whatever the one around it does; a nested
 * one's roll back with it. As on the platform, an exception ends nothing by itself: the callers mark
 * the rollback in their catch.
 */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.stubs.store.DataStore;

public class TXHandle implements AutoCloseable {

    /** The scopes of this thread that began a transaction, innermost last. */
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    /** The scope that began the transaction this one is part of: itself when it began one. */
    private final TXHandle owner;
    private final boolean independent;
    private final int point;
    private boolean rollback;
    private boolean closed;

    private TXHandle(TXHandle owner) {
        this.owner = owner;
        this.independent = false;
        this.point = 0;
    }

    private TXHandle(boolean independent) {
        this.owner = this;
        this.independent = independent;
        this.point = DataStore.get().begin();
        OPEN.get().addLast(this);
    }

    /** Part of the open transaction; a new one when none is open. */
    static TXHandle join() {
        TXHandle open = OPEN.get().peekLast();
        return open == null ? new TXHandle(true) : new TXHandle(open);
    }

    /** A transaction of its own ({@code independent}: requiresNew) or a savepoint in the open one (nested). */
    static TXHandle begin(boolean independent) {
        return new TXHandle(independent);
    }

    public void markRollback() {
        owner.rollback = true;
    }

    public void commit() {
    }

    @Override
    public void close() {
        if (owner != this || closed) {
            return;
        }
        closed = true;
        Deque<TXHandle> open = OPEN.get();
        open.remove(this);
        if (rollback) {
            DataStore.get().rollback(point);
        } else if (independent) {
            DataStore.get().keep(point);
        }
        if (open.isEmpty()) {
            DataStore.get().end();
        }
    }
}
