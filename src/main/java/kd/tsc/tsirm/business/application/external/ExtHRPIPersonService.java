/*
 * Static bridge to the remote person service of the HR personnel app. Base info and the primary
 * position-organization relation come back as single maps for one person ID, and education history
 * comes back as a list of rows from the education entity. Each method passes its arguments
 * positionally and casts the reply without checks, so a null reply is returned as null.
 */
package kd.tsc.tsirm.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * @description 调用HR人员服务的桥接类
 */
public class ExtHRPIPersonService {



    /** 人员教育分录 */
    private static final String T_HRPI_PEREDUEXP ="hrpi_pereduexp";

    private static final Log logger = LogFactory.getLog(ExtHRPIPersonService.class);
    private static Boolean showLogFlag = true;


    /**
     * 获取人员信息
     * @param personId 人员ID
     * @return
     */
    public static Map<String, Object> getPersonBaseInfo(Long personId) {
        Map<String, Object> data = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonBaseInfo", new Object[]{personId});
        return data;
    }

    /**
     * 获取人员主任职记录信息
     * @param personId 人员ID
     * @return
     */
    public static Map<String, Object> getPrimaryEmpposorgrel(Long personId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPrimaryEmpposorgrel", new Object[] {personId});
    }

    /**
     * 获取人员教育经历
     * @param personId
     * @return
     */
    public static List<Map<String,Object>> getPersonEduExp(Long personId) {
        // The generic attachment lookup takes the entity name, so one remote method serves
        // education rows here and any other attached table passed to listPersonAttachs.
        return listPersonAttachs(personId, T_HRPI_PEREDUEXP);
    }

    /**
     *  获取人员分录数据信息
     * @param personId  人员ID
     * @param attachEntityName  人员数据表头
     * @return
     */

    private  static List<Map<String, Object>> listPersonAttachs(Long personId, String attachEntityName) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "listPersonAttachs", new Object[]{personId, attachEntityName});
    }
}
