/*
 * Converts an array of DynamicObject records into a list of maps, one per record, keyed by
 * property name, with locale strings reduced to their current-locale value and nested objects
 * reduced to a name or id.
 */
package kd.tsc.tsirm.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class CastUtils {

    public static List<Map<String, Object>> castDynamicToMap(DynamicObject[] dynamicObjects) {
        List<DynamicObject> dynamicObjectList = Arrays.asList(dynamicObjects);

        // create return list.
        List<Map<String, Object>> resultList = new ArrayList<>(dynamicObjectList.size());
        if (dynamicObjectList.isEmpty()) {
            return resultList;
        }

        // get the properties from DynamicObject.
        IDataEntityType dataEntityType = dynamicObjectList.get(0).getDataEntityType();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();

        dynamicObjectList.forEach(dynamicObject -> {
            HashMap<String, Object> resultMap = new HashMap<>(properties.size());
            for (IDataEntityProperty property : properties) {
                Object propObj = dynamicObject.get(property);
                Object mapValue = propObj instanceof ILocaleString
                        ? ((ILocaleString) propObj).getLocaleValue() : propObj;
                // A nested DynamicObject takes precedence over the locale check, so its map value
                // is the referenced object's name or id.
                resultMap.put(property.getName(), propObj instanceof DynamicObject ? getBaseDataValue((DynamicObject) propObj): mapValue);
            }

            resultList.add(resultMap);

        });
        return resultList;
    }

    /**
     * Uses the name, localized if it is an ILocaleString, when the type defines a name property,
     * and otherwise falls back to the id.
     */
    private static Object getBaseDataValue(DynamicObject baseDataDy) {
        return baseDataDy.getDataEntityType().getProperties().get("name") == null ? baseDataDy.get("id")
                : (baseDataDy.get("name") instanceof ILocaleString
                ? baseDataDy.getLocaleString("name").getLocaleValue():baseDataDy.get("name"));
    }
}
