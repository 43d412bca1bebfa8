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
    private transient Object parent;

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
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

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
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

    @Override
    public boolean add(DynamicObject row) {
        if (row != null) {
            row.setParent(parent);
        }
        return super.add(row);
    }
}
