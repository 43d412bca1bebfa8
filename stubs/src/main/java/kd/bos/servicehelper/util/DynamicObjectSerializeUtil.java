/*
 * Stand-in for kd.bos.servicehelper.util.DynamicObjectSerializeUtil of Kingdee Cosmic platform: rows to a
 * JSON string and back, values keeping their Java types: a row is {"@entity": name, "@values": {...}},
 * entry rows {"@rows": [...]}, a long {"@long": "n"}, a decimal {"@decimal": "n"}, a date {"@date": ms},
 * a multi-language text {"@locale": {...}} ({"@ormlocale": {...}} for an OrmLocaleValue).
 */
package kd.bos.servicehelper.util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.stubs.store.DataStore;

public class DynamicObjectSerializeUtil {

    public static String serialize(Object[] rows, DynamicObjectType type) {
        JSONArray array = new JSONArray();
        for (Object row : rows) {
            array.add(encode(row));
        }
        return array.toJSONString();
    }

    /** The rows of the string, as rows of the type. */
    public static Object[] deserialize(String json, DynamicObjectType type) {
        JSONArray array = (JSONArray) JSON.parse(json, Feature.OrderedField);
        Object[] rows = new Object[array.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = toRow(array.getJSONObject(i), type);
        }
        return rows;
    }

    private static Object encode(Object v) {
        JSONObject tagged = new JSONObject(true);
        if (v instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) v;
            JSONObject values = new JSONObject(true);
            row.getValues().forEach((k, x) -> values.put(k, encode(x)));
            tagged.put("@entity", row.getDynamicObjectType().getName());
            tagged.put("@values", values);
        } else if (v instanceof DynamicObjectCollection) {
            JSONArray rows = new JSONArray();
            ((DynamicObjectCollection) v).forEach(r -> rows.add(encode(r)));
            tagged.put("@rows", rows);
        } else if (v instanceof Long) {
            tagged.put("@long", v.toString());
        } else if (v instanceof BigDecimal) {
            tagged.put("@decimal", ((BigDecimal) v).toPlainString());
        } else if (v instanceof Date) {
            tagged.put("@date", ((Date) v).getTime());
        } else if (v instanceof LocaleString) {
            tagged.put(v instanceof OrmLocaleValue ? "@ormlocale" : "@locale", new JSONObject((Map) v));
        } else {
            return v;
        }
        return tagged;
    }

    private static DynamicObject toRow(JSONObject json, DynamicObjectType type) {
        DynamicObject row = new DynamicObject(type);
        JSONObject values = json.getJSONObject("@values");
        for (String key : values.keySet()) {
            Object v = values.get(key);
            if (v instanceof JSONObject && ((JSONObject) v).containsKey("@rows")) {
                DynamicObjectCollection rows = row.getDynamicObjectCollection(key);
                for (Object r : ((JSONObject) v).getJSONArray("@rows")) {
                    rows.add(toRow((JSONObject) r, rows.getDynamicObjectType()));
                }
            } else {
                row.set(key, decode(v));
            }
        }
        row.getDataEntityState().setFromDatabase(DynamicObject.toLong(row.getPkValue()) != 0L);
        return row;
    }

    private static Object decode(Object v) {
        if (!(v instanceof JSONObject)) {
            return v;
        }
        JSONObject tagged = (JSONObject) v;
        if (tagged.containsKey("@entity")) {
            return toRow(tagged, DataStore.get().type(tagged.getString("@entity")));
        }
        if (tagged.containsKey("@long")) {
            return Long.valueOf(tagged.getString("@long"));
        }
        if (tagged.containsKey("@decimal")) {
            return new BigDecimal(tagged.getString("@decimal"));
        }
        if (tagged.containsKey("@date")) {
            return new Date(tagged.getLongValue("@date"));
        }
        LocaleString text = tagged.containsKey("@ormlocale") ? new OrmLocaleValue() : new LocaleString();
        JSONObject items = tagged.getJSONObject(tagged.containsKey("@ormlocale") ? "@ormlocale" : "@locale");
        items.forEach((k, x) -> text.put(k, x == null ? null : x.toString()));
        return text;
    }
}
