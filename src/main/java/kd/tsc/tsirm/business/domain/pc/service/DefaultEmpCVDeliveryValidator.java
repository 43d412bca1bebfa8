/*
 * Default validator for the CV delivery extension point: delivery passes only when the user's
 * account has a résumé binding, and this default never asks for a delivery bill to be created.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVdeliveryValidator;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.common.enums.pc.PCServiceErrorStatusEnum;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;

public class DefaultEmpCVDeliveryValidator implements IEmpCVdeliveryValidator {


    private final Log log = LogFactory.getLog(DefaultEmpCVDeliveryValidator.class);

    @Override
    public BizResult deleveryCVValidator(DeliveryParam param) {
        Long userId = param.getUserId();
        // The binding is looked up by the account field with the user id; a null relation means
        // the user has no bound résumé.
        DynamicObject rel = EmpCVHelper.queryEmpCVRel("account", userId);

        log.info("kd.tsc.tsirm.business.domain.pc.service.DefaultEmpCVdeleveryValidator#deleveryCVValidator userId={}", userId);

        if (rel == null) {
            // The failure carries ACCOUNT_NOTBINDING as its status and the null relation as its
            // data.
            return BizResults.failed(PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus(), "Account number has not been binding!", rel);
        }
        return BizResults.success();
    }

    @Override
    public Boolean shouldCreateDeliveryBill(DeliveryParam param, KResumeBO kResumeBO) {
        log.info("kd.tsc.tsirm.business.domain.pc.service.DefaultEmpCVdeleveryValidator#shouldCreateDeliveryBill");
        return Boolean.FALSE;
    }
}
