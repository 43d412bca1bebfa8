/* Stand-in for kd.bos.entity.datamodel.events.ChangeData of Kingdee Cosmic platform: one field value changed; keeps its new value. */
package kd.bos.entity.datamodel.events;

public class ChangeData {

    private final Object newValue;

    public ChangeData(Object oldValue, Object newValue) {
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
