/*
 * Declares a single operation that takes filter values by key and returns one DynamicObject for
 * labor relation status.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.laborrel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface LaborRelStatusService {

    /**
     * 处理劳动关系状态
     */
    DynamicObject laborRelStatusHandle(Map<String, Object> qFilterMap);
}
