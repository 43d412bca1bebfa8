/*
 * Part of the in-memory store's stand-ins: the hand-over of raw SQL (DB, HRDBUtil, QFilter.sqlExpress)
 * to an in-memory H2 database. Table t_<entity> is entity <entity>; column FID is the id, F<NAME> field
 * name and F<NAME>ID reference name; booleans are '1'/'0'. The tables the statement names are filled
 * from the store's rows, the statement runs, and rows it changed, added or deleted are written back.
 * A table naming no entity's rows, t_<app>_<field>, is read as multi-select base data field <field>.
 */
package kd.stubs.store;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class SqlBridge {

    /** Reads a result set (the platform's ResultSetHandler). */
    public interface Reader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    private static final Pattern TABLE = Pattern.compile("\\bt_[a-z0-9_]+\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern COLUMN = Pattern.compile("\\bF[A-Z0-9_]+\\b", Pattern.CASE_INSENSITIVE);
    private static final AtomicInteger DB_SEQ = new AtomicInteger();
    /** SQL words that the column pattern also matches. */
    private static final Set<String> SQL_WORDS = new HashSet<>(java.util.Arrays.asList(
            "FROM", "FOR", "FULL", "FETCH", "FIRST", "FALSE", "FOREIGN", "FILTER"));

    private SqlBridge() {
    }

    /** The first column of a query's rows. */
    public static List<Object> queryColumn(String sql) {
        return query(sql, null, rs -> {
            List<Object> out = new ArrayList<>();
            while (rs.next()) {
                out.add(rs.getObject(1));
            }
            return out;
        });
    }

    public static <T> T query(String sql, Object[] params, Reader<T> reader) {
        return run(sql, params, reader);
    }

    /** Runs an insert, update or delete; returns the count of rows it touched. */
    public static int update(String sql, Object[] params) {
        Integer n = run(sql, params, null);
        return n == null ? 0 : n;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T run(String sql, Object[] params, Reader<T> reader) {
        DataStore store = DataStore.get();
        String url = "jdbc:h2:mem:kdsql" + DB_SEQ.incrementAndGet() + ";MODE=MSSQLServer";
        try (Connection c = DriverManager.getConnection(url)) {
            Map<String, Table> tables = new LinkedHashMap<>();
            Matcher m = TABLE.matcher(sql);
            Set<String> mentioned = new HashSet<>();
            Matcher cm = COLUMN.matcher(sql);
            while (cm.find()) {
                String col = cm.group().toUpperCase(Locale.ROOT);
                if (!SQL_WORDS.contains(col)) {
                    mentioned.add(col);
                }
            }
            while (m.find()) {
                String name = m.group().toLowerCase(Locale.ROOT);
                if (!tables.containsKey(name)) {
                    Table t = new Table(name, store);
                    t.create(c, mentioned);
                    tables.put(name, t);
                }
            }
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        ps.setObject(i + 1, jdbcValue(params[i]));
                    }
                }
                if (reader != null) {
                    try (ResultSet rs = ps.executeQuery()) {
                        return reader.read(rs);
                    }
                }
                int n = ps.executeUpdate();
                for (Table t : tables.values()) {
                    t.writeBack(c);
                }
                return (T) Integer.valueOf(n);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("SQL hand-over failed: " + sql + ": " + e.getMessage(), e);
        }
    }

    private static Object jdbcValue(Object v) {
        v = Paths.normalize(v);
        if (v instanceof Date && !(v instanceof Timestamp)) {
            return new Timestamp(((Date) v).getTime());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v;
    }

    /** One table of the statement: an entity's rows as columns. */
    private static final class Table {
        private final String name;
        private final String entity;
        private final boolean localized;
        private final DataStore store;
        private final Map<String, String> columnField = new LinkedHashMap<>();
        private final Map<String, String> columnType = new LinkedHashMap<>();
        private final Map<Long, Map<String, Object>> before = new HashMap<>();
        private boolean multiSelect;

        Table(String name, DataStore store) {
            this.name = name;
            this.store = store;
            this.localized = name.endsWith("_l");
            String e = name.substring(2);
            this.entity = localized ? e.substring(0, e.length() - 2) : e;
        }

        void create(Connection c, Set<String> mentioned) throws SQLException {
            List<DynamicObject> rows = store.select(entity);
            DynamicObjectType type = store.type(entity);
            List<Map<String, Object>> records = new ArrayList<>();
            columnField.put("FID", "id");
            columnType.put("FID", "BIGINT");
            if (localized) {
                columnField.put("FLOCALEID", null);
                columnType.put("FLOCALEID", "VARCHAR");
            }
            for (DynamicObject row : rows) {
                Map<String, Object> rec = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
                    Object v = e.getValue();
                    if (v instanceof DynamicObjectCollection || (localized && !(v instanceof ILocaleString) && !"id".equals(e.getKey()))) {
                        continue;
                    }
                    boolean ref = v instanceof DynamicObject || type.isReference(e.getKey());
                    String col = "F" + e.getKey().toUpperCase(Locale.ROOT) + (ref ? "ID" : "");
                    if (!columnType.containsKey(col)) {
                        columnField.put(col, e.getKey());
                        columnType.put(col, ref ? "BIGINT" : sqlType(v));
                    }
                    rec.put(col, ref ? DynamicObject.toLong(v instanceof Number ? v : ((DynamicObject) v).getPkValue()) : jdbcValue(v));
                }
                if (localized) {
                    rec.put("FLOCALEID", "zh_CN");
                }
                records.add(rec);
                before.put(DynamicObject.toLong(row.getPkValue()), rec);
            }
            if (rows.isEmpty() && !localized) {
                multiSelect = addMultiSelectRecords(records);
            }
            for (String col : mentioned) {
                if (!columnType.containsKey(col)) {
                    columnField.put(col, col.substring(1).toLowerCase(Locale.ROOT));
                    columnType.put(col, col.endsWith("TIME") || col.endsWith("DATE") ? "TIMESTAMP" : "VARCHAR");
                }
            }
            StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(name).append(" (");
            List<String> cols = new ArrayList<>(columnType.keySet());
            for (int i = 0; i < cols.size(); i++) {
                ddl.append(i > 0 ? ", " : "").append(cols.get(i)).append(' ').append(columnType.get(cols.get(i)));
            }
            try (Statement st = c.createStatement()) {
                st.execute(ddl.append(')').toString());
            }
            String insert = "INSERT INTO " + name + " (" + String.join(", ", cols) + ") VALUES ("
                    + String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")";
            try (PreparedStatement ps = c.prepareStatement(insert)) {
                for (Map<String, Object> rec : records) {
                    for (int i = 0; i < cols.size(); i++) {
                        ps.setObject(i + 1, rec.get(cols.get(i)));
                    }
                    ps.executeUpdate();
                }
            }
        }

        /**
         * A table t_<app>_<field> that names no entity's rows is the table of multi-select base data field
         * <field>: one record per selected item of the rows that have it (FID the owner's id, FBASEDATAID
         * the base data's id). It is read only.
         */
        private boolean addMultiSelectRecords(List<Map<String, Object>> records) {
            String field = entity.substring(entity.indexOf('_') + 1);
            for (String other : store.entities()) {
                for (DynamicObject owner : store.select(other)) {
                    Object items = owner.getValues().get(field);
                    if (!(items instanceof DynamicObjectCollection)) {
                        continue;
                    }
                    for (DynamicObject item : (DynamicObjectCollection) items) {
                        if (item.getValues().containsKey("fbasedataid")) {
                            Map<String, Object> rec = new LinkedHashMap<>();
                            rec.put("FID", DynamicObject.toLong(owner.getPkValue()));
                            rec.put("FBASEDATAID", DynamicObject.toLong(Paths.normalize(item.getValues().get("fbasedataid"))));
                            records.add(rec);
                        }
                    }
                }
            }
            if (!records.isEmpty()) {
                columnField.put("FBASEDATAID", "fbasedataid");
                columnType.put("FBASEDATAID", "BIGINT");
            }
            return !records.isEmpty();
        }

        private static String sqlType(Object v) {
            if (v instanceof Long || v instanceof Integer || v instanceof Short) {
                return "BIGINT";
            }
            if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) {
                return "DECIMAL(38, 10)";
            }
            if (v instanceof Date) {
                return "TIMESTAMP";
            }
            if (v instanceof Boolean) {
                return "CHAR(1)";
            }
            return "VARCHAR";
        }

        void writeBack(Connection c) throws SQLException {
            if (localized || multiSelect) {
                return;
            }
            Set<Long> seen = new LinkedHashSet<>();
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + name)) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    long id = rs.getLong("FID");
                    seen.add(id);
                    Map<String, Object> old = before.get(id);
                    DynamicObject row = old == null ? new DynamicObject(store.type(entity)) : store.stored(entity, id);
                    if (row == null) {
                        continue;
                    }
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String col = md.getColumnLabel(i).toUpperCase(Locale.ROOT);
                        Object v = rs.getObject(i);
                        Object was = old == null ? null : old.get(col);
                        if (old != null && java.util.Objects.equals(String.valueOf(was), String.valueOf(v))) {
                            continue;
                        }
                        String field = columnField.get(col);
                        if (field == null || (old == null && v == null)) {
                            continue;
                        }
                        Object value = fieldValue(row, field, v);
                        row.getDynamicObjectType().registerProperty(field, value);
                        row.getValues().put(field, value);
                    }
                    if (old == null) {
                        store.put(entity, row);
                    }
                }
            }
            for (Long id : before.keySet()) {
                if (!seen.contains(id)) {
                    store.delete(entity, id);
                }
            }
        }

        private static Object fieldValue(DynamicObject row, String field, Object v) {
            Object current = row.getValues().get(field);
            if (v instanceof Timestamp) {
                return new Date(((Timestamp) v).getTime());
            }
            if (current instanceof Boolean) {
                return DynamicObject.toBoolean(v);
            }
            if (v instanceof Integer || v instanceof Short) {
                return ((Number) v).longValue();
            }
            return v;
        }
    }
}
