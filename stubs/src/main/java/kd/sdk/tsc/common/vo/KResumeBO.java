/*
 * Stand-in for kd.sdk.tsc.common.vo.KResumeBO of SDK: a resume: its head row and its entry rows by
 * entity number.
 */
package kd.sdk.tsc.common.vo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class KResumeBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private DynamicObject data;
    private Map<String, DynamicObjectCollection> dynCollMap = new LinkedHashMap<>();

    public DynamicObject getData() {
        return data;
    }

    public void setData(DynamicObject data) {
        this.data = data;
    }

    public Map<String, DynamicObjectCollection> getDynCollMap() {
        return dynCollMap;
    }

    public void setDynCollMap(Map<String, DynamicObjectCollection> dynCollMap) {
        this.dynCollMap = dynCollMap;
    }

    public void putDynColl(String entityNumber, DynamicObjectCollection rows) {
        dynCollMap.put(entityNumber, rows);
    }
}
