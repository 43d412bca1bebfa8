/*
 * Reads only the employee field of every "tsirm_operateemployee" row whose employee value is not
 * 0, through one static helper bound to that entity.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperateEmployeeService {
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_operateemployee");

    /**
     * @description: 查询运营花名册员工
     */
    public static DynamicObject[] query() {
        DynamicObject[] dynamicObjects =
                hrBaseServiceHelper.query("employee", new QFilter("employee", "!=", 0).toArray());
        return dynamicObjects;
    }
}
