/*
 * Stand-in for kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVdeliveryService of SDK: extension point that handles the
 * delivery bill of an employee's resume delivery (default: DefaultEmpCVDeliveryService).
 */
package kd.sdk.tsc.tsirm.extpoint.cv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;

public interface IEmpCVdeliveryService {

    BizResult deliveryBillHandler(DeliveryParam param, KResumeBO resume, DynamicObject delivRecord);
}
