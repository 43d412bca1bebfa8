/*
 * Stand-in for kd.hr.hbp.business.service.entity.operate.imp.HRMPOperationServiceImpl of Kingdee HR
 * platform: runs an operation of one entity on rows, through the in-memory store's operations.
 */
package kd.hr.hbp.business.service.entity.operate.imp;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.stubs.store.Operations;

public class HRMPOperationServiceImpl {

    private final String entityName;

    public HRMPOperationServiceImpl(String entityName) {
        this.entityName = entityName;
    }

    public OperationResult invokeOperation(String operationKey, DynamicObject[] rows, OperateOption option) {
        return Operations.execute(operationKey, entityName, rows, option);
    }
}
