/*
 * Carries two lists of DynamicObject records, one kept under the change property and one under the
 * delete property, with plain getters and setters.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvupdate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ArgIntvTaskChangeEntity {
    /**
     * Both lists start empty, so getters return a usable list until a setter replaces it; setters
     * store the given list itself, so the caller and this object share it.
     */
    private List<DynamicObject> intvelTasksChange = new ArrayList<>();
    private List<DynamicObject> intvTasksDelete = new ArrayList<>();

    public List<DynamicObject> getIntvelTasksChange() {
        return intvelTasksChange;
    }

    public void setIntvelTasksChange(List<DynamicObject> intvelTasksChange) {
        this.intvelTasksChange = intvelTasksChange;
    }

    public List<DynamicObject> getIntvTasksDelete() {
        return intvTasksDelete;
    }

    public void setIntvTasksDelete(List<DynamicObject> intvTasksDelete) {
        this.intvTasksDelete = intvTasksDelete;
    }
}
