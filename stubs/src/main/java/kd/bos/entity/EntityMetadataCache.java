/*
 * Stand-in for kd.bos.entity.EntityMetadataCache of Kingdee Cosmic platform: the entity types, as the
 * in-memory store keeps them (one schemaless type per entity number).
 */
package kd.bos.entity;

import kd.stubs.store.DataStore;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return DataStore.get().type(entityNumber);
    }
}
