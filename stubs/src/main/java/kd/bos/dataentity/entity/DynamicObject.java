/*
 * Stand-in for kd.bos.dataentity.entity.DynamicObject of Kingdee Cosmic platform: a schemaless row.
 * A property exists once it is set or loaded; an unset one reads as the platform's default (0, false,
 * BigDecimal.ZERO; null for texts, dates and references) and an entry is there, empty, on first access.
 * A reference holds the referenced row or its id; navigation ("position.name", "position.id",
 * "position_id") resolves an id through the in-memory store. Property names are case-insensitive.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.stubs.store.DataStore;

public class DynamicObject extends DataEntityBase implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private transient DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private transient DataEntityState state = new DataEntityState(this);
    private String typeName;
    private transient java.util.Set<String> idsSetByCode = new java.util.HashSet<>();

    public DynamicObject() {
        this(new DynamicObjectType());
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType() : type;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public DataEntityState getDataEntityState() {
        return state;
    }

    @Override
    public Object getPkValue() {
        Object v = values.get("id");
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number && !(v instanceof Long)) {
            return ((Number) v).longValue();
        }
        return v == null ? Long.valueOf(0L) : v;
    }

    /** The values set on this row, keyed by property name (no navigation). */
    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().containsKey(name);
    }

    public Object get(IDataEntityProperty prop) {
        return get(prop.getName());
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public Object get(String name) {
        name = key(name);
        if (values.containsKey(name)) {
            Object v = values.get(name);
            if (v instanceof Number && type.isReference(name) && !idsSetByCode.contains(name)) {
                DynamicObject ref = resolve(v, name);
                if (ref != null) {
                    values.put(name, ref);
                    return ref;
                }
            }
            return v;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String tail = name.substring(dot + 1);
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                head = rows.isEmpty() ? null : rows.get(0);
            }
            if (head instanceof Number) {
                if ("id".equalsIgnoreCase(tail)) {
                    return ((Number) head).longValue();
                }
                head = resolve(head, name.substring(0, dot));
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(tail) : null;
        }
        if (name.endsWith("_id") && name.length() > 3) {
            String base = name.substring(0, name.length() - 3);
            if (values.containsKey(base)) {
                Object v = values.get(base);
                return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
        } else if (values.containsKey(name + "_id")) {
            Object ref = resolve(values.get(name + "_id"), name);
            if (ref != null) {
                return ref;
            }
        }
        if ("id".equalsIgnoreCase(name)) {
            return 0L;
        }
        return null;
    }

    private static DynamicObject resolve(Object id, String field) {
        if (!(id instanceof Number) || ((Number) id).longValue() == 0L) {
            return null;
        }
        return DataStore.get().findById(((Number) id).longValue(), field);
    }

    /** The key a property is kept under: property names are case-insensitive, as on the platform. */
    private String key(String name) {
        if (name == null || values.containsKey(name)) {
            return name;
        }
        for (String k : values.keySet()) {
            if (k.equalsIgnoreCase(name)) {
                return k;
            }
        }
        return name;
    }

    public void set(String name, Object value) {
        name = key(name);
        type.registerProperty(name, value);
        values.put(name, value);
        if (value instanceof Number) {
            idsSetByCode.add(name);
        } else {
            idsSetByCode.remove(name);
        }
        state.markChanged(name);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Date) {
            return new SimpleDateFormat(DATE_PATTERNS[0]).format((Date) v);
        }
        return v.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return new BigDecimal(((String) v).trim());
        }
        return BigDecimal.ZERO;
    }

    public Date getDate(String name) {
        return toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        DynamicObject ref = resolve(v, name);
        if (ref != null && values.containsKey(name)) {
            values.put(name, ref);
            type.registerReference(name);
        }
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        if (v == null && name.indexOf('.') < 0) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntryType(name), this);
            type.registerProperty(name, rows);
            values.put(name, rows);
            return rows;
        }
        return new DynamicObjectCollection(type.getEntryType(name), this);
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return v == null ? new LocaleString() : new LocaleString(v.toString());
    }

    public static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return 0L;
        }
        return new BigDecimal(s).longValue();
    }

    /** true for Boolean.TRUE, a non-zero number, text "1" or "true"; false otherwise. */
    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        return false;
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof LocalDate) {
            return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim().replace('T', ' ');
        for (String pattern : DATE_PATTERNS) {
            if (s.length() == pattern.length()) {
                try {
                    return new SimpleDateFormat(pattern).parse(s);
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
        }
        return null;
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        typeName = type.getName();
        out.defaultWriteObject();
    }

    /** A deserialized row takes its entity's type back from the store. */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        type = DataStore.get().type(typeName == null ? "" : typeName);
        state = new DataEntityState(this);
        idsSetByCode = new java.util.HashSet<>();
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
