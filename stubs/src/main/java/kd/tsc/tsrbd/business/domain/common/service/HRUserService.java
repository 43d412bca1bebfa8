/* Stand-in for kd.tsc.tsrbd.business.domain.common.service.HRUserService of tsrbd: users and persons read from the store (hrpi_person). */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRUserService {

    private HRUserService() {
    }

    /** The person index ids (pids) of these persons, in store order; persons without one are left out. */
    public static List<Long> getPersonPid(List<Long> personIds) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("hrpi_person");
        DynamicObject[] persons = helper.queryOriginalArray("id,personindexid",
                new QFilter[] {new QFilter("id", "in", personIds)});
        List<Long> pids = new ArrayList<>(persons.length);
        for (DynamicObject person : persons) {
            long pid = person.getLong("personindexid");
            if (pid != 0L && !pids.contains(pid)) {
                pids.add(pid);
            }
        }
        return pids;
    }
}
