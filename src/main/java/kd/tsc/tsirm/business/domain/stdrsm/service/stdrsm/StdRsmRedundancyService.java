package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Belongs with the resume services through the ResumeDao type.
 */
public interface StdRsmRedundancyService extends ResumeDao {

   /**
    * 数据冗余
    *  @param rds RDS数据
    *  @param appFile 申请单数据
    */
   void redundancy(DynamicObjectCollection rds, DynamicObjectCollection appFile);
}
