/*
 * Fixes the entity names for BaseHelper calls: "tsirm_emprel" for creating and inserting
 * labor-relation status rows, and "tsirm_stdrsm" for loading and updating standard resume rows by
 * id or by employee.
 */
package kd.tsc.tsirm.business.domain.laborrelstatus;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description
 * 劳动关系状态
 */
public class LaborRelStatusHelper {

    public static DynamicObject generateLaborRelStatus() {
        return BaseHelper.createDynamicObject("tsirm_emprel");
    }

    public static void insertLaborRelStatus(DynamicObject laborRelStatus) {
        BaseHelper.insert(laborRelStatus, "tsirm_emprel");
    }

    public static DynamicObject selectStdRsmById(Long stdRsmId) {
        return BaseHelper.selectById(stdRsmId, "tsirm_stdrsm");
    }

    public static void updateStdRsm(DynamicObject stdRsm) {
        BaseHelper.update(stdRsm, "tsirm_stdrsm");
    }

    public static DynamicObject selectStdRsmByEmpId(Long employeeId) {
        // Only the current version of the employee's record matches; if several match, the first
        // row returned is used, and if none match the method returns null.
        QFilter qFilter = new QFilter("empid", "=", employeeId)
                .and("iscurrentversion", "=", Boolean.TRUE);
        List<DynamicObject> stdRsmList = BaseHelper.selectByFilter(qFilter.toArray(), "tsirm_stdrsm");
        if (CollectionUtils.isEmpty(stdRsmList)) {
            return null;
        }
        return stdRsmList.get(0);
    }

}
