/*
 * Stand-in for kd.tsc.tsrbs.business.domain.base.BaseHelper of tsrbs: reads and writes rows of any entity
 * (by its number) in the data store.
 */
package kd.tsc.tsrbs.business.domain.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class BaseHelper {

    private BaseHelper() {
    }

    /** A new, unsaved row of the entity (no id yet). */
    public static DynamicObject createDynamicObject(String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }

    public static DynamicObject selectById(Object id, String entityName) {
        return new HRBaseServiceHelper(entityName).loadSingle(id);
    }

    public static List<DynamicObject> selectByIdList(List<?> ids, String entityName) {
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entityName).loadDynamicObjectArray(ids.toArray())));
    }

    public static List<DynamicObject> selectByFilter(QFilter[] filters, String entityName) {
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entityName).loadDynamicObjectArray(filters)));
    }

    /** Rows passing the filters; whole rows are loaded, so they hold at least the selected fields. */
    public static List<DynamicObject> selectByFilter(String fields, QFilter[] filters, String entityName) {
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entityName).query(fields, filters)));
    }

    public static int count(QFilter[] filters, String entityName) {
        return new HRBaseServiceHelper(entityName).count(entityName, filters);
    }

    public static void insert(DynamicObject row, String entityName) {
        new HRBaseServiceHelper(entityName).saveOne(row);
    }

    public static void insert(DynamicObject[] rows, String entityName) {
        new HRBaseServiceHelper(entityName).save(rows);
    }

    public static void update(DynamicObject row, String entityName) {
        new HRBaseServiceHelper(entityName).updateOne(row);
    }

    public static void update(DynamicObject[] rows, String entityName) {
        new HRBaseServiceHelper(entityName).update(rows);
    }

    public static int deleteByFilter(QFilter[] filters, String entityName) {
        return new HRBaseServiceHelper(entityName).deleteByFilter(filters);
    }
}
