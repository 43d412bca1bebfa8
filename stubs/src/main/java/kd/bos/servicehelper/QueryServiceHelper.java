/*
 * Stand-in for kd.bos.servicehelper.QueryServiceHelper of Kingdee Cosmic platform: flat queries over the
 * in-memory store (rows keyed as the select list writes them).
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.stubs.store.Query;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Query.query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return Query.query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Query.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return toDataSet(Query.query(entityName, selectFields, filters, orderBys, -1));
    }

    /** Flat rows as a DataSet. */
    public static DataSet toDataSet(DynamicObjectCollection rows) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject r : rows) {
            maps.add(r.getValues());
        }
        List<String> fields = new ArrayList<>();
        if (rows.getDynamicObjectType() != null) {
            rows.getDynamicObjectType().getProperties().forEach(p -> fields.add(p.getName()));
        }
        return new DataSet(fields, maps);
    }
}
