/*
 * Stand-in for kd.tsc.tsrbs.business.domain.base.MiddleGroundPersonHelper of tsrbs: employee data of the
 * HR master data for candidates who were hired: the hrpi_employee rows whose candidate is one of the given
 * candidate ids, keyed by that candidate id, as JSON (employee, startdate, enddate, and laborreltype,
 * laborrelstatus as ids when set). The lookup is recorded as kind "dispatch".
 */
package kd.tsc.tsrbs.business.domain.base;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.stubs.host.Recorder;

public final class MiddleGroundPersonHelper {

    private MiddleGroundPersonHelper() {
    }

    public static Map<Long, JSONObject> getEmployeeData(List<Long> candidateIds) {
        Recorder.record("dispatch", "service", "MiddleGroundPersonHelper", "method", "getEmployeeData",
                "args", candidateIds);
        Map<Long, JSONObject> data = new HashMap<>();
        if (candidateIds == null || candidateIds.isEmpty()) {
            return data;
        }
        QFilter filter = new QFilter("candidate", "in", candidateIds);
        for (DynamicObject employee : new HRBaseServiceHelper("hrpi_employee").loadDynamicObjectArray(new QFilter[] {filter})) {
            JSONObject json = new JSONObject();
            json.put("employee", employee.getLong("id"));
            json.put("startdate", employee.getDate("startdate"));
            json.put("enddate", employee.getDate("enddate"));
            putId(json, "laborreltype", employee.getLong("laborreltype.id"));
            putId(json, "laborrelstatus", employee.getLong("laborrelstatus.id"));
            data.put(employee.getLong("candidate.id"), json);
        }
        return data;
    }

    private static void putId(JSONObject json, String key, long id) {
        if (id != 0L) {
            json.put(key, id);
        }
    }
}
