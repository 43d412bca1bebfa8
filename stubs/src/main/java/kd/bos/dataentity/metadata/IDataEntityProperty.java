/*
 * Stand-in for kd.bos.dataentity.metadata.IDataEntityProperty of Kingdee Cosmic platform: one property of an entity type.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);

    String getAlias();

    boolean isDbIgnore();

    int getOrdinal();

    LocaleString getDisplayName();
}
