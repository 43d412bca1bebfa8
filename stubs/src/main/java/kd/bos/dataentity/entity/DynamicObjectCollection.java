/*
 * Stand-in for kd.bos.dataentity.entity.DynamicObjectCollection of Kingdee Cosmic platform: the rows of
 * an entry, or the rows a query returns.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private transient DynamicObjectType type;

    public DynamicObjectCollection() {
        this(null, null);
    }

    /** A collection of rows of {@code type}; the parent is not kept (nothing reads it). */
    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, Collection<DynamicObject> rows) {
        this(type, parent);
        addAll(rows);
    }

    public DynamicObjectType getDynamicObjectType() {
        if (type == null && !isEmpty()) {
            type = get(0).getDynamicObjectType();
        }
        return type;
    }

    /** Adds and returns a new, empty row of the collection's type. */
    public DynamicObject addNew() {
        if (type == null) {
            type = new DynamicObjectType();
        }
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
