/*
 * Stand-in for kd.bos.service.operation.OperationServiceImpl of Kingdee Cosmic platform: runs an
 * operation on rows or ids through the store's operations.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.stubs.store.Operations;

public class OperationServiceImpl {

    public OperationResult invokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        String entity = dataEntities.length == 0 ? null : dataEntities[0].getDataEntityType().getName();
        return Operations.execute(operationKey, entity, dataEntities, option);
    }

    public OperationResult localInvokeOperation(String operationKey, String entityNumber, Object[] pks,
            OperateOption option) {
        return Operations.execute(operationKey, entityNumber, pks, option);
    }
}
