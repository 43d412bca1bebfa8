/*
 * Stand-in for kd.hr.hbp.business.servicehelper.HRBaseServiceHelper of Kingdee HR platform: the data
 * access of one entity over the in-memory store. query/load give whole rows, the "Original" queries
 * flat rows keyed as the select list writes them; saving puts each row into its own entity, as the
 * platform's save does.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.stubs.store.DataStore;
import kd.stubs.store.Query;

public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return generateEmptyDynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** The row with this id, or a new one with the id set when there is none. */
    public DynamicObject generateDynamicObject(Object pk, String selectProperties) {
        DynamicObject row = loadSingle(pk);
        if (row == null) {
            row = generateEmptyDynamicObject();
            row.set("id", pk);
        }
        return row;
    }

    private static QFilter[] idFilter(Object pk) {
        return new QFilter[] {new QFilter("id", "=", pk)};
    }

    // ---- whole rows ----

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return Query.load(entityName, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return Query.load(entityName, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        return Query.load(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return query("", filters, orderBy);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Query.load(entityName, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Query.load(entityName, filters, orderBy, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[] {filter});
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(selectProperties, idFilter(pk));
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne("", idFilter(pk));
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne("", idFilter(pk));
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[] {filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(String entityName, QFilter[] filters) {
        return Query.load(entityName, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return DataStore.get().selectByIds(entityName, Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }

    public boolean isExists(QFilter[] filters) {
        return !Query.load(entityName, filters, null, 1).isEmpty();
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[] {filter});
    }

    public boolean isExists(Object pk) {
        return isExists(idFilter(pk));
    }

    public int count(String entityName, QFilter[] filters) {
        return Query.load(entityName, filters, null, -1).size();
    }

    // ---- flat rows ----

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return queryOriginalCollection(selectProperties, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectProperties, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        return Query.query(entityName, selectProperties, filters, null, -1);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters, String orderBy) {
        return Query.query(entityName, selectProperties, filters, orderBy, -1);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        DynamicObjectCollection rows = Query.query(entityName, selectProperties, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        return queryOriginalOne(selectProperties, idFilter(pk));
    }

    public DataSet queryDataSet(String algoKey, String selectProperties) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectProperties, null, null);
    }

    public DataSet queryDataSet(String algoKey, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectProperties, filters, null);
    }

    // ---- writing ----

    public DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            DataStore.get().save(entityOf(row), row);
        }
        return rows;
    }

    /** As the platform saves (SaveServiceHelper): a row goes into its own entity; the helper's when it names none. */
    private String entityOf(DynamicObject row) {
        String name = row.getDynamicObjectType() == null ? null : row.getDynamicObjectType().getName();
        return name == null || name.isEmpty() ? entityName : name;
    }

    public DynamicObject[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public DynamicObject saveOne(DynamicObject row) {
        return DataStore.get().save(entityOf(row), row);
    }

    public DynamicObject[] update(DynamicObject[] rows) {
        return save(rows);
    }

    public DynamicObject updateOne(DynamicObject row) {
        return saveOne(row);
    }

    public void updateDatas(DynamicObject[] rows) {
        save(rows);
    }

    public void updateDataOne(DynamicObject row) {
        saveOne(row);
    }

    public int deleteByFilter(QFilter[] filters) {
        int n = 0;
        for (DynamicObject row : Query.load(entityName, filters, null, -1)) {
            if (DataStore.get().delete(entityName, DynamicObject.toLong(row.getPkValue()))) {
                n++;
            }
        }
        return n;
    }

    public void delete(Object[] pks) {
        List<Object> ids = new ArrayList<>(Arrays.asList(pks));
        for (Object id : ids) {
            DataStore.get().delete(entityName, DynamicObject.toLong(id));
        }
    }

    public void deleteOne(Object pk) {
        delete(new Object[] {pk});
    }
}
