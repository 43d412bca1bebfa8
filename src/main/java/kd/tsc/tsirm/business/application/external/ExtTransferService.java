/*
 * Queries transfer bills for a list of IDs filtered by status values through the platform dispatch
 * helper, logs the reply as JSON and returns it unchanged.
 */
package kd.tsc.tsirm.business.application.external;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ExtTransferService {


    private static Log logger = LogFactory.getLog(ExtTransferService.class);
    /**
     * 查询人员调动单据信息
     * @param bdepempIds
     * @param statusFilters   状态数组值
     * @return
     */
    public static Map<String, Object> queryTransferBillInfoByBdepempIds(List<Long> bdepempIds, String[] statusFilters) {
        Map<String, Object> returnData = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hr", "hdm", "ITransferService",
                "queryTransferBillInfoByBdepempIds", new Object[] { bdepempIds, statusFilters });

        // Only a non-null reply is logged; a failure while serializing it is caught and logged
        // without the payload, so the reply still reaches the caller.
        if (returnData != null) {
            try {
                logger.info("kd.tsc.tsirm.business.application.external.ExtTransferService->queryTransferBillInfoByBdepempIds returnData = {}", JSON.toJSONString(returnData));
            } catch (Exception e) {
                logger.info("kd.tsc.tsirm.business.application.external.ExtTransferService->queryTransferBillInfoByBdepempIds");
            }
        }
        return returnData;

    }


}
