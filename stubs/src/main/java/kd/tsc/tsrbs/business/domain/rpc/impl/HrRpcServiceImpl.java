/*
 * Stand-in for kd.tsc.tsrbs.business.domain.rpc.impl.HrRpcServiceImpl of tsrbs: the HR core apps answered
 * from the store: an HR change record is the row with the record id (its "bill" the quit bill, else the
 * row itself is the bill; its "employee" and "person", else the employee's person); a quit bill is the row
 * with the bill id; a person's primary post is HRMServiceHelper's primary hrpi_empposorgrel row.
 * Each call is recorded as kind "dispatch".
 */
package kd.tsc.tsrbs.business.domain.rpc.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.stubs.host.Recorder;
import kd.stubs.store.DataStore;
import kd.tsc.tsrbs.business.domain.rpc.IHrRpcService;

import org.apache.commons.lang3.tuple.Triple;

public class HrRpcServiceImpl implements IHrRpcService {

    @Override
    public Triple<Long, Long, Long> getEmployeeTriple(Long recordId) {
        Recorder.record("dispatch", "service", "IHrRpcService", "method", "getEmployeeTriple", "args", recordId);
        DynamicObject record = recordId == null ? null : DataStore.get().findById(recordId);
        if (record == null) {
            return null;
        }
        long billId = record.getLong("bill.id") != 0L ? record.getLong("bill.id") : recordId;
        long employeeId = record.getLong("employee.id");
        long personId = record.getLong("person.id") != 0L ? record.getLong("person.id") : record.getLong("employee.person.id");
        return Triple.of(billId, employeeId, personId);
    }

    @Override
    public Map<String, Object> getHtmQuitBill(Long billId) {
        Recorder.record("dispatch", "service", "IHrRpcService", "method", "getHtmQuitBill", "args", billId);
        return HrmpRpcServiceImpl.toMap(billId == null ? null : DataStore.get().findById(billId));
    }

    @Override
    public Map<String, Object> getPrimaryEmpPosOrgRel(Long personId) {
        Recorder.record("dispatch", "service", "IHrRpcService", "method", "getPrimaryEmpPosOrgRel", "args", personId);
        return HrmpRpcServiceImpl.toMap(HRMServiceHelper.primaryEmpPosOrgRel(personId));
    }
}
