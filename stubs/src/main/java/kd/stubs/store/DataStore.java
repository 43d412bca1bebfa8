/*
 * The one in-memory data store behind every data API stand-in (BusinessDataServiceHelper,
 * QueryServiceHelper, SaveServiceHelper, DeleteServiceHelper, OperationServiceHelper, ORM,
 * HRBaseServiceHelper, DataSet, DB/HRDBUtil, EntityMetadataCache).
 * Rows are kept per entity number; ids the store gives are unique across all entities (preset rows
 * of a data file may share an id between entities: navigation then prefers the entity the field is
 * named after, "diploma" -> hbss_diploma, "talentpool" -> tsirm_talentpoolmgt). Rows go in and out as
 * copies: a reference is kept as the referenced row's id and resolved again on navigation (to an entry
 * row too: an entity may keep its rows in another entity's entry).
 * A baseline taken after loading lets the store report the rows a job added, changed and deleted.
 * While a transaction is open (kd.bos.db.tx.TXHandle) each write first journals the row as it was, so
 * that a rollback can put the rows back.
 */
package kd.stubs.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final DataStore INSTANCE = new DataStore();

    private final Map<String, MainEntityType> types = new HashMap<>();
    private final Map<String, LinkedHashMap<Long, DynamicObject>> tables = new LinkedHashMap<>();
    private final Map<Long, List<String>> idIndex = new HashMap<>();
    /** Entry-row id to the tables whose rows hold it in an entry (or held it: rows replaced or deleted stay listed). */
    private final Map<Long, Set<String>> entryIndex = new HashMap<>();
    private final Map<String, String> aliases = new HashMap<>();
    private static final long PRESET_IDS = 1_000_000_000_000_000L;
    private final AtomicLong idSeq = new AtomicLong(100000L);
    private Map<String, Map<Long, Map<String, Object>>> baseline = new HashMap<>();
    /** The writes since the outermost open transaction began: {table, id, row before or null, its place}; null when none is open. */
    private List<Object[]> journal;

    private DataStore() {
    }

    public static DataStore get() {
        return INSTANCE;
    }

    /** Empties the store (rows, types, aliases, baseline). */
    public synchronized void clear() {
        types.clear();
        tables.clear();
        idIndex.clear();
        entryIndex.clear();
        aliases.clear();
        baseline = new HashMap<>();
        journal = null;
        idSeq.set(100000L);
    }

    /** Entity {@code alias} keeps its rows in entity {@code entity}'s table, or in an entry "entity.entry[.entry]". */
    public synchronized void alias(String alias, String entity) {
        aliases.put(alias.toLowerCase(), entity.toLowerCase());
    }

    public synchronized String table(String entity) {
        String key = entity.toLowerCase();
        return aliases.getOrDefault(key, key);
    }

    public synchronized MainEntityType type(String entity) {
        return types.computeIfAbsent(entity.toLowerCase(), MainEntityType::new);
    }

    public long nextId() {
        return idSeq.incrementAndGet();
    }

    /**
     * New ids start above {@code id}. The platform's own preset rows (19-digit ids, far above any id
     * given here) do not move the sequence.
     */
    public synchronized void reserveId(long id) {
        if (id > idSeq.get() && id < PRESET_IDS) {
            idSeq.set(id);
        }
    }

    public synchronized boolean exists(long id) {
        return idIndex.containsKey(id);
    }

    /**
     * Whether a field's value is a reference to a stored row: a whole number (Long) that is a row's id, in a
     * field not named "...id" (but "fbasedataid" is).
     */
    public synchronized boolean isReference(String field, Object value) {
        return value instanceof Long && (!field.endsWith("id") || "fbasedataid".equals(field)) && exists((Long) value);
    }

    /** The entity a row id belongs to, or null. */
    public synchronized String entityOf(long id) {
        List<String> entities = idIndex.get(id);
        return entities == null ? null : entities.get(0);
    }

    public synchronized List<String> entities() {
        return new ArrayList<>(tables.keySet());
    }

    /**
     * A copy of the row with this id, whatever its entity; else a copy of the entry row with this id (an
     * entity such as tsirm_intvgroup keeps its rows in another entity's entry); null when there is none.
     */
    public synchronized DynamicObject findById(long id) {
        return findById(id, null);
    }

    /** As {@link #findById(long)}; where several entities hold the id, the one named after {@code field}. */
    public synchronized DynamicObject findById(long id, String field) {
        String entity = entityOf(id);
        int best = 0;
        for (String e : idIndex.getOrDefault(id, new ArrayList<>())) {
            int score = nameMatch(e, field);
            if (score > best) {
                best = score;
                entity = e;
            }
        }
        if (entity == null) {
            Set<String> holders = entryIndex.getOrDefault(id, Collections.emptySet());
            for (Map.Entry<String, LinkedHashMap<Long, DynamicObject>> table : tables.entrySet()) {
                DynamicObject entryRow = holders.contains(table.getKey()) ? findEntryRow(table.getValue().values(), id) : null;
                if (entryRow != null) {
                    return copyOut(entryRow, entryRow.getDynamicObjectType());
                }
            }
            return null;
        }
        DynamicObject row = tables.get(entity).get(id);
        return row == null ? null : copyOut(row, row.getDynamicObjectType());
    }

    /** How well an entity number fits a field name: 3 "hbss_diploma" for "diploma", 2 "tsirm_talentpoolmgt" for "talentpool", 1 contains it. */
    private static int nameMatch(String entity, String field) {
        if (field == null) {
            return 0;
        }
        String f = field.toLowerCase();
        String bare = entity.substring(entity.indexOf('_') + 1).toLowerCase();
        if (bare.equals(f) || entity.equalsIgnoreCase(field)) {
            return 3;
        }
        return bare.startsWith(f) ? 2 : bare.contains(f) ? 1 : 0;
    }

    private static DynamicObject findEntryRow(Collection<DynamicObject> rows, long id) {
        for (DynamicObject row : rows) {
            for (Object v : row.getValues().values()) {
                if (v instanceof DynamicObjectCollection) {
                    DynamicObjectCollection entry = (DynamicObjectCollection) v;
                    for (DynamicObject entryRow : entry) {
                        if (DynamicObject.toLong(entryRow.getValues().get("id")) == id) {
                            return entryRow;
                        }
                    }
                    DynamicObject deeper = findEntryRow(entry, id);
                    if (deeper != null) {
                        return deeper;
                    }
                }
            }
        }
        return null;
    }

    /** Copies of the rows of {@code entity} that pass every filter, in store order. */
    public List<DynamicObject> select(String entity, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    f.prepare();
                }
            }
        }
        List<DynamicObject> stored;
        MainEntityType type = type(entity);
        synchronized (this) {
            LinkedHashMap<Long, DynamicObject> table = tables.get(table(entity));
            stored = table == null ? entryRows(table(entity)) : new ArrayList<>(table.values());
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : stored) {
            DynamicObject copy = copyOut(row, type);
            if (QFilter.test(copy, filters)) {
                out.add(copy);
            }
        }
        return out;
    }

    /**
     * The entry rows (stored, not copies) at a path "entity.entry[.entry]": the rows of an entity aliased
     * to another entity's entry (tsirm_intvgroup to tsirm_argintv.tsirm_intvroundentry.tsirm_intvgroupentry).
     */
    private List<DynamicObject> entryRows(String path) {
        String[] parts = path.split("\\.");
        List<DynamicObject> rows = new ArrayList<>();
        LinkedHashMap<Long, DynamicObject> parents = parts.length > 1 ? tables.get(table(parts[0])) : null;
        if (parents != null) {
            rows.addAll(parents.values());
        }
        for (int i = 1; i < parts.length; i++) {
            List<DynamicObject> next = new ArrayList<>();
            for (DynamicObject row : rows) {
                Object v = row.getValues().get(parts[i]);
                if (v instanceof DynamicObjectCollection) {
                    next.addAll((DynamicObjectCollection) v);
                }
            }
            rows = next;
        }
        return rows;
    }

    /** Copies of the rows of {@code entity} with these ids, in the order of the ids. */
    public List<DynamicObject> selectByIds(String entity, Collection<?> ids) {
        MainEntityType type = type(entity);
        List<DynamicObject> out = new ArrayList<>();
        synchronized (this) {
            LinkedHashMap<Long, DynamicObject> table = tables.get(table(entity));
            if (table == null) {
                table = new LinkedHashMap<>();
                for (DynamicObject row : entryRows(table(entity))) {
                    table.put(DynamicObject.toLong(row.getPkValue()), row);
                }
            }
            for (Object id : ids) {
                DynamicObject row = table.get(DynamicObject.toLong(id));
                if (row != null) {
                    out.add(copyOut(row, type));
                }
            }
        }
        return out;
    }

    /**
     * Saves a row into {@code entity} (its type's name when null): a row without an id gets one, as do
     * its entry rows; the caller's object gets the ids and counts as loaded afterwards.
     */
    public synchronized DynamicObject save(String entity, DynamicObject obj) {
        String name = entity != null ? entity : obj.getDynamicObjectType().getName();
        String table = table(name);
        MainEntityType type = type(name);
        assignIds(obj);
        long id = DynamicObject.toLong(obj.getPkValue());
        DynamicObject stored = copyIn(obj, type);
        journal(table, id);
        tables.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(id, stored);
        index(id, table, stored);
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }

    public synchronized boolean delete(String entity, long id) {
        journal(table(entity), id);
        return remove(table(entity), id);
    }

    private boolean remove(String name, long id) {
        LinkedHashMap<Long, DynamicObject> table = tables.get(name);
        if (table == null || table.remove(id) == null) {
            return false;
        }
        List<String> entities = idIndex.get(id);
        if (entities != null) {
            entities.remove(name);
            if (entities.isEmpty()) {
                idIndex.remove(id);
            }
        }
        return true;
    }

    /** The stored row of {@code entity} itself (not a copy): for stand-ins that update in place. */
    public synchronized DynamicObject stored(String entity, long id) {
        journal(table(entity), id);
        LinkedHashMap<Long, DynamicObject> table = tables.get(table(entity));
        return table == null ? null : table.get(id);
    }

    // ---- transactions ----

    /** A transaction (or a savepoint in one) begins: the point its rollback goes back to. */
    public synchronized int begin() {
        if (journal == null) {
            journal = new ArrayList<>();
        }
        return journal.size();
    }

    /** Puts back the rows as they were at the point: the rows added since are removed, the others restored in place. */
    public synchronized void rollback(int point) {
        while (journal != null && journal.size() > point) {
            Object[] write = journal.remove(journal.size() - 1);
            String table = (String) write[0];
            long id = (Long) write[1];
            DynamicObject before = (DynamicObject) write[2];
            if (before == null) {
                remove(table, id);
                continue;
            }
            LinkedHashMap<Long, DynamicObject> rows = tables.computeIfAbsent(table, k -> new LinkedHashMap<>());
            if (rows.containsKey(id) || (Integer) write[3] >= rows.size()) {
                rows.put(id, before);
            } else {
                LinkedHashMap<Long, DynamicObject> placed = new LinkedHashMap<>();
                rows.forEach((key, row) -> {
                    if (placed.size() == (Integer) write[3]) {
                        placed.put(id, before);
                    }
                    placed.put(key, row);
                });
                tables.put(table, placed);
            }
            index(id, table, before);
        }
    }

    /** The writes since the point stay whatever the transaction around does (a new transaction committed). */
    public synchronized void keep(int point) {
        if (journal != null) {
            journal.subList(point, journal.size()).clear();
        }
    }

    /** The outermost transaction has ended: writes are no longer journalled. */
    public synchronized void end() {
        journal = null;
    }

    private void journal(String table, long id) {
        if (journal == null) {
            return;
        }
        LinkedHashMap<Long, DynamicObject> rows = tables.get(table);
        DynamicObject before = rows == null ? null : rows.get(id);
        journal.add(new Object[] {table, id, before == null ? null : copyOut(before, before.getDynamicObjectType()),
                before == null ? 0 : new ArrayList<>(rows.keySet()).indexOf(id)});
    }

    private void assignIds(DynamicObject obj) {
        if (DynamicObject.toLong(obj.getPkValue()) == 0L) {
            obj.set("id", nextId());
        } else {
            reserveId(DynamicObject.toLong(obj.getPkValue()));
        }
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                    if (!row.getValues().containsKey("seq")) {
                        row.getValues().put("seq", seq);
                    }
                    seq++;
                }
            }
        }
    }

    private DynamicObject copyIn(DynamicObject src, DynamicObjectType type) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectType itemType = type.getEntryType(key);
                DynamicObjectCollection rows = new DynamicObjectCollection(itemType, row);
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    rows.add(copyIn(r, itemType));
                }
                type.registerProperty(key, rows);
                row.getValues().put(key, rows);
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                long refId = DynamicObject.toLong(ref.getPkValue());
                type.registerReference(key);
                row.getValues().put(key, refId != 0L && idIndex.containsKey(refId) ? Long.valueOf(refId)
                        : copyOut(ref, ref.getDynamicObjectType()));
            } else {
                type.registerProperty(key, v);
                row.getValues().put(key, copyValue(v));
            }
        }
        return row;
    }

    /** A deep copy of a row; references kept as ids stay ids. */
    public static DynamicObject copyOut(DynamicObject src, DynamicObjectType type) {
        Set<DynamicObject> copying = COPYING.get();
        copying.add(src);
        try {
            return copyRow(src, type, copying);
        } finally {
            copying.remove(src);
        }
    }

    /** The rows being copied, so that rows referring to each other (unsaved yet) are copied once, then by id. */
    private static final ThreadLocal<Set<DynamicObject>> COPYING =
            ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

    private static DynamicObject copyRow(DynamicObject src, DynamicObjectType type, Set<DynamicObject> copying) {
        DynamicObject row = new DynamicObject(type);
        DynamicObjectType srcType = src.getDynamicObjectType();
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            Object v = e.getValue();
            if (type != srcType && type.getProperty(e.getKey()) == null) {
                if (srcType.isReference(e.getKey())) {
                    type.registerReference(e.getKey());
                } else {
                    type.registerProperty(e.getKey(), v);
                }
            }
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectType itemType = type.getEntryType(e.getKey());
                DynamicObjectCollection rows = new DynamicObjectCollection(itemType, row);
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    rows.add(copyOut(r, itemType));
                }
                row.getValues().put(e.getKey(), rows);
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                row.getValues().put(e.getKey(), copying.contains(ref) ? Long.valueOf(DynamicObject.toLong(ref.getPkValue()))
                        : copyOut(ref, ref.getDynamicObjectType()));
            } else {
                row.getValues().put(e.getKey(), copyValue(v));
            }
        }
        row.getDataEntityState().setFromDatabase(true);
        return row;
    }

    private static Object copyValue(Object v) {
        if (v instanceof OrmLocaleValue) {
            OrmLocaleValue copy = new OrmLocaleValue();
            copy.putAll((OrmLocaleValue) v);
            return copy;
        }
        if (v instanceof LocaleString) {
            return LocaleString.fromMap((LocaleString) v);
        }
        if (v instanceof java.util.Date) {
            return new java.util.Date(((java.util.Date) v).getTime());
        }
        return v;
    }

    // ---- data file, baseline and report ----

    /** Loads a data file: entity number to an array of rows (see {@link DataFile}); returns the file parsed. */
    public com.alibaba.fastjson.JSONObject load(java.io.File file) throws java.io.IOException {
        return DataFile.load(this, file);
    }

    /** Puts a row into the store as it is (ids kept), without copying. */
    synchronized void put(String entity, DynamicObject row) {
        long id = DynamicObject.toLong(row.getPkValue());
        reserveId(id);
        String table = table(entity);
        journal(table, id);
        tables.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(id, row);
        index(id, table, row);
    }

    private void index(long id, String table, DynamicObject row) {
        List<String> entities = idIndex.computeIfAbsent(id, k -> new ArrayList<>());
        if (!entities.contains(table)) {
            entities.add(table);
        }
        indexEntryRows(row, table);
    }

    private void indexEntryRows(DynamicObject row, String table) {
        for (Object v : row.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject entryRow : (DynamicObjectCollection) v) {
                    entryIndex.computeIfAbsent(DynamicObject.toLong(entryRow.getValues().get("id")), k -> new HashSet<>()).add(table);
                    indexEntryRows(entryRow, table);
                }
            }
        }
    }

    /** Takes the present rows as the baseline that {@link #changes()} compares with. */
    public synchronized void markBaseline() {
        baseline = snapshot();
    }

    private Map<String, Map<Long, Map<String, Object>>> snapshot() {
        Map<String, Map<Long, Map<String, Object>>> snap = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            Map<Long, Map<String, Object>> m = new LinkedHashMap<>();
            rows.forEach((id, row) -> m.put(id, Json.toMap(row)));
            snap.put(entity, m);
        });
        return snap;
    }

    /** The rows added, changed (with their values before) and deleted since the baseline, per entity. */
    public synchronized Map<String, Object> changes() {
        Map<String, Map<Long, Map<String, Object>>> now = snapshot();
        Map<String, Object> added = new LinkedHashMap<>();
        Map<String, Object> changed = new LinkedHashMap<>();
        Map<String, Object> deleted = new LinkedHashMap<>();
        now.forEach((entity, rows) -> {
            Map<Long, Map<String, Object>> before = baseline.getOrDefault(entity, new HashMap<>());
            rows.forEach((id, row) -> {
                Map<String, Object> old = before.get(id);
                if (old == null) {
                    listOf(added, entity).add(row);
                } else if (!Json.same(old, row)) {
                    Map<String, Object> diff = new LinkedHashMap<>();
                    diff.put("id", id);
                    row.forEach((k, v) -> {
                        if (!Json.same(old.get(k), v)) {
                            Map<String, Object> change = new LinkedHashMap<>();
                            change.put("before", old.get(k));
                            change.put("after", v);
                            diff.put(k, change);
                        }
                    });
                    listOf(changed, entity).add(diff);
                }
            });
        });
        baseline.forEach((entity, rows) -> rows.forEach((id, row) -> {
            if (!now.getOrDefault(entity, new HashMap<>()).containsKey(id)) {
                listOf(deleted, entity).add(row);
            }
        }));
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("added", added);
        report.put("changed", changed);
        report.put("deleted", deleted);
        return report;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Map<String, Object> map, String key) {
        return (List<Object>) map.computeIfAbsent(key, k -> new ArrayList<>());
    }
}
