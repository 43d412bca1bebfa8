/*
 * Shared scoring rules for ResumeWeight implementations. Each config row gives a comma-separated
 * field list in properties and a weight. A data row earns that weight when all, or in the any
 * variant at least one, of those fields are non-empty by ResumeDyUtil.isEmpty.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.integrity;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;

/**
 * @Description : 抽象简历权重值计算类
 */

public abstract class AbstractResumeWeight implements ResumeWeight {

    protected String PROPERTIES = "properties";
    /**
     * 当前分段的权重值
     */
    protected String WEIGHT = "weight";

    protected String MODULAR = "modular";

    /**
     * 计算单分录实体的权重，分录中只要有一行的所有字段均已填写，便得到此配置项的权重
     *
     * @param collection 标准简历实体对应数据
     * @param config     简历配置
     * @return 简历权重
     */
    protected int calculateIntegrityEntryRequired(DynamicObjectCollection collection, DynamicObject config) {
        int weight = 0;
        for (DynamicObject dy : collection) {
            // Rows are scanned until one earns a nonzero weight; an empty collection or a zero
            // config weight yields 0. For example, rows scoring 0 then 15 give 15, and any third
            // row is not checked.
            weight = calculateIntegrityAllRequired(dy, config);
            if (weight > 0) {
                break;
            }
        }
        return weight;
    }

    /**
     * 如果当前数据行中全部字段都有数据，则得到此配置项的权重
     *
     * @param dy       dy
     * @param configDy configDy
     * @return weight
     */
    protected int calculateIntegrityAllRequired(DynamicObject dy, DynamicObject configDy) {
        String[] fieldArray = getFields(configDy);
        // One empty field is enough to return 0; for example, properties "a,b" with b empty scores
        // 0.
        Optional<String> optional = Arrays.stream(fieldArray).filter(field -> ResumeDyUtil.isEmpty(dy.get(field))).findFirst();
        if (optional.isPresent()) {
            return 0;
        }
        return configDy.getInt(WEIGHT);
    }

    /**
     * 如果字段中有任意一个字段存在数据，则得到此配置项的权重
     *
     * @param dy       dy
     * @param configDy configDy
     * @return 此配置项的权重
     */
    protected int calculateIntegrityAnyProperties(DynamicObject dy, DynamicObject configDy) {
        String[] fieldArray = getFields(configDy);
        // One filled field is enough; for example, properties "a,b" with only b filled earns the
        // full weight.
        Optional<String> optional = Arrays.stream(fieldArray).filter(field -> !ResumeDyUtil.isEmpty(dy.get(field))).findFirst();
        if (optional.isPresent()) {
            return configDy.getInt(WEIGHT);
        }
        return 0;
    }

    protected String[] getFields(DynamicObject config) {
        String properties = config.getString(PROPERTIES);
        Objects.requireNonNull(properties, "properties is not null");
        // The split keeps spaces, so "a, b" names a field " b"; a missing properties value throws
        // NullPointerException with the given message.
        return properties.split(",");
    }
}
