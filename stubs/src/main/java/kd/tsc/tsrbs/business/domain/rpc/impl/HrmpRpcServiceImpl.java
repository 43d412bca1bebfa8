/*
 * Stand-in for kd.tsc.tsrbs.business.domain.rpc.impl.HrmpRpcServiceImpl of tsrbs: the HR master data
 * answered from the store: the employee is the hrpi_employee row (candidate, person, laborrelstatus,
 * startdate, enddate ...), its labour relation status the row its laborrelstatus refers to. Each call is
 * recorded as kind "dispatch".
 */
package kd.tsc.tsrbs.business.domain.rpc.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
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
        return employeeId == null ? null : new HRBaseServiceHelper("hrpi_employee").loadSingle(employeeId);
    }

    /** A row as the HR services answer it: plain values by name, references as "name_id"; empty for null. */
    static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (row == null) {
            return map;
        }
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                continue;
            }
            if (v instanceof DynamicObject || row.getDynamicObjectType().isReference(e.getKey())) {
                map.put(e.getKey() + "_id", DynamicObject.toLong(v));
            } else if (v instanceof ILocaleString) {
                map.put(e.getKey(), ((ILocaleString) v).getLocaleValue());
            } else {
                map.put(e.getKey(), v);
            }
        }
        return map;
    }
}
