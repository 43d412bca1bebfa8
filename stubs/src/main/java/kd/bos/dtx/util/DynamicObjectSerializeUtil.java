/*
 * Stand-in for kd.bos.dtx.util.DynamicObjectSerializeUtil of Kingdee Cosmic platform: rows to a JSON
 * string, as kd.bos.servicehelper.util.DynamicObjectSerializeUtil writes them.
 */
package kd.bos.dtx.util;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializeUtil {

    public static String serialize(Object[] rows, DynamicObjectType type) {
        return kd.bos.servicehelper.util.DynamicObjectSerializeUtil.serialize(rows, type);
    }
}
