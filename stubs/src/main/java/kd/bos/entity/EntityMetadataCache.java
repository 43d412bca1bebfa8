/*
 * Stand-in for kd.bos.entity.EntityMetadataCache of Kingdee Cosmic platform: the entity types, as the
 * in-memory store keeps them (one schemaless type per entity number).
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.stubs.store.DataStore;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return DataStore.get().type(entityNumber);
    }

    /** An operation's metadata ("permission": its permission item): no operation metadata is deployed, so none. */
    public static Map<String, Object> getDataEntityOperate(String entityNumber, String operationKey) {
        return new HashMap<>();
    }
}
