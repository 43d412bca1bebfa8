/*
 * Stand-in for kd.bos.entity.EntityType of Kingdee Cosmic platform: an entity's type.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }
}
