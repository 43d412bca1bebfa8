/*
 * Stand-in for kd.bos.dataentity.entity.DataEntityBase of Kingdee Cosmic platform: base of DynamicObject.
 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public abstract class DataEntityBase {

    public abstract Object getPkValue();

    public abstract DynamicObjectType getDataEntityType();

    public abstract DataEntityState getDataEntityState();
}
