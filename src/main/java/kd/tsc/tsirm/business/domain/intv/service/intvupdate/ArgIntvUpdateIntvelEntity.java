package kd.tsc.tsirm.business.domain.intv.service.intvupdate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc 编辑时面试评估相关参数实体：所属面试任务（分组、任务id、变化类型）及面试评估
 */
public class ArgIntvUpdateIntvelEntity extends ArgIntvUpdateIntvTaskEntity {
    private DynamicObject intvelDO;

    public DynamicObject getIntvelDO() {
        return intvelDO;
    }

    public void setIntvelDO(DynamicObject intvelDO) {
        this.intvelDO = intvelDO;
    }

    /**
     * 面试评估ID：无人读取，不保存（需要时取 intvelDO 的 id）
     */
    public void setIntvelId(Long intvelId) {
    }

    public void setTaskId(Long taskId) {
        setIntvTaskId(taskId);
    }
}
