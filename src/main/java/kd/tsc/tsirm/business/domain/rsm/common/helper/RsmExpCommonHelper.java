/*
 * Loads the experience rows of one resume through whichever entity helper the caller passes,
 * leaving out ids the caller already holds.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RsmExpCommonHelper {

    private RsmExpCommonHelper() {
        // Throwing here stops instantiation even through reflection.
        throw new IllegalStateException("Utility class");
    }


    /**
     * 查询出指定简历的经历，除开exclude_ids中的经历
     *
     * @param rsmId          简历id
     * @param excludeIds     不查询的经历id集合
     * @param hrBaseServiceHelper   HRBaseServiceHelper
     * @return 经历数据列表对象
     */
    public static List<DynamicObject> findRsmExpDyList(Long rsmId, Object[] excludeIds, HRBaseServiceHelper hrBaseServiceHelper) {
        //拼装查询
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(2);
        // Always filters by resume id. For example, rsmId 7 with excludeIds [3, 4] loads rows with
        // rsm = 7 and id not in (3, 4), and a null or empty excludeIds loads all rows of resume 7.
        qFilters.add(new QFilter("rsm", "=", rsmId));
        if (excludeIds != null && excludeIds.length > 0) {
            qFilters.add(new QFilter("id", "not in", excludeIds));
        }
        DynamicObject[] expArr = hrBaseServiceHelper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
        return Lists.newArrayList(expArr);
    }



}
