/*
 * Stand-in for kd.bos.entity.MainEntityType of Kingdee Cosmic platform: the type of an entity's
 * header rows, kept once per entity number by the in-memory store.
 */
package kd.bos.entity;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    /** The fields seen on the entity's rows, by name. */
    public java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> getAllFields() {
        java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> fields = new java.util.LinkedHashMap<>();
        getProperties().forEach(p -> fields.put(p.getName(), p));
        return fields;
    }
}
