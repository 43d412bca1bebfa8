package kd.tsc.tsirm.business.domain.stdrsm.service.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @Description : 标准简历的操作行为
 */

public interface HisModelService {

    /**
     * 批量保存历史数据
     * @param collection 标准简历的历史数据
     * @param mainBoId 此标准简历的bo_id
     * @param event 事件
     */
    void batchSaveHistory(DynamicObjectCollection collection, Long mainBoId, DynamicObject event);

    /**
     * 批量编辑历史数据
     * @param collection 标准简历的历史数据
     * @param mainBoId 此标准简历的bo_id
     * @param event 事件
     */
    void batchEditHistory(DynamicObjectCollection collection, Long mainBoId, DynamicObject event);

}
