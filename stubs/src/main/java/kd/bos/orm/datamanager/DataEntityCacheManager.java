/*
 * Stand-in for kd.bos.orm.datamanager.DataEntityCacheManager of Kingdee Cosmic platform: the cache of an
 * entity's rows. Rows are always read from the store here, so there is nothing to clear.
 */
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {

    public DataEntityCacheManager(IDataEntityType type) {
    }

    public void removeByPrimaryKey(Object[] pks) {
    }

    public void removeByDt() {
    }
}
