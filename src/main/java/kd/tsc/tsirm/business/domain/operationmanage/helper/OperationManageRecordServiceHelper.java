/*
 * Provides one shared HRBaseServiceHelper bound to the tsirm_operationmanagerd entity, created
 * once when the enum constant initialises; the private constructor means callers reach it only
 * through Singleton.INSTANCE.getInstance().
 */
package kd.tsc.tsirm.business.domain.operationmanage.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationManageRecordServiceHelper  extends HRBaseServiceHelper {
    private OperationManageRecordServiceHelper(String entityName) {
        super(entityName);
    }

    public enum Singleton {
        /** 枚举实例 */
        INSTANCE;

        private final OperationManageRecordServiceHelper instance;

        Singleton() {
            instance = new OperationManageRecordServiceHelper("tsirm_operationmanagerd");
        }


        public OperationManageRecordServiceHelper getInstance() {
            return instance;
        }
    }
}
