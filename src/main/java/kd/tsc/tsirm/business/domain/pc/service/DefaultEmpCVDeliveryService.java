/*
 * Default delivery-bill handler for the CV delivery extension point: it only writes a fixed info
 * log line and returns null, leaving the parameter, résumé and delivery record untouched.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVdeliveryService;

public class DefaultEmpCVDeliveryService implements IEmpCVdeliveryService {

    private final Log log = LogFactory.getLog(DefaultEmpCVDeliveryService.class);

    @Override
    public BizResult deliveryBillHandler(DeliveryParam param, KResumeBO empCVBO, DynamicObject delivRecord) {
        log.info("kd.tsc.tsirm.business.domain.pc.service.DefaultEmpCVdeleveryService->deliveryBillHandler");
        return null;
    }
}
