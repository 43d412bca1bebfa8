/*
 * Stand-in for kd.bos.dataentity.entity.DataEntityState of Kingdee Cosmic platform:
 * whether a DynamicObject came from the store and which properties changed since it was loaded
 * (saving does not clear them; setBizChanged(ordinal, false) clears one).
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {

    private final DynamicObject owner;
    private boolean fromDatabase;
    private final Set<String> changed = new LinkedHashSet<>();

    DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    /** Sets the flag only: the properties changed stay marked (a save keeps them, as the platform's does). */
    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean isBizChanged() {
        return !changed.isEmpty();
    }

    /** Marks the property at {@code ordinal} of the owner's type as changed or not. */
    public void setBizChanged(int ordinal, boolean bizChanged) {
        if (ordinal < 0 || ordinal >= owner.getDataEntityType().getProperties().size()) {
            return;
        }
        String name = owner.getDataEntityType().getProperties().get(ordinal).getName();
        if (bizChanged) {
            changed.add(name);
        } else {
            changed.remove(name);
        }
    }

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> props = new ArrayList<>();
        for (String name : changed) {
            IDataEntityProperty prop = owner.getDataEntityType().getProperties().get(name);
            if (prop != null) {
                props.add(prop);
            }
        }
        return props;
    }

    void markChanged(String name) {
        if (fromDatabase) {
            changed.add(name);
        }
    }
}
