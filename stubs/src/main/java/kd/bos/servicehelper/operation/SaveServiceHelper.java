/*
 * Stand-in for kd.bos.servicehelper.operation.SaveServiceHelper of Kingdee Cosmic platform: saves rows
 * into the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.stubs.store.DataStore;
import kd.stubs.store.Operations;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            DataStore.get().save(null, row);
        }
        return dataEntities;
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        save(new DynamicObject[] {dataEntity});
    }

    public static OperationResult saveOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        return Operations.execute(operationKey, entityNumber, dataEntities, option);
    }
}
