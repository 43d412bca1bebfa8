/*
 * Stand-in for kd.bos.servicehelper.BusinessDataServiceHelper of Kingdee Cosmic platform: loads whole
 * rows (with their entries and references) from the in-memory store, and makes new ones.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.stubs.store.DataStore;
import kd.stubs.store.Query;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Query.load(entityName, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return Query.load(entityName, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return DataStore.get().selectByIds(type.getName(), Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> rows = DataStore.get().selectByIds(entityName, Arrays.asList(pk));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Query.load(entityName, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
