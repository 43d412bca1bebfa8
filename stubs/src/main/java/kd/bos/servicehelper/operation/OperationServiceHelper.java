/*
 * Stand-in for kd.bos.servicehelper.operation.OperationServiceHelper of Kingdee Cosmic platform: runs an
 * operation on rows or ids against the in-memory store (see kd.stubs.store.Operations).
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.stubs.store.Operations;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] idsOrRows,
            OperateOption option) {
        return Operations.execute(operationKey, entityNumber, idsOrRows, option);
    }
}
