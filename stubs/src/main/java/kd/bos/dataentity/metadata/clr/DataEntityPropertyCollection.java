/*
 * Stand-in for kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection of Kingdee Cosmic platform:
 * the properties of an entity type, found by name.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty p : this) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    @Override
    public boolean contains(Object o) {
        return o instanceof String ? containsKey((String) o) : super.contains(o);
    }
}
