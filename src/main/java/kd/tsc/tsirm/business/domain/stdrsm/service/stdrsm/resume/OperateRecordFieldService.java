package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;

/**
 * 简历更新操作记录的变更字段：比较关键字段在更新前后的值
 */
public class OperateRecordFieldService implements FieldService {

    /**
     * 变更后需要生成简历更新操作记录的关键字段
     */
    private static final List<String> KEY_FIELDS = ImmutableList.of("fullname", "phone", "email",
            "highesteducation", "birthday", "partwt", "certificatenumber");

    @Override
    public List<Map<String, Object>> getChangeFieldValues(DynamicObject dy, Long stdRsmId) {
        DynamicObject oldDy = StdRsmServiceHelper.getStdRsmByMid(dy.getDataEntityType().getName(), stdRsmId);
        List<Map<String, Object>> changeList = Lists.newArrayListWithExpectedSize(16);
        for (String fieldKey : getFieldKeys(dy)) {
            if (!dy.containsProperty(fieldKey)) {
                continue;
            }
            Object newValue = dy.get(fieldKey);
            Object originalValue = oldDy == null ? null : oldDy.get(fieldKey);
            if (isSameValue(newValue, originalValue)) {
                continue;
            }
            Map<String, Object> changeMap = Maps.newHashMapWithExpectedSize(4);
            changeMap.put("fieldKey", fieldKey);
            changeMap.put("fieldName", getFieldName(dy, fieldKey));
            changeMap.put("originalValue", getDisplayValue(originalValue));
            changeMap.put("newValue", getDisplayValue(newValue));
            changeList.add(changeMap);
        }
        return changeList;
    }

    /**
     * 需要比较的字段
     *
     * @param dy 变更后的标准简历
     * @return 字段标识
     */
    protected List<String> getFieldKeys(DynamicObject dy) {
        return KEY_FIELDS;
    }

    private static boolean isSameValue(Object newValue, Object originalValue) {
        Object newCompare = getCompareValue(newValue);
        Object originalCompare = getCompareValue(originalValue);
        if (newCompare instanceof BigDecimal && originalCompare instanceof BigDecimal) {
            return ((BigDecimal) newCompare).compareTo((BigDecimal) originalCompare) == 0;
        }
        return Objects.equals(newCompare, originalCompare);
    }

    /**
     * 基础资料按ID比较，日期按时间比较，空字符串视同为空
     */
    private static Object getCompareValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof CharSequence && value.toString().trim().isEmpty()) {
            return null;
        }
        return value;
    }

    private static String getFieldName(DynamicObject dy, String fieldKey) {
        IDataEntityProperty property = dy.getDataEntityType().getProperties().get(fieldKey);
        if (property == null || property.getDisplayName() == null) {
            return fieldKey;
        }
        return property.getDisplayName().getLocaleValue();
    }

    private static String getDisplayValue(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            String name = ((DynamicObject) value).getString("name");
            return name == null ? "" : name;
        }
        if (value instanceof Date) {
            return HRDateTimeUtils.format((Date) value);
        }
        return String.valueOf(value);
    }
}
