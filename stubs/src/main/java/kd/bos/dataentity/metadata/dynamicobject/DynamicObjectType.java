/*
 * Stand-in for kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType of Kingdee Cosmic platform:
 * a schemaless entity type. It is named by the entity (or entry) number and lists the properties
 * seen on its rows: a property is added the first time a value is set or loaded.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.FieldProp;

public class DynamicObjectType implements IDataEntityType {

    private String name;
    private DynamicObjectType parent;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicObjectType> entryTypes = new HashMap<>();
    private LocaleString displayName;

    public DynamicObjectType() {
        this("");
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName != null ? displayName : new LocaleString(name);
    }

    public String getAlias() {
        return "t_" + name;
    }

    /** The type of the rows of entry {@code key}, made on first use. */
    public DynamicObjectType getEntryType(String key) {
        String k = key.toLowerCase();
        synchronized (entryTypes) {
            DynamicObjectType t = entryTypes.get(k);
            if (t == null) {
                t = new DynamicObjectType(key);
                t.setParent(this);
                entryTypes.put(k, t);
            }
            return t;
        }
    }

    /** Notes that rows of this type hold {@code name}; references and entries are told by the value. */
    public IDataEntityProperty registerProperty(String name, Object value) {
        synchronized (properties) {
            IDataEntityProperty prop = properties.get(name);
            if (value instanceof DynamicObjectCollection) {
                if (!(prop instanceof DynamicCollectionProperty)) {
                    replace(prop, new DynamicCollectionProperty(name));
                }
            } else if (value instanceof DynamicObject) {
                if (!(prop instanceof DynamicComplexProperty)) {
                    replace(prop, new DynamicComplexProperty(name));
                }
            } else if (prop == null) {
                replace(null, new FieldProp(name, value == null ? null : value.getClass()));
            } else if (value != null && prop instanceof DynamicProperty
                    && ((DynamicProperty) prop).getPropertyType() == Object.class) {
                ((DynamicProperty) prop).setPropertyType(value.getClass());
            }
            return properties.get(name);
        }
    }

    /** Marks {@code name} as a reference to another row. */
    public void registerReference(String name) {
        synchronized (properties) {
            IDataEntityProperty prop = properties.get(name);
            if (!(prop instanceof DynamicComplexProperty)) {
                replace(prop, new DynamicComplexProperty(name));
            }
        }
    }

    public boolean isReference(String name) {
        return properties.get(name) instanceof DynamicComplexProperty;
    }

    private void replace(IDataEntityProperty old, DynamicProperty prop) {
        prop.setParent(this);
        if (old == null) {
            properties.add(prop);
        } else {
            properties.set(properties.indexOf(old), prop);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
