/*
 * Part of the in-memory store's stand-ins: loads a data file into the store. The file is JSON: entity
 * number to an array of rows. In a row, an entry is an array of rows, a multi-select reference an
 * array of ids, a reference the referenced row's id, a multi-language text {"zh_CN": "..."}, and a
 * date "yyyy-MM-dd[ HH:mm[:ss]]" or, for data that must stay due whatever the day, "today[+-n][ HH:mm[:ss]]"
 * (n days from the day the file is loaded), and {"int": n} the value n of an integer field (other whole
 * numbers load as long). The key "@alias" maps entity numbers that share another's table
 * (or another entity's entry rows: "tsirm_argintv.tsirm_intvroundentry.tsirm_intvgroupentry").
 * Entry rows without an id or a seq get them, as saving would give them.
 * A whole number field is a reference when a row has that id and the field is not named "...id"
 * (but "fbasedataid" is).
 */
package kd.stubs.store;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class DataFile {

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}([ T]\\d{2}:\\d{2}(:\\d{2})?)?");
    private static final Pattern LOCALE = Pattern.compile("[a-z]{2}_[A-Z]{2}");
    private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?( \\d{2}:\\d{2}(:\\d{2})?)?");

    private DataFile() {
    }

    /** Loads the file into the store; returns the file parsed (its "@" keys, such as the host's "@context", are not rows). */
    public static JSONObject load(DataStore store, File file) throws IOException {
        return load(store, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public static JSONObject load(DataStore store, String json) {
        JSONObject root = JSON.parseObject(json, Feature.OrderedField);
        JSONObject alias = root.getJSONObject("@alias");
        if (alias != null) {
            alias.forEach((k, v) -> store.alias(k, String.valueOf(v)));
        }
        List<DynamicObject> loaded = new ArrayList<>();
        for (Map.Entry<String, Object> e : root.entrySet()) {
            if (e.getKey().startsWith("@")) {
                continue;
            }
            DynamicObjectType type = store.type(e.getKey());
            for (Object o : (JSONArray) e.getValue()) {
                DynamicObject row = toRow((JSONObject) o, type, store);
                store.put(e.getKey(), row);
                loaded.add(row);
            }
        }
        for (DynamicObject row : loaded) {
            markReferences(row, store);
        }
        return root;
    }

    private static DynamicObject toRow(JSONObject json, DynamicObjectType type, DataStore store) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (v instanceof JSONArray) {
                DynamicObjectType itemType = type.getEntryType(key);
                DynamicObjectCollection rows = new DynamicObjectCollection(itemType, row);
                for (Object item : (JSONArray) v) {
                    JSONObject r = item instanceof JSONObject ? (JSONObject) item : new JSONObject();
                    if (!(item instanceof JSONObject)) {
                        r.put("fbasedataid", item);
                    }
                    if (!r.containsKey("id")) {
                        r.put("id", store.nextId());
                    }
                    if (!r.containsKey("seq")) {
                        r.put("seq", rows.size() + 1);
                    }
                    rows.add(toRow(r, itemType, store));
                }
                type.registerProperty(key, rows);
                row.getValues().put(key, rows);
            } else {
                Object value = value(v, type, key, store);
                type.registerProperty(key, value);
                row.getValues().put(key, value);
            }
        }
        store.reserveId(DynamicObject.toLong(row.getPkValue()));
        row.getDataEntityState().setFromDatabase(true);
        return row;
    }

    private static Object value(Object v, DynamicObjectType type, String key, DataStore store) {
        if (v instanceof Integer || v instanceof Long || v instanceof java.math.BigInteger) {
            return ((Number) v).longValue();
        }
        if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && DATE.matcher((String) v).matches()) {
            return DynamicObject.toDate(v);
        }
        java.util.regex.Matcher today = v instanceof String ? TODAY.matcher((String) v) : null;
        if (today != null && today.matches()) {
            java.time.LocalDate day = java.time.LocalDate.now().plusDays(today.group(1) == null ? 0 : Long.parseLong(today.group(1)));
            return DynamicObject.toDate(day + (today.group(2) == null ? "" : today.group(2)));
        }
        if (v instanceof JSONObject) {
            JSONObject obj = (JSONObject) v;
            if (obj.size() == 1 && obj.get("int") instanceof Integer) {
                return obj.getInteger("int");
            }
            if (!obj.isEmpty() && obj.keySet().stream().allMatch(k -> LOCALE.matcher(k).matches())) {
                OrmLocaleValue text = new OrmLocaleValue();
                obj.forEach((k, x) -> text.put(k, x == null ? null : x.toString()));
                return text;
            }
            return toRow(obj, type.getEntryType(key), store);
        }
        return v;
    }

    private static void markReferences(DynamicObject row, DataStore store) {
        DynamicObjectType type = row.getDynamicObjectType();
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    markReferences(r, store);
                }
            } else if (store.isReference(key, v)) {
                type.registerReference(key);
            }
        }
    }
}
