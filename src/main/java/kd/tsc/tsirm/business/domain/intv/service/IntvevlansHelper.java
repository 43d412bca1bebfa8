/*
 * Reads, counts, deletes and builds answer records of the "tsirm_intvevlans" entity through one
 * shared HRBaseServiceHelper. bacthSaveIntvevlans replaces an evaluation's answers: it first
 * deletes the stored rows for that evaluation id, then builds one unsaved object per answer map,
 * filling fields through setValue. Saving the returned array is left to the caller. findIntevVlans
 * reads the answers of one evaluation within one questionnaire.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IntvevlansHelper {
    private IntvevlansHelper() {
    }

    /**
     * Eagerly created singleton, so every caller shares the same instance.
     */
    private static IntvevlansHelper intvevlansHelper = new IntvevlansHelper();

    public static IntvevlansHelper getInstance() {
        return intvevlansHelper;
    }

    /**
     * Static helper bound to "tsirm_intvevlans" and shared by all methods, including the static
     * findIntevVlans.
     */
    private static HRBaseServiceHelper intvevlansServiceHelper = new HRBaseServiceHelper("tsirm_intvevlans");

    public HRBaseServiceHelper getIntvevlansServiceHelper() {
        return intvevlansServiceHelper;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return intvevlansServiceHelper.query(selectProperties, qFilters);
    }

    public int count(QFilter[] qFilters) {
        return intvevlansServiceHelper.count("tsirm_intvevlans", qFilters);
    }

    public int delete(QFilter[] qFilters) {
        return intvevlansServiceHelper.deleteByFilter(qFilters);
    }

    /**
     * 删除已有的面试评价答案，并批量生成新的面试评价答案对象（不保存）
     * @param intvDynamicObject 面试评价
     * @param status            状态
     * @param evlResList  评价内容
     */
    public DynamicObject[] bacthSaveIntvevlans(DynamicObject intvDynamicObject, String status,
                                               List<LinkedTreeMap<String, String>> evlResList) {
        // 根据面试评价信息 查询是否存在面试评价反馈信息
        QFilter qFilter = new QFilter("intvevl", "=", intvDynamicObject.getLong("id"));
        // Counting first means the delete runs only when at least one answer row exists for this
        // evaluation.
        int queryIntvevlans = count(qFilter.toArray());
        if (queryIntvevlans > 0) {
            // The delete takes effect here, separately from any later save of the returned
            // objects.
            delete(qFilter.toArray());
        }
        // Ids are generated in one batch, one per entry; an empty list yields an empty array, so
        // the evaluation ends up with no answers.
        long[] longIDs = ID.genLongIds(evlResList.size());
        DynamicObject[] dynamicObjects = new DynamicObject[evlResList.size()];
        for (int i = 0; i < evlResList.size(); i++) {
            DynamicObject intvRslt = intvevlansServiceHelper.generateEmptyDynamicObject();
            // Index i pairs each generated id with entry i of the list.
            intvRslt.set("id", longIDs[i]);
            setValue(intvRslt, intvDynamicObject, evlResList.get(i));
            intvRslt.set("status", status);
            dynamicObjects[i] = intvRslt;
        }
        return dynamicObjects;
    }

    /**
     * 设置值
     */
    public void setValue(DynamicObject intvevlansdynamicObject, DynamicObject intvevldynamicObject,
                         LinkedTreeMap<String, String> linkedTreeMap) {
        intvevlansdynamicObject.set("subanswer", linkedTreeMap.get("subAnswer"));
        intvevlansdynamicObject.set("comment", linkedTreeMap.get("comment"));
        // The questionnaire id is read from the evaluation object under "intvevlqunrID", not from
        // the answer map.
        intvevlansdynamicObject.set("intvevlqunr", intvevldynamicObject.getLong("intvevlqunrID"));
        intvevlansdynamicObject.set("intvevl", intvevldynamicObject.getLong("id"));
        // Long.valueOf throws NumberFormatException when the key is absent (null) or not numeric,
        // for example "abc"; this applies to inspectQuid as well.
        intvevlansdynamicObject.set("inspectdim", Long.valueOf(linkedTreeMap.get("inspectDimid")));
        intvevlansdynamicObject.set("inspectqu", Long.valueOf(linkedTreeMap.get("inspectQuid")));
        // Stored as the raw string from the map, with no conversion to a number.
        intvevlansdynamicObject.set("suboption", linkedTreeMap.get("suboptionId"));
    }


    /**
     * 面试评价问卷与评价内容关联
     * @param intvEvlId  面试评价Id
     * @param evlFormId  面试问卷Id
     */
    public static DynamicObject[] findIntevVlans(String intvEvlId, String evlFormId) {
        // Both ids arrive as strings; a non-numeric value throws NumberFormatException before any
        // query runs.
        QFilter qFilter = new QFilter("intvevlqunr", "=", Long.valueOf(evlFormId));
        qFilter.and("intvevl", "=", Long.valueOf(intvEvlId));
        // The result holds only these five answer fields.
        return intvevlansHelper.query(String.join(",",
                "subanswer",
                "comment",
                "inspectdim",
                "inspectqu",
                "suboption"), new QFilter[]{qFilter});
    }
}
