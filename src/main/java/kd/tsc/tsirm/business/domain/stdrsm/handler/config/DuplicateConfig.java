/*
 * Loads the duplicate-check rule records of entity tsirm_chedupruler for a business type and type,
 * ordered by their index field. It also turns one rule's entry rows into a map from block mark to
 * the field marks to compare. getConfig picks the rules, and getCheckParam is applied to a chosen
 * rule.
 */
package kd.tsc.tsirm.business.domain.stdrsm.handler.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 标准简历精准重复查重-配置
 *
 */
public class DuplicateConfig {

    private DuplicateConfig() {
    }

    /**
     * The duplicateType condition is added only when it is non-empty, so null or an empty string
     * loads rules of every duplicate type.
     */
    public static DynamicObject[] getConfig(String bizType, String type, String duplicateType) {

        QFilter filter = new QFilter("type", QCP.equals, type);
        filter.and("biztype", QCP.equals, bizType);
        if (HRStringUtils.isNotEmpty(duplicateType)) {
            filter.and("duplicatetype", QCP.equals, duplicateType);
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_chedupruler");
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});

        // Sorts the loaded array in place, ascending by index.
        Arrays.sort(dys, INDEX_TOP_COMPARATOR);

        return dys;
    }

    /**
     * 查重配置-精准查找所用字段
     */
    public static Map<String, List<String>> getCheckParam(DynamicObject config) {

        DynamicObjectCollection collection = config.getDynamicObjectCollection("entryentity");
        Map<String, List<String>> checkParams = Maps.newHashMapWithExpectedSize(16);
        if (collection.isEmpty()) {
            return checkParams;
        }

        for (DynamicObject entry : collection) {
            buildQueryParams(entry, checkParams);
        }
        return checkParams;
    }

    /**
     * 构建精准查询所用到的字段
     */
    private static void buildQueryParams(DynamicObject dy, Map<String, List<String>> checkParams) {
        String entryNumber = dy.getString("blockmark");
        if (!(HRStringUtils.isNotEmpty(entryNumber))) {
            return;
        }

        // Rows are grouped by block mark: rows (A, x), (A, y), (B, z) give {A: [x, y], B: [z]}.
        // getOrDefault with put creates the list on a key's first row and reuses it after that;
        // rows without a block mark are dropped.
        List<String> checkFields = checkParams.getOrDefault(entryNumber, Lists.newArrayListWithCapacity(16));
        String attribute = dy.getString("fieldmark");
        checkFields.add(attribute);
        checkParams.put(entryNumber, checkFields);
    }

    private static final Comparator INDEX_TOP_COMPARATOR = Comparator.comparingInt(obj -> ((DynamicObject) obj).getInt("index"));
}
