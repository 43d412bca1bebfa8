/* Stand-in for kd.tsc.tsrbs.business.domain.rpc.IHrmpRpcService of tsrbs: calls into the HR master data (employees). */
package kd.tsc.tsrbs.business.domain.rpc;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IHrmpRpcService {

    /** The employee's data (references as "name_id"); empty when there is none. */
    Map<String, Object> getEmployeeMap(Long employeeId);

    /** The employee's labour relation status row; null when there is none. */
    DynamicObject getEmployeeLaborRelStatus(Long employeeId);
}
