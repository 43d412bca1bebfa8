/*
 * Holds the inputs for one interview-evaluation operation: a main data entity, the round, group
 * and interviewer objects, the group's candidate rows, the task's evaluation entries and a list of
 * evaluation objects. The constructor fixes every field except the task id, which is assigned
 * later through its setter. Each getter returns the stored reference itself.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class IntvevlEntity {
    private DynamicObject dataEntity;
    private DynamicObject round;
    private DynamicObject group;
    private DynamicObject intver;
    /**
     * Not set by the constructor, so it reads 0 until setTaskId is called.
     */
    private long taskId;
    private DynamicObjectCollection groupCandateCollections;
    private DynamicObjectCollection taskIntvevlEntryCollection;
    private List<DynamicObject> intvevlDynamicObjects;


    /**
     * Keeps the given references without null checks or copies, so changes made through the
     * getters reach the caller's objects.
     */
    public IntvevlEntity(DynamicObject dataEntity, DynamicObject round, DynamicObject group,
                         DynamicObject intver, DynamicObjectCollection groupCandateCollections,
                         DynamicObjectCollection taskIntvevlEntryCollection, List<DynamicObject> intvevlDynamicObjects) {
        this.dataEntity = dataEntity;
        this.round = round;
        this.group = group;
        this.intver = intver;
        this.groupCandateCollections = groupCandateCollections;
        this.taskIntvevlEntryCollection = taskIntvevlEntryCollection;
        this.intvevlDynamicObjects = intvevlDynamicObjects;
    }

    public void setTaskId(long taskId) {this.taskId = taskId;}

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getRound() {
        return round;
    }

    public DynamicObject getGroup() {
        return group;
    }

    public DynamicObject getIntver() {
        return intver;
    }

    public long getTaskId() {
        return taskId;
    }

    public DynamicObjectCollection getGroupCandateCollections() {
        return groupCandateCollections;
    }

    public DynamicObjectCollection getTaskIntvevlEntryCollection() {
        return taskIntvevlEntryCollection;
    }

    public List<DynamicObject> getIntvevlDynamicObjects() {
        return intvevlDynamicObjects;
    }
}
