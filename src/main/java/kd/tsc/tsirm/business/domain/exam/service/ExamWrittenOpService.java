/*
 * Helpers for the soft deletion of written exam records in tsirm_examwritten: one loads records
 * and sets their isdeleted flag, and the other reads that flag back for a set of ids.
 */
package kd.tsc.tsirm.business.domain.exam.service;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 笔试操作服务
 */
public class ExamWrittenOpService {

    /**
     * Sets the flag only on the loaded objects and does not save them, so the caller must persist
     * the returned array for the deletion to take effect. A null list fails at toArray.
     */
    public static DynamicObject[] changeToDelete(List<Long> examWrittenDynIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_examwritten");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(examWrittenDynIds.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("isdeleted", Boolean.TRUE);
        }
        return dynamicObjects;
    }

    /**
     * 判断记录是否被打上删除标识
     */
    public static Map<Long,Boolean> verifyIsDeleteData(List<Long> examWrittenDynIds){
        if(examWrittenDynIds == null || examWrittenDynIds.isEmpty()){
            return Collections.emptyMap();
        }
        Map<Long,Boolean> pkIdsAndIsDelete = Maps.newHashMapWithExpectedSize(examWrittenDynIds.size());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_examwritten");
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id,isdeleted", new QFilter(
                "id", "in", examWrittenDynIds).toArray());
        // Ids with no matching row are left out of the result, so a missing key means the record
        // was not found, not that it is undeleted.
        for(DynamicObject dynamicObject : dynamicObjects){
            Long id = dynamicObject.getLong("id");
            Boolean isDelete = dynamicObject.getBoolean("isdeleted");
            pkIdsAndIsDelete.put(id,isDelete);
        }
        return pkIdsAndIsDelete;
    }
}
