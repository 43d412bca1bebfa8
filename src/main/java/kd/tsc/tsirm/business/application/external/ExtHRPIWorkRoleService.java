/*
 * Looks up the main people in charge of organizations and the superiors of roles through the
 * remote work-role service. Each pair has a batch method taking a list of IDs and returning raw
 * rows. It also has a single-ID method that wraps its ID in a one-element list, calls the batch
 * method and maps the rows to person IDs.
 */
package kd.tsc.tsirm.business.application.external;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ExtHRPIWorkRoleService {

    /**
     * 根据组织id，查询负责人
     * @param orgId
     * @return
     */
    public static List<Long> getMainChargeIdByOrg(Long orgId) {
        List<Long> person = null;
        List<Map<String, Object>> maps = getMainChargeInfoByOrg(Collections.singletonList(orgId));
        if (maps!=null&&maps.size()>0){
             // Returns null, not an empty list, when the reply is null or empty, so callers must
             // check; rows here are read by the key person.
             person = maps.stream().map(temp -> (Long) temp.get("person")).collect(Collectors.toList());
        }

        return person;
    }

    /**
     * 根据组织id查询负责人信息
     * @param orgIds
     * @return
     */
    public static List<Map<String,Object>> getMainChargeInfoByOrg(List<Long> orgIds) {
        // The current time is passed as the query date, so the result reflects assignments at the
        // moment of the call.
        return (List<Map<String,Object>>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIWorkRoleService", "getMainChargeInfoByOrg", new Object[] { orgIds, new Date() });
    }

    /**
     * 根据岗位id查询上级
     * @param roleId
     * @return
     */
    public static List<Long> getSuperiorIdByRole(Long roleId) {
        List<Long> person = null;
        List<Map<String, Object>> maps = getSuperiorByRole(Collections.singletonList(roleId));
        if (maps!=null&&maps.size()>0){
            // Person IDs are read under the dotted key person.id rather than person; a row without
            // that key adds a null entry, and an empty reply returns null.
            person = maps.stream().map(temp -> (Long) temp.get("person.id")).collect(Collectors.toList());
        }

        return person;
    }


    /**
     * 根据岗位id查询上级
     * @param roleIds
     * @return
     */
    public static List<Map<String,Object>> getSuperiorByRole(List<Long> roleIds) {
        return (List<Map<String,Object>>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIWorkRoleService", "getSuperiorByRole", new Object[]{roleIds});
    }


}
