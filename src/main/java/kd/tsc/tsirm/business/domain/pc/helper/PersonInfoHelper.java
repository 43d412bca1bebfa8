/*
 * Resolves people for a platform user id, mostly by calling getPersonInfo,
 * getPersonModelIdByUserId and getPersonMainOrgId on the "hrpi" IHRPIPersonService through
 * HRMServiceHelper, and reads "bos_user" rows directly. getPersonId and getEmpId both read one key
 * from the map that getPersonModelIdByUserId returns. getPersonMainOrgId chains the current
 * request's user through getPersonId before asking for the organisation.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.common.enums.pc.PersonModelEnum;

public class PersonInfoHelper {

    public static Map<String, Object> getPersonInfo(Long personId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonInfo", new Object[]{personId});
    }

    /**
     * 获取人员模型id
     * @param userId
     * @return
     */
    public static Long getPersonId(Long userId) {
        Long personId = null;

        // A null map or a missing key gives 0L, not null, so callers test for 0 to detect a user
        // without this person model.
        Map<String, Long> personModelIdMap = getPersonModelIdByUserId(userId);
        String employee = PersonModelEnum.PERSON_MODEL_PERSON.getPersonModel();
        if (personModelIdMap !=null && personModelIdMap.containsKey(employee)) {
            personId = personModelIdMap.get(employee);
        } else {
            personId = 0L;
        }
        return personId;
    }

    /**
     * 获取人员模型id
     * @param userId
     * @return
     */
    public static Long getEmpId(Long userId) {
        Long empId = null;

        Map<String, Long> personModelIdMap = getPersonModelIdByUserId(userId);
        // Same lookup as getPersonId but reads the employee-model key, again falling back to 0L.
        String employee = PersonModelEnum.PERSON_MODEL_EMPLOYEE.getPersonModel();
        if (personModelIdMap !=null && personModelIdMap.containsKey(employee)) {
            empId = personModelIdMap.get(employee);
        } else {
            empId = 0L;
        }
        return empId;
    }

    public static Map<String, Long> getPersonModelIdByUserId(Long userId) {
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonModelIdByUserId", new Object[]{userId});
        // Returns null when the service returns nothing or has no "data" entry; the cast is
        // unchecked, so the map values are taken to be Long ids.
        if (result == null || result.get("data") ==null) {
            return null;
        } else {
            return (Map<String, Long>) result.get("data");
        }
    }

    /**
     * 查询bos_user的用户
     * @param userId
     * @return
     */
    public static DynamicObject  getSimplePersonInfo(Long userId, String prop) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_user");
        // prop is the field list to load, for example "id" or "name,gender,phone,email", and
        // userId is matched as the primary key.
        return serviceHelper.queryOne(prop, userId);

    }

    public static boolean isExistUser(Long userId) {
        DynamicObject dynamicObject = getSimplePersonInfo(userId, "id");
        // Loading only the id is enough to tell whether the user row exists.
        return !HRObjectUtils.isEmpty(dynamicObject);
    }
    public static Long getPersonMainOrgId(){
        // personId is 0L when the current user has no person model, and that 0 is passed on to the
        // service unchanged.
        Long personId = PersonInfoHelper.getPersonId(RequestContext.get().getCurrUserId());
        // 获取人员主职组织
        return (Long) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonMainOrgId", new Object[]{personId});
    }
}
