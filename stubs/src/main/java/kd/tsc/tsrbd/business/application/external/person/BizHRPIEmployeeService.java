/*
 * Stand-in for kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService of tsrbd: employees'
 * labour relation status, from their current employment relation (hrpi_empentrel rows: "employee",
 * "labrelstatusprd", "iscurrentversion"; a relation without "iscurrentversion" counts as current).
 */
package kd.tsc.tsrbd.business.application.external.person;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class BizHRPIEmployeeService {

    private BizHRPIEmployeeService() {
    }

    /** Employee id to its status row ("employee_id", "labrelstatusprd_id"); employees without a relation are left out. */
    public static Map<Long, DynamicObject> getEmployeeStatus(List<Long> employeeIds) {
        QFilter filter = new QFilter("employee.id", "in", employeeIds);
        DynamicObject[] rows = ServiceHelperCache.getHrBaseServiceHelper("hrpi_empentrel").queryOriginalArray(
                "employee.id as employee_id,labrelstatusprd.id as labrelstatusprd_id,iscurrentversion",
                new QFilter[] {filter});
        Map<Long, DynamicObject> statuses = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            Object current = row.get("iscurrentversion");
            if (current == null || Boolean.TRUE.equals(current) || "1".equals(current)) {
                statuses.put(row.getLong("employee_id"), row);
            }
        }
        return statuses;
    }
}
