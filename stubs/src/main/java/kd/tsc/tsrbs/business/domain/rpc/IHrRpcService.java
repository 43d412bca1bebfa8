/* Stand-in for kd.tsc.tsrbs.business.domain.rpc.IHrRpcService of tsrbs: calls into the HR core apps (termination, personnel). */
package kd.tsc.tsrbs.business.domain.rpc;

import java.util.Map;

import org.apache.commons.lang3.tuple.Triple;

public interface IHrRpcService {

    /** The quit bill id, employee id and person id of an HR change record; null when there is none. */
    Triple<Long, Long, Long> getEmployeeTriple(Long recordId);

    /** The quit bill's data; empty when there is none. */
    Map<String, Object> getHtmQuitBill(Long billId);

    /** The person's primary post (employee-position-organisation relation); empty when there is none. */
    Map<String, Object> getPrimaryEmpPosOrgRel(Long personId);
}
