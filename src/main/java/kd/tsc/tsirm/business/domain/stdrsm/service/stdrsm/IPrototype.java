package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Adds only clone to the empty ResumeDao type it extends.
 */
public interface IPrototype extends ResumeDao {

    /**
     * 克隆方法，可实现单次存储，多次克隆
     *
     * @param entity 待克隆数据
     * @param target 克隆数据
     * @return {@link DynamicObject}
     */
    DynamicObject clone(DynamicObject entity, DynamicObject target);

}
