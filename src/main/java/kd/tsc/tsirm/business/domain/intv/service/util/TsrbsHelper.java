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

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class TsrbsHelper {
    @SuppressWarnings("all")
    private static final int ZERO = 0;
    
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
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(qFilters);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }
    
    public static List<DynamicObject> selectByFilter(String queryColumn, QFilter[] qFilters, String entityName) {
        return selectByFilter(Arrays.asList(queryColumn.split(",")), qFilters, entityName);
    }
    
    public static List<DynamicObject> selectByFilter(List<String> queryColumnList, QFilter[] qFilters,
        String entityName) {
        if (CollectionUtils.isEmpty(queryColumnList) || StringUtils.isEmpty(entityName)) {
            return Collections.emptyList();
        }
        String queryColumnStr = StringEscapeUtils.unescapeJava(StringUtils.join(queryColumnList, ","));
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(queryColumnStr, qFilters);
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
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.queryOne(id);
    }

    public static List<DynamicObject> selectByIdList(List<Long> idList, String entityName) {
        if (CollectionUtils.isEmpty(idList) || StringUtils.isEmpty(entityName)) {
            return Collections.emptyList();
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(idList.toArray(new Long[idList.size()]));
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
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.update(objects);
    }

    public static Object update(DynamicObject object, String entityName) {
        if (Objects.isNull(object) || StringUtils.isEmpty(entityName)) {
            return null;
        }
        DynamicObject[] objects = {object};
        return IntvAppfileTaskHelper.getInstance().updateTasks(objects);
    }

}
