package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 标准简历变更字段服务
 */
public interface FieldService {

    /**
     * 比较变更后的标准简历与已保存的标准简历，取出有变化的字段
     *
     * @param dy       变更后的标准简历
     * @param stdRsmId 标准简历ID
     * @return 变更字段列表，每项含 fieldKey、fieldName、originalValue、newValue
     */
    Object getChangeFieldValues(DynamicObject dy, Long stdRsmId);
}
