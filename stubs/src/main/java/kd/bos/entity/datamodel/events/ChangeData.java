/* Stand-in for kd.bos.entity.datamodel.events.ChangeData of Kingdee Cosmic platform: one field value changed (old and new value). */
package kd.bos.entity.datamodel.events;

public class ChangeData {

    private final Object oldValue;
    private final Object newValue;

    public ChangeData(Object oldValue, Object newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    @Override
    public String toString() {
        return oldValue + " -> " + newValue;
    }
}
