/*
 * Static pass-throughs to the remote personnel file service. One returns a person's primary file
 * as a DynamicObject, the other returns card field maps for a batch of file IDs. Both use
 * invokeHRService rather than the invokeHRMPService dispatch used by the other bridges in this
 * package.
 */
package kd.tsc.tsirm.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ExtHSPMService {

    private static Log logger = LogFactory.getLog(ExtHSPMService.class);
    private static Boolean showLogFlag = true;



    /**
     *  根据人员ID获取主档案信息
     * @param personId 人员ID
     * @return
     */
    public static DynamicObject getPrimaryErmanfFile(Long personId) {
        // The person ID is logged before the call so a failing lookup can be traced to its input.
        logger.info("getPrimaryErmanfFile-1> {}", personId);
        DynamicObject dynamicObject = (DynamicObject)HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getPrimaryErmanfFile", new Object[] {personId});
        return dynamicObject;
    }

    /**
     * 批量获取员工卡片信息
     * @param empfileIds     档案ID
     * @return
     */
    public static List<Map<String, Object>> getCardFields(List<Long> empfileIds) {

        List<Map<String, Object>> list = (List<Map<String, Object>>)HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getCardFields", new Object[] {empfileIds});

        return list;
    }
}
