/*
 * Shares one HRBaseServiceHelper for the tsirm_operationmanage entity through an enum singleton
 * created when the constant initialises, and adds a lookup of an employee's record by its employee
 * field.
 */
package kd.tsc.tsirm.business.domain.operationmanage.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationManageServiceHelper extends HRBaseServiceHelper {

    private OperationManageServiceHelper(String entityName) {
        super(entityName);
    }

    /**
     * 根据员工id获取运营管理记录（最后登录时间）
     *
     * @param employeeId 员工id
     * @return DynamicObject
     */
    public DynamicObject getDynamicObjectOneByEmployeeId(Long employeeId) {
        // queryOne is asked only for the lastlogintime field, so callers should not expect other
        // fields of the record on the result.
        QFilter qFilter = new QFilter("employee", "=", employeeId);
        return queryOne("lastlogintime", qFilter);
    }

    public enum Singleton {
        INSTANCE;
        private final OperationManageServiceHelper instance;

        Singleton() {
            instance = new OperationManageServiceHelper("tsirm_operationmanage");
        }

        public OperationManageServiceHelper getInstance() {
            return instance;
        }
    }
}
