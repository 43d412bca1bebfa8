/*
 * Stand-in for kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty of Kingdee Cosmic platform:
 * an entry (a collection of rows) of an entity.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicCollectionProperty extends DynamicProperty {

    public DynamicCollectionProperty(String name) {
        super(name, DynamicObjectCollection.class);
    }
}
