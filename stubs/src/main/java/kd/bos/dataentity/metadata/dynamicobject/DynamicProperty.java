/*
 * Stand-in for kd.bos.dataentity.metadata.dynamicobject.DynamicProperty of Kingdee Cosmic platform:
 * a property of a schemaless DynamicObjectType; its type is the class of the first value seen.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {

    private String name;
    private Class<?> propertyType = Object.class;
    private IDataEntityType parent;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        if (propertyType != null) {
            this.propertyType = propertyType;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return "F" + name.toUpperCase();
    }

    /** Every property seen on a stored row is stored. */
    @Override
    public boolean isDbIgnore() {
        return false;
    }

    /** The property's position in its type. */
    @Override
    public int getOrdinal() {
        return parent == null ? -1 : parent.getProperties().indexOf(this);
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    /** The caption of the field: its name (no captions are kept). */
    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
