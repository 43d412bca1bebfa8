package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.stdrsm.handler.config.DuplicateConfig;

/**
 * 查重相关的变更字段：比较查重规则（精准重复与疑似重复）中配置的主表字段
 */
public class DuplicateFieldService extends OperateRecordFieldService {

    /**
     * 查重规则类型：0 精准重复，1 疑似重复
     */
    private static final String[] DUPLICATE_TYPES = {"0", "1"};

    @Override
    protected List<String> getFieldKeys(DynamicObject dy) {
        String entryNumber = dy.getDataEntityType().getName();
        Set<String> fieldKeys = new LinkedHashSet<>(16);
        for (String type : DUPLICATE_TYPES) {
            for (DynamicObject config : DuplicateConfig.getConfig(entryNumber, type, null)) {
                fieldKeys.addAll(DuplicateConfig.getCheckParam(config).getOrDefault(entryNumber, Collections.emptyList()));
            }
        }
        return new ArrayList<>(fieldKeys);
    }
}
