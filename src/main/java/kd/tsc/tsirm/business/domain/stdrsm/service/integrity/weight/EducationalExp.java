/*
 * Scores the education experience entry of a resume by passing its rows and the first config to
 * the shared entry-required calculation.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.integrity.weight;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.AbstractResumeWeight;

/**
 * 教育经历模板简历的数据完整度 对外提供的实现类
 */
public class EducationalExp extends AbstractResumeWeight {

    @Override
    public int integrityResume(DynamicObjectCollection collection, List<DynamicObject> configList) {
        // Only the first config is used, and an empty list throws IndexOutOfBoundsException.
        return calculateIntegrityEntryRequired(collection, configList.get(0));
    }
}
