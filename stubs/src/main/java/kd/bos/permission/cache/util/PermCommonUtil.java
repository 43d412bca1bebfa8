/*
 * Stand-in for kd.bos.permission.cache.util.PermCommonUtil of Kingdee Cosmic platform: the org view
 * scheme an entity's org field is controlled by. The project names view "24" for the create org of its
 * recruitment entities (PositionHomeDataHelper); the store keeps one org tree for every view.
 */
package kd.bos.permission.cache.util;

import kd.bos.entity.MainEntityType;

public class PermCommonUtil {

    public static String getPermOrgViewSchemeByOrgField(MainEntityType entityType, String orgField) {
        return "24";
    }
}
