/*
 * Bundles the inputs for editing an interview arrangement: the arrangement id, the new round rows
 * as a collection, and arrays of the previously stored interviewer tasks, arrangement detail
 * records and candidate task records. All fields start null and are read and written only through
 * plain accessors, with no copying or validation.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvupdate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @desc 编辑面试安排参数实体
 */
public class ArgIntvUpdateParamEntity {

    private Long argIntvId;
    private DynamicObjectCollection roundsNew;

    private DynamicObject[] intvTasksOld;

    private DynamicObject[] intvelsOld;

    private DynamicObject[] appfileTaskDOs;

    public Long getArgIntvId() {
        return argIntvId;
    }

    public void setArgIntvId(Long argIntvId) {
        this.argIntvId = argIntvId;
    }

    public DynamicObjectCollection getRoundsNew() {
        return roundsNew;
    }

    public void setRoundsNew(DynamicObjectCollection roundsNew) {
        this.roundsNew = roundsNew;
    }

    /**
     * The getters return the stored array instance itself, so writing into a returned array
     * changes what this object holds.
     */
    public DynamicObject[] getIntvTasksOld() {
        return intvTasksOld;
    }

    public void setIntvTasksOld(DynamicObject[] intvTasksOld) {
        this.intvTasksOld = intvTasksOld;
    }

    public DynamicObject[] getIntvelsOld() {
        return intvelsOld;
    }

    public void setIntvelsOld(DynamicObject[] intvelsOld) {
        this.intvelsOld = intvelsOld;
    }

    public DynamicObject[] getAppfileTaskDOs() {
        return appfileTaskDOs;
    }

    public void setAppfileTaskDOs(DynamicObject[] appfileTaskDOs) {
        this.appfileTaskDOs = appfileTaskDOs;
    }
}
