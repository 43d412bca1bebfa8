/*
 * Stand-in for kd.tsc.tsrbd.business.domain.config.service.BizConfigParamHelper of tsrbd: reads the values of a
 * business configuration page (see BizConfigUtils). A multiple choice (JSON array) reads as Object[] of ids.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigUtils;

public class BizConfigParamHelper {

    /** All values of the page, key to value; empty when the page was never saved. */
    public Map<String, Object> get(String pageId) {
        Map<String, Object> values = new HashMap<>(16);
        DynamicObject config = new BizConfigUtils().queryBusinessData(pageId);
        String data = config == null ? null : config.getString("data");
        if (data == null || data.trim().isEmpty()) {
            return values;
        }
        JSONObject json = JSON.parseObject(data);
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            values.put(entry.getKey(), toValue(entry.getValue()));
        }
        return values;
    }

    /** One value of the page, or null. */
    public Object get(String pageId, String key) {
        return get(pageId).get(key);
    }

    private static Object toValue(Object value) {
        if (!(value instanceof List)) {
            return value;
        }
        List<?> list = (List<?>) value;
        Object[] ids = new Object[list.size()];
        for (int i = 0; i < ids.length; i++) {
            Object item = list.get(i);
            ids[i] = item == null ? null : DynamicObject.toLong(item);
        }
        return ids;
    }
}
