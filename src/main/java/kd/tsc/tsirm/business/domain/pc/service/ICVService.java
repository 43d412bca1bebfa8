/*
 * Declares CV operations keyed by user id or delivery parameters; all but getEmpCV and getEmpCVs
 * report their outcome as a BizResult, while those two return the résumé object and raw
 * DynamicObject rows.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;

public interface ICVService {

    BizResult bindAccount(Long userId);

    BizResult updateCV(KResumeBO kResumeBO);

    BizResult deliveryCV(DeliveryParam param);

    KResumeBO getEmpCV(Long userId);

    BizResult unPublishedCV(Long userId);

    BizResult createCandidate(DeliveryParam param, KResumeBO kResumeBO);

    DynamicObject[] getEmpCVs(Long userId);

    BizResult updateCVFormPersonInfo(Long userId);
}
