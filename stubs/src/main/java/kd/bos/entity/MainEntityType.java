/*
 * Stand-in for kd.bos.entity.MainEntityType of Kingdee Cosmic platform: the type of an entity's
 * header rows, kept once per entity number by the in-memory store.
 */
package kd.bos.entity;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        int i = getName().indexOf('_');
        return i > 0 ? getName().substring(0, i) : getName();
    }
}
