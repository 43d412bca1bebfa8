/* Stand-in for kd.tsc.tsrbs.common.utils.TSCBaseUtils of tsrbs: builds select lists and dotted property paths. */
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

public final class TSCBaseUtils {

    private TSCBaseUtils() {
    }

    /** "a,b,c" from the properties. */
    public static String getSelectPropertiesString(String... properties) {
        return String.join(",", properties);
    }

    /** "a.b.c" from the path parts. */
    public static String getSelPropDot(String[] parts) {
        return String.join(".", parts);
    }

    /** The select list of every property an entity's rows have. */
    public static String getSelectProperties(String entityName) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty prop : EntityMetadataCache.getDataEntityType(entityName).getProperties()) {
            names.add(prop.getName());
        }
        return String.join(",", names);
    }
}
