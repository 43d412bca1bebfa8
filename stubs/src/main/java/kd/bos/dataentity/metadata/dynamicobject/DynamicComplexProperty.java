/*
 * Stand-in for kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty of Kingdee Cosmic platform:
 * a reference to another entity's row (its value is a DynamicObject, or the row's id in the store).
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicComplexProperty extends DynamicProperty {

    public DynamicComplexProperty(String name) {
        super(name, DynamicObject.class);
    }
}
