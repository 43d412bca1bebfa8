/*
 * Thin guard layer over the platform's HR base service helpers: each method rejects an empty
 * entity name, id, filter array or object array up front and returns zero, null or an empty array
 * or list instead of calling through. Reads get a per-entity helper from ServiceHelperCache and
 * copy any resulting array into a new ArrayList. count instead uses one shared static helper and
 * passes the entity name on each call. The single-object update goes through IntvAppfileTaskHelper
 * rather than the entity's helper.
 */
package kd.tsc.tsirm.business.domain.intv.service.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class TsrbsHelper {
    @SuppressWarnings("all")
    private static final int ZERO = 0;
    
    /**
     * Shared by every count call; the entity is passed as an argument to count, not given to this
     * constructor.
     */
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("");
    
    public static int count(QFilter[] qFilters, String entityName) {
        if (StringUtils.isEmpty(entityName) || ArrayUtils.isEmpty(qFilters)) {
            return ZERO;
        }
        return hrBaseServiceHelper.count(entityName, qFilters);
    }
    
    public static List<DynamicObject> selectByFilter(QFilter[] qFilters, String entityName) {
        if (StringUtils.isEmpty(entityName) || ArrayUtils.isEmpty(qFilters)) {
            return Collections.emptyList();
        }
        DynamicObject[] dynamicObjects = ServiceHelperCache.getHrBaseServiceHelper(entityName).loadDynamicObjectArray(qFilters);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        // Collections.addAll reports whether the list changed; after the non-empty check above it
        // has, so the filled list is returned.
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }
    
    /**
     * The column string is split on commas, so "id,name" becomes ["id", "name"] before the list
     * overload joins it again.
     */
    public static List<DynamicObject> selectByFilter(String queryColumn, QFilter[] qFilters, String entityName) {
        return selectByFilter(Arrays.asList(queryColumn.split(",")), qFilters, entityName);
    }
    
    public static List<DynamicObject> selectByFilter(List<String> queryColumnList, QFilter[] qFilters,
        String entityName) {
        // Unlike the filter-only overload, qFilters is not checked here, so an empty filter array
        // still reaches query.
        if (CollectionUtils.isEmpty(queryColumnList) || StringUtils.isEmpty(entityName)) {
            return Collections.emptyList();
        }
        // The joined columns pass through unescapeJava, which turns Java escape sequences in the
        // column text into the characters they stand for.
        String queryColumnStr = StringEscapeUtils.unescapeJava(StringUtils.join(queryColumnList, ","));
        DynamicObject[] dynamicObjects = ServiceHelperCache.getHrBaseServiceHelper(entityName).query(queryColumnStr, qFilters);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    public static DynamicObject selectById(Long id, String entityName) {
        if (Objects.isNull(id) || StringUtils.isEmpty(entityName)) {
            return null;
        }
        return ServiceHelperCache.getHrBaseServiceHelper(entityName).queryOne(id);
    }

    public static List<DynamicObject> selectByIdList(List<Long> idList, String entityName) {
        if (CollectionUtils.isEmpty(idList) || StringUtils.isEmpty(entityName)) {
            return Collections.emptyList();
        }
        // The id list is converted to a Long array so the helper loads the rows by primary key.
        DynamicObject[] dynamicObjects = ServiceHelperCache.getHrBaseServiceHelper(entityName).loadDynamicObjectArray(idList.toArray(new Long[idList.size()]));
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }
    
    public static Object[] update(DynamicObject[] objects, String entityName) {
        if (ArrayUtils.isEmpty(objects) || StringUtils.isEmpty(entityName)) {
            return ArrayUtils.EMPTY_OBJECT_ARRAY;
        }
        return ServiceHelperCache.getHrBaseServiceHelper(entityName).update(objects);
    }

    public static Object update(DynamicObject object, String entityName) {
        if (Objects.isNull(object) || StringUtils.isEmpty(entityName)) {
            return null;
        }
        // The object is wrapped in a one-element array because the task helper's updateTasks takes
        // an array.
        DynamicObject[] objects = {object};
        return IntvAppfileTaskHelper.getInstance().updateTasks(objects);
    }

}
