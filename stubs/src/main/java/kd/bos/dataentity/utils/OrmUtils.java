/*
 * Stand-in for kd.bos.dataentity.utils.OrmUtils of Kingdee Cosmic platform: the entity type of a Java
 * bean class, named by the class (what DataEntitySerializer reads a bean back as).
 */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OrmUtils {

    public static IDataEntityType getDataEntityType(Class<?> type) {
        return new DynamicObjectType(type.getName());
    }
}
