package kd.tsc.tsirm.business.domain.talentpool.modal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 后台预留逻辑
 *
 */
public interface ReserveService {

    /**
     * 保存人才库储备记录
     * @param resumes  简历实体
     * @param poolDys  人才库列表
     */
    void reserveTalentPool(Map<String, DynamicObjectCollection> resumes, DynamicObject[] poolDys);
}
