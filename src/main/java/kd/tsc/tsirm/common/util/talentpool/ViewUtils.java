package kd.tsc.tsirm.common.util.talentpool;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.form.IPageCache;

/**
 * 页面工具
 */
public class ViewUtils {

    /**
     * 页面缓存中记录数据已改变字段的键，值为以逗号分隔的字段标识
     */
    private static final String DATA_CHANGED_FIELDS = "dataChangedFields";

    private ViewUtils() {
    }

    /**
     * 在页面缓存中记下数据已改变的字段
     *
     * @param pageCache 页面缓存
     * @param fieldKey  字段标识
     */
    public static void setDataChangedFieldInPageCache(IPageCache pageCache, String fieldKey) {
        Set<String> fields = new LinkedHashSet<>();
        String cached = pageCache.get(DATA_CHANGED_FIELDS);
        if (cached != null && !cached.isEmpty()) {
            for (String field : cached.split(",")) {
                fields.add(field);
            }
        }
        fields.add(fieldKey);
        pageCache.put(DATA_CHANGED_FIELDS, String.join(",", fields));
    }
}
