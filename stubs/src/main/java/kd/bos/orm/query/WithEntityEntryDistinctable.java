/*
 * Stand-in for kd.bos.orm.query.WithEntityEntryDistinctable of Kingdee Cosmic platform: a paging
 * option of ORM queries (rows are whole here already).
 */
package kd.bos.orm.query;

public class WithEntityEntryDistinctable {

    public static WithEntityEntryDistinctable get() {
        return new WithEntityEntryDistinctable();
    }
}
