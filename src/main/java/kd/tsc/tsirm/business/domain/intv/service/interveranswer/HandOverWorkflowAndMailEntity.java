package kd.tsc.tsirm.business.domain.intv.service.interveranswer;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @desc 面试转交后发起工作流及邮件所需的数据
 */
public class HandOverWorkflowAndMailEntity {

    /**
     * 转交生成的新面试任务
     */
    private List<DynamicObject> intvTaskListNew;

    private DynamicObjectCollection intvTaskCollectiontNew;

    /**
     * 面试安排
     */
    private DynamicObject argintv;

    /**
     * 被转交人
     */
    private DynamicObject passedPerson;

    /**
     * 转交前的面试任务
     */
    private DynamicObjectCollection intvTasks;

    public List<DynamicObject> getIntvTaskListNew() {
        return intvTaskListNew;
    }

    public void setIntvTaskListNew(List<DynamicObject> intvTaskListNew) {
        this.intvTaskListNew = intvTaskListNew;
    }

    public DynamicObjectCollection getIntvTaskCollectiontNew() {
        return intvTaskCollectiontNew;
    }

    public void setIntvTaskCollectiontNew(DynamicObjectCollection intvTaskCollectiontNew) {
        this.intvTaskCollectiontNew = intvTaskCollectiontNew;
    }

    public DynamicObject getArgintv() {
        return argintv;
    }

    public void setArgintv(DynamicObject argintv) {
        this.argintv = argintv;
    }

    public DynamicObject getPassedPerson() {
        return passedPerson;
    }

    public void setPassedPerson(DynamicObject passedPerson) {
        this.passedPerson = passedPerson;
    }

    public DynamicObjectCollection getIntvTasks() {
        return intvTasks;
    }

    public void setIntvTasks(DynamicObjectCollection intvTasks) {
        this.intvTasks = intvTasks;
    }
}
