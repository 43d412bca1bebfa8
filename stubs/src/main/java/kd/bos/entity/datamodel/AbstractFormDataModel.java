/*
 * Stand-in for kd.bos.entity.datamodel.AbstractFormDataModel of Kingdee Cosmic platform: a form's data
 * kept in one DynamicObject: header fields are its properties, entries its collections. A change made
 * outside beginInit/endInit marks the data changed and is listed by getChangeDesc. A header field set to
 * a Long that is a stored row's id holds that row, as the platform loads a base-data field given its id
 * (the data file's rule for references; fields named "...id" stay numbers); a field set to an array of ids
 * is a multi-basedata field holding those rows.
 */
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.stubs.store.DataStore;

public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObject dataEntity;
    private final Set<String> changed = new LinkedHashSet<>();
    private String lastEntry;
    private boolean initializing;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject entryRow = entryRow(key, row);
        return entryRow == null ? null : entryRow.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        if (value instanceof Object[]) {
            setMultiBaseData(key, (Object[]) value);
            return;
        }
        dataEntity.set(key, value);
        if (DataStore.get().isReference(key, value)) {
            dataEntity.getDynamicObject(key);
        }
        changed(key);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject entryRow = entryRow(key, row);
        if (entryRow != null) {
            entryRow.set(key, value);
            changed(key);
        }
    }

    /** A multi-basedata field set to the ids of the rows it holds: one row a value, "fbasedataid" the row named. */
    private void setMultiBaseData(String key, Object[] ids) {
        dataEntity.set(key, null);
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(key);
        for (Object id : ids) {
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", id);
            row.getDynamicObject("fbasedataid");
        }
        changed(key);
    }

    private void changed(String key) {
        if (!initializing) {
            changed.add(key);
        }
    }

    /** Row {@code row} of the entry holding field {@code key}: the entry whose rows have it, else the entry last used. */
    private DynamicObject entryRow(String key, int row) {
        DynamicObjectCollection fallback = lastEntry == null ? null : dataEntity.getDynamicObjectCollection(lastEntry);
        for (Map.Entry<String, Object> e : dataEntity.getValues().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) e.getValue();
                if (row >= 0 && row < rows.size() && rows.get(row).containsProperty(key)) {
                    return rows.get(row);
                }
                if (fallback == null) {
                    fallback = rows;
                }
            }
        }
        return fallback != null && row >= 0 && row < fallback.size() ? fallback.get(row) : null;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(dataEntity.getDataEntityType().getName());
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return dataEntity.getDataEntityType().getProperty(key);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        lastEntry = entryKey;
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        changed(entryKey);
        return indexes;
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] indexes = batchCreateNewEntryRow(entryKey, setter.getCount());
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < indexes.length; i++) {
            for (String field : setter.getFields()) {
                rows.get(indexes[i]).set(field, setter.getValue(field, i));
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[] {row});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size()) {
                entry.remove(sorted[i]);
            }
        }
        changed(entryKey);
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        changed(entryKey);
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public boolean getDataChanged() {
        return !changed.isEmpty();
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        if (!dataChanged) {
            changed.clear();
        }
    }

    /** The fields changed, comma separated. */
    @Override
    public String getChangeDesc() {
        return String.join(", ", changed);
    }

    /** The data is kept in one object: there is no cache to bring up to date. */
    @Override
    public void updateCache() {
    }
}
