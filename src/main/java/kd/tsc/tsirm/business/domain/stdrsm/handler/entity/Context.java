package kd.tsc.tsirm.business.domain.stdrsm.handler.entity;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 上下文
 *
 */
public interface Context extends Serializable {

    /**
     * 获取主数据实体
     *
     * @return DynamicObject
     */
    DynamicObject getResumeMainDy();

    /**
     * 获取重复标准简历集合
     * @return Set
     */
    Set<Long> getDuplicateRsm();

    /**
     * 获取entryMap
     * @return Map<String, DynamicObjectCollection>
     */
    Map<String, DynamicObjectCollection> getRsmEntryMap();

    /**
     * 获取对象集合
     *
     * @param entryNumber entryNumber
     * @return DynamicObjectCollection
     */
    DynamicObjectCollection getDynamicObjectMap(String entryNumber);

    /**
     * 获取相似简历集合
     * @return Set
     */
    Set<Long> getSimilarIds();
}
