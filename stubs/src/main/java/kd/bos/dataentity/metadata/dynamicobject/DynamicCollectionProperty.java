/*
 * Stand-in for kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty of Kingdee Cosmic platform:
 * an entry (a collection of rows) of an entity.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicCollectionProperty extends DynamicProperty {

    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name, DynamicObjectCollection.class);
        this.itemType = itemType;
    }
}
