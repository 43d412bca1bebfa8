/*
 * Stand-in for kd.bos.dataentity.metadata.IDataEntityType of Kingdee Cosmic platform: an entity's
 * type, named by its number, listing the properties seen so far.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {

    DataEntityPropertyCollection getProperties();

    LocaleString getDisplayName();
}
