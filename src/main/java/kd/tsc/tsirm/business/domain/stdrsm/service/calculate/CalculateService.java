package kd.tsc.tsirm.business.domain.stdrsm.service.calculate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计算标准简历最高学历、最近工作经历等服务
 */
public interface CalculateService {

    /**
     * 计算保存服务
     * 当保存完单据时，调用该方法，计算更新标准简历中的最高学历、最近工作经历等
     * @param dy        dy
     */
    void calculationSaveBiz(DynamicObject dy);

    /**
     * 计算删除服务
     * 当删除单据时，调用该方法，计算更新标准简历中的最高学历、最近工作经历等
     * @param dy        dy
     */
    void calculationDelBiz(DynamicObject dy);

}
