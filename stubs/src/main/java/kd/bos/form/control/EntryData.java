/* Stand-in for kd.bos.form.control.EntryData of Kingdee Cosmic platform: the rows an entry control shows. */
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {

    private final DynamicObject[] dataEntitys;

    public EntryData(DynamicObject[] dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
}
