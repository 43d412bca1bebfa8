package kd.tsc.tsirm.business.domain.stdrsm.service.integrity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @Description : 简历权重值计算
 */

public interface ResumeWeight {

    /**
     * 计算各个分段的权重值
     *
     * @param collection 标准简历实体对应数据
     * @param configList 简历配置
     * @return 简历权重
     */
    int integrityResume(DynamicObjectCollection collection, List<DynamicObject> configList);
}
