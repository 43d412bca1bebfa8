/*
 * Looks up the people in charge of organizations through the remote HR personnel service, either
 * as raw rows keyed by organization ID for a given date, or as a flat list of person IDs for one
 * organization as of now.
 */
package kd.tsc.tsirm.business.application.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ExtHRPIChargeService {

    /* @return 组织负责人信息
     * @param orgIds 组织id列表
     * @param queryDate 查询日期
    */
    public static Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(List<Long> orgIds, Date queryDate){
        return (Map<Long, List<Map<String, Object>>>)HRMServiceHelper.invokeHRMPService("hrpi","IHRPIChargeService", "queryChargePersonByOrgId", new Object[]{orgIds, queryDate});
    }

    /*
    * 查询组织负责人
    * @param orgId 组织id
    * @return 负责人id
    * */
    public static List<Long> getChargePersonByOrgId(Long orgId){
        List<Long> returnData = new ArrayList<>(12);
        List<Long> orgIds = Collections.singletonList(orgId);
        // The single ID is queried with the current time, then every row under every map value is
        // flattened into person IDs cast to Long; a null or empty reply gives an empty list, never
        // null.
        Map<Long, List<Map<String, Object>>> data = queryChargePersonByOrgId(orgIds, new Date());
        if (data != null && !data.isEmpty()){
            for (List<Map<String, Object>> row : data.values()){
                for (Map<String, Object> item : row){
                    returnData.add((Long)item.get("person"));
                }
            }
        }
        return returnData;
    }


}
