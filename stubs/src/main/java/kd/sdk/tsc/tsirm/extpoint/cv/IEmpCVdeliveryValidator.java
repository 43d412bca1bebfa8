/*
 * Stand-in for kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVdeliveryValidator of SDK: extension point that checks an
 * employee's resume delivery (default: DefaultEmpCVDeliveryValidator).
 */
package kd.sdk.tsc.tsirm.extpoint.cv;

import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;

public interface IEmpCVdeliveryValidator {

    BizResult deleveryCVValidator(DeliveryParam param);

    Boolean shouldCreateDeliveryBill(DeliveryParam param, KResumeBO resume);
}
