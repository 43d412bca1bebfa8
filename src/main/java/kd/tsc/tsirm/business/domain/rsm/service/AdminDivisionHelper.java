/*
 * Reads administrative divisions from bd_admindivision: it lists the children of a parent as
 * id/name string maps, tests whether a parent has children, loads one division by id, and builds a
 * full name. The full name comes from walking parent links to the top and prefixing the country
 * taken from the top division's level record. Queries go through one shared HRBaseServiceHelper,
 * except the child listing, which uses ORM directly.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminDivisionHelper {

    private AdminDivisionHelper() {
    }

    private static HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("bd_admindivision");

    /**
     * Returns one map per child division, with keys id and name, ordered by ascending id; a parent
     * with no children gives an empty list.
     */
    public static List<Map<String, String>> getAdminDivisionsByParentId(long parentId) {
        ORM orm = ORM.create();
        QFilter filter = new QFilter("parent", "=", parentId);
        QFilter[] filters = {filter};
        List<DynamicObject> dynamicObjects = orm.query("bd_admindivision", "id,name", filters, "id asc");
        List<Map<String, String>> provinces = Lists.newArrayListWithExpectedSize(dynamicObjects.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
            map.put("id",dynamicObject.get("id").toString());
            map.put("name",dynamicObject.get("name").toString());
            provinces.add(map);
        }
        return provinces;
    }

    public static boolean haveChildAdminDivision(long parentId) {
        // Runs the full child query only to test whether it is empty.
        List<Map<String, String>> childAdminDivision = getAdminDivisionsByParentId(parentId);
        return !childAdminDivision.isEmpty();
    }

    public static DynamicObject getAdminDivisionById(long adminId) {
        String queryField = "id,name,parent,basedatafield,iscity";
        return baseServiceHelper.queryOne(queryField,adminId);
    }

    // Builds the full name as country name followed by the division names from the top level down.
    public static String fullName(long id) {
        List<String> names = new ArrayList<>();
        DynamicObject lastDivision = null;
        DynamicObject division;
        // Climbs from the given division toward the root, collecting names child first, until a
        // lookup by the current id finds nothing.
        while ((division = baseServiceHelper.queryOne("number,name,parent,basedatafield", id)) != null) {
            names.add(division.getString("name"));
            id = division.getLong("parent.id");
            lastDivision = division;
        }
        if (names.isEmpty()) {
            return null;
        }
        if (null != lastDivision) {
            HRBaseServiceHelper levelHelper = new HRBaseServiceHelper("bd_admindivisionlevel");
            // The level of the topmost division found supplies the country; for example, names
            // [district, city, province] become country+province+city+district with no separator.
            DynamicObject level = levelHelper.queryOne("name,country", lastDivision.getLong("basedatafield.id"));
            StringBuilder builder = new StringBuilder(level.getString("country.name"));
            for (int i = names.size() - 1; i >= 0; i--) {
                builder.append(names.get(i));
            }
            return builder.toString();
        }
        return null;
    }

}
