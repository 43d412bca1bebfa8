/*
 * Looks up the primary (isprimary = 1) position and organisation relation rows in
 * "hrpi_empposorgrel" for the given persons. The lookup can be narrowed to some admin
 * organisations. Each row is flattened into a map holding the person id, the admin organisation,
 * position, standard position and job names, and the position type.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 查询员工
 *
 * @description  查询花名册员工相关信息
 */
public class OperationManageEmployeeService {

    public static List<Map<String, Object>> queryEmpposorgrel(List<Long> personIds, List<Long> adminorgIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter qFilter = new QFilter("person.id", "in", personIds)
                .and("isprimary", "=", "1");
        // A null or empty adminorgIds adds no organisation filter, so all primary relations of the
        // persons are returned.
        if (CollectionUtils.isNotEmpty(adminorgIds)) {
            qFilter.and("adminorg.id", "in", adminorgIds);
        }
        DynamicObject[] query = hrBaseServiceHelper.query(
                "person.id,adminorg.id,adminorg.name,apositiontype,position.id,position.name,job.id,job.name," +
                        "stdposition.id,stdposition.name", qFilter.toArray());
        // The list is sized from the query result before the emptiness check, and an empty result
        // yields an empty list, not null.
        List<Map<String, Object>> result = Lists.newArrayListWithCapacity(query.length);
        if (ArrayUtils.isEmpty(query)) {
            return result;
        }
        for (DynamicObject emp : query) {
            // The keys "adminorg", "position", "stdposition" and "job" carry display names, not
            // ids; only "person" carries an id.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            map.put("person", emp.get("person.id"));
            map.put("adminorg", emp.getString("adminorg.name"));
            map.put("apositiontype", emp.get("apositiontype"));
            map.put("position", emp.getString("position.name"));
            map.put("stdposition", emp.getString("stdposition.name"));
            map.put("job", emp.getString("job.name"));
            result.add(map);
        }

        return result;
    }
}
