/* Stand-in for kd.bos.entity.datamodel.ORMUtil of Kingdee Cosmic platform: the full name of an administrative division, read from the in-memory store. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.stubs.store.DataStore;

public class ORMUtil {

    /** The names of the division (bd_admindivision) and its parents, from the top level down; null when not found. */
    public static String getAdminDivisionFullName(String id) {
        if (id == null || !id.trim().matches("\\d+")) {
            return null;
        }
        DynamicObject division = DataStore.get().findById(Long.parseLong(id.trim()));
        if (division == null) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        while (division != null) {
            name.insert(0, division.getString("name"));
            division = division.getDynamicObject("parent");
        }
        return name.toString();
    }
}
