/*
 * Stand-in for kd.bos.entity.property.FieldProp of Kingdee Cosmic platform: a plain field of an entity.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {

    public FieldProp() {
    }

    public FieldProp(String name, Class<?> propertyType) {
        super(name, propertyType);
    }

    /** The value as shown: a referenced row's name, a text's current locale value, else the value. */
    public Object getBasePropDisplayValue(Object dataEntity) {
        if (dataEntity == null) {
            return null;
        }
        Object v = getValue(dataEntity);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getString("name");
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }
}
