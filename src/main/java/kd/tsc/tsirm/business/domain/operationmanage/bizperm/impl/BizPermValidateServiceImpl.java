/*
 * Decides whether a user holds business permission by resolving the user to an employee through
 * the HRPI person service, then fetching that employee's employment record through the HRPI
 * employee service, and requiring the record's status id to equal a fixed constant. When the
 * configuration check is requested, the record's labor relation type must also be among the types
 * whose class is listed in the tsrbd_bizpermconfig parameter, and a passing employee is then
 * registered through CreateOperationManageService. An exception anywhere along this path yields
 * FALSE instead of propagating.
 */
package kd.tsc.tsirm.business.domain.operationmanage.bizperm.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tsc.tsirm.business.domain.operationmanage.CreateOperationManageService;
import kd.tsc.tsirm.business.domain.operationmanage.bizperm.IBizPermValidateService;
import kd.tsc.tsrbd.business.domain.config.service.BizConfigParamHelper;

public class BizPermValidateServiceImpl implements IBizPermValidateService {
    private final static Log logger = LogFactory.getLog(BizPermValidateServiceImpl.class);

    /**
     * Status id that the employment record must carry; the check uses equals on this value, so a
     * null status from the record fails.
     */
    Long LABREL_STATUS_PRD_ING = 1010L;
    private BizPermValidateServiceImpl() {
    }

    /**
     * Returns the single instance held by the nested holder class, which the JVM initialises on
     * first access; the private constructor keeps other code from creating more.
     */
    public static BizPermValidateServiceImpl getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static BizPermValidateServiceImpl INSTANCE = new BizPermValidateServiceImpl();
    }

    @Override
    public Boolean hasBizPerm(Long userId) {
        return hasBizPerm(userId, Boolean.FALSE);
    }

    @Override
    public Boolean hasBizPermInLaborrelTypeConf(Long userId) {
        return hasBizPerm(userId, Boolean.TRUE);
    }

    // 判断是否有业务权限
    // 1. 获取用户对应的员工id
    // 2. 获取员工id对应的任职信息
    // 3. 判断员工id的当前任职是否是在任状态
    // 4. 是否需要判断是有在业务权限配置范围

    /**
     * @param userId userId
     * @param inConf 是否需要判断业务权限配置
     * @return Boolean
     */
    @Override
    public Boolean hasBizPerm(Long userId, Boolean inConf) {
        try {
            Long empId = getEmpId(userId);
            // getEmpId returns 0L, not null, when no employee mapping exists, so both null and
            // zero end as no permission.
            if (empId == null || empId.equals(0L))  return Boolean.FALSE;
            Map<String, Object> empentrel = getEmpentrel(empId);
            logger.info("BizPermValidateServiceImpl empentrel {}", empentrel);
            // A null record map from the service throws here, is caught below and ends as FALSE.
            Long labrelstatusprd_id = (Long) empentrel.get("labrelstatusprd_id");
            if (!LABREL_STATUS_PRD_ING.equals(labrelstatusprd_id)) {
                return Boolean.FALSE;
            }
            if (inConf) {
                Long laborreltype = (Long) empentrel.get("laborreltype_id");
                if (laborreltype != null) {
                    List<Long> idList = getBizPermConf();
                    if (!idList.contains(laborreltype)) {
                        return Boolean.FALSE;
                    }
                    // Reached only when the configuration check passes; the employee is registered
                    // before TRUE is returned, and an exception from that call turns the result
                    // into FALSE.
                    CreateOperationManageService.Singleton.INSTANCE.getInstance().addOperationManage(empId);
                } else {
                    return Boolean.FALSE;
                }
            }
        } catch (Exception exception) {
            // The exception itself is not logged, so a failed lookup, cast or config read all
            // surface as a plain FALSE.
            logger.error("getEmpEntrel Error");
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    // 获取任职信息
    private Map<String, Object> getEmpentrel(Long empId) {
        return  (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "getEmpentrel", new Object[]{empId});
    }

    // 通过用户id获取员工id
    private Long getEmpId(Long userId) {
        Map<String, Long> personModelIdMap = getPersonModelIdByUserId(userId);
        if (personModelIdMap != null && personModelIdMap.containsKey("employee")) {
            return personModelIdMap.get("employee");
        }
        return 0L;
    }

    // 获取人事id和员工id
    private Map<String, Long> getPersonModelIdByUserId(Long userId) {
        Map<String, Object> result =  (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getPersonModelIdByUserId", new Object[]{userId});
        // Only the data entry of the response is used; a missing response or missing data gives
        // null, which getEmpId turns into 0L.
        if (result != null && result.get("data") != null) {
            return (Map<String, Long>) result.get("data");
        }
        return null;
    }

    // 获取业务权限配置
    public List<Long> getBizPermConf() {
        BizConfigParamHelper paramHelper = new BizConfigParamHelper();
        // The parameter holds labor relation type class ids; each element is converted through its
        // string form, so numeric and string ids both become Long.
        Object[] ids = (Object[]) paramHelper.get("tsrbd_bizpermconfig", "laborreltypecls");
        List<Long> clsIds = Arrays.stream(ids).map(id -> Long.valueOf(id.toString())).collect(Collectors.toList());
        //查询所有clsIds 下的任职类型
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_laborreltype");
        QFilter qFilter = new QFilter("laborreltypecls", "in", clsIds);
        DynamicObject[] types = serviceHelper.queryOriginalArray("id", new QFilter[]{qFilter});
        // Returns the id of every hbss_laborreltype whose class is among the configured ones;
        // hasBizPerm then searches this list for the employee's type.
        return Arrays.stream(types).map(type -> type.getLong("id")).collect(Collectors.toList());
    }
}
