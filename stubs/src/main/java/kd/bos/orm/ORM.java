/*
 * Stand-in for kd.bos.orm.ORM of Kingdee Cosmic platform: ids and queries over the in-memory store.
 */
package kd.bos.orm;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.stubs.store.Query;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return ID.genLongId();
    }

    public long[] genLongIds(String entityName, int count) {
        return ID.genLongIds(count);
    }

    public List<DynamicObject> query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return Query.query(entityName, selectFields, filters, orderBys, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, orderBys);
    }

    /** Rows {@code start} to {@code start + limit} of the query. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys,
            int start, int limit, WithEntityEntryDistinctable distinctable) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys).limit(start, limit);
    }
}
