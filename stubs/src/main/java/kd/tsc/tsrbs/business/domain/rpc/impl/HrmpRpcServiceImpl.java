/*
 * Stand-in for kd.tsc.tsrbs.business.domain.rpc.impl.HrmpRpcServiceImpl of tsrbs: the HR master data
 * answered from the store as HRMServiceHelper answers hrpi: the employee is the hrpi_employee row
 * (candidate, person, laborrelstatus, startdate, enddate ...), its labour relation status the row its
 * laborrelstatus refers to. Each call is recorded as kind "dispatch".
 */
package kd.tsc.tsrbs.business.domain.rpc.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.stubs.host.Recorder;
import kd.tsc.tsrbs.business.domain.rpc.IHrmpRpcService;

public class HrmpRpcServiceImpl implements IHrmpRpcService {

    @Override
    public Map<String, Object> getEmployeeMap(Long employeeId) {
        Recorder.record("dispatch", "service", "IHrmpRpcService", "method", "getEmployeeMap", "args", employeeId);
        return toMap(employee(employeeId));
    }

    @Override
    public DynamicObject getEmployeeLaborRelStatus(Long employeeId) {
        Recorder.record("dispatch", "service", "IHrmpRpcService", "method", "getEmployeeLaborRelStatus", "args", employeeId);
        DynamicObject employee = employee(employeeId);
        return employee == null ? null : employee.getDynamicObject("laborrelstatus");
    }

    private static DynamicObject employee(Long employeeId) {
        return employeeId == null ? null : HRMServiceHelper.employee(employeeId);
    }

    /** A row as the HR services answer it (HRMServiceHelper.toMap); empty for no row. */
    static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = HRMServiceHelper.toMap(row);
        return map == null ? new HashMap<>() : map;
    }
}
