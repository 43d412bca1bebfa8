/*
 * Static pass-throughs to the remote employee service of the HR personnel app, returning employee
 * records and their attached entries as loosely typed maps. Single-employee methods call
 * getEmployee or listEmployeeAttachs. Batch methods call listEmployees or
 * listBatchPropEmployeeAttachs with a comma-separated property list and an attached entity name,
 * so only the listed fields are requested. Apart from the logger and the entity-name constants no
 * state is kept, and replies are returned as received, null included.
 */
package kd.tsc.tsirm.business.application.external;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ExtHRPIEmployeeService {


    private static Log logger = LogFactory.getLog(ExtHRPIEmployeeService.class);


    /**
     * Entity names passed as attachEntityName to select which attached table the remote service
     * reads.
     */
    private  static  final  String HRPI_EMPPOSORGREL = "hrpi_empposorgrel";
    private  static  final  String HRPI_EMPJOBREL = "hrpi_empjobrel";


    /**
     * 获取员工数据信息
     * @param employeeId
     * @return
     */
    public static Map<String, Object> getEmployee(Long employeeId) {
        // The reply is cast to a map without checks; a null reply is returned as null.
        Map<String, Object> data = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "getEmployee", new Object[]{employeeId});
        return data;
    }

    /**
     * 批量查询员工基本信息数据
     * @param employeeIds    List<Long>  员工ID
     * @return
     */
    public static List<Map<String,Object>> listEmployees(List<Long> employeeIds) {
        List<Map<String,Object>>  data = (List<Map<String,Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployees", new Object[]{employeeIds});
        return data;
    }

    /**
     * 批量查询员工、人员主表、分录属性信息
     * @param employeeIds    List<Long>  员工ID
     * @param selectProps   String 查询属性
     * @param attachEntityName String 分录名
     * @return
     */
    private static List<Map<String, Object>> listBatchPropEmployeeAttachs (List<Long> employeeIds, String selectProps, String attachEntityName) {
        // selectProps is a comma-separated field list, where dotted paths such as jobseq.name
        // reach into referenced records.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs", new Object[]{employeeIds,selectProps,attachEntityName});
    }

    /**
     * 获取员工任职经历
     *
     * @param employeeIds employeeIds
     * @return List<Map<String, Object>>  hrpi_empjobrel
     */
    public static List<Map<String, Object>> getEmpJobRelObj(List<Long> employeeIds) {
        // 查询属性
        final String selectProps = "employee,person,jobseq.name,joblevel.name,jobgrade.name,joblevel.id,jobgrade.id";
        // Makes the same remote call as listBatchPropEmployeeAttachs directly, with a fixed list
        // covering job sequence, level and grade names plus level and grade IDs from the
        // job-relation entity.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs", new Object[]{employeeIds, selectProps, HRPI_EMPJOBREL});
    }


    /**
     * 获取员工任职经历
     *
     * @param  employeeId 员工ID
     * @return List<Map<String, Object>>  hrpi_empjobrel
     */
    public static List<Map<String,Object>> getEmpJobRelObj(Long employeeId) {
       // Unlike the batch overload, this goes through listEmployeeAttachs and passes no field
       // list.
       return listEmployeeAttachs(employeeId, HRPI_EMPJOBREL);
    }

    
    
    /**
     * 获取员工分录数据
     * @param employeeId  员工ID
     * @param attachEntityName  获取的分录属性名
     * @return
     */
    private static List<Map<String,Object>> listEmployeeAttachs(Long employeeId, String attachEntityName) {
        return  (List<Map<String,Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployeeAttachs", new Object[] {employeeId, attachEntityName});

    }
    
    
    /**
     * 批量获取员工列表信息
     * @param employeeIds   员工ID
     * @return List<Map<String, Object>>  hrpi_empposorgrel
     */
    public static List<Map<String,Object>> getEmpposorgrel(List<Long> employeeIds) {
        // 查询属性
        final String selectProps = "id,boid,iscurrentversion,person,employee,depemp,businessstatus,isprimary";
        // The input IDs are logged as JSON before the call so the request can be matched to its
        // result in the log.
        logger.info("kd.tsc.tsirm.business.application.external.ExtHRPIEmployeeService->getEmpposorgrel param:{}", JSONObject.toJSONString(employeeIds));
        List<Map<String,Object>> data = listBatchPropEmployeeAttachs(employeeIds, selectProps, HRPI_EMPPOSORGREL);
        // The result is logged only when it is non-empty; null or empty lists are returned
        // unchanged.
        if(data !=null && data.size() > 0) {
            logger.info("kd.tsc.tsirm.business.application.external.ExtHRPIEmployeeService->getEmpposorgrel data :{}", JSONObject.toJSONString(data));
        }
        return data;
    }    


    
}
