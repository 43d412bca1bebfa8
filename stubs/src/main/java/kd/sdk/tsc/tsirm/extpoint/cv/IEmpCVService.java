/*
 * Stand-in for kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVService of SDK: extension point around the employee
 * resume services of PersonalCenterService (hooks before and after each).
 */
package kd.sdk.tsc.tsirm.extpoint.cv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;

public interface IEmpCVService {

    void beforeBindAccount(Long userId);

    void afterBindAccount(Long userId, BizResult result);

    void beforeUpdateCV(KResumeBO resume);

    void afterUpdateCV(KResumeBO resume, BizResult result);

    void beforeDeliveryCV(DeliveryParam param);

    void afterDeliveryCV(DeliveryParam param, BizResult result);

    void afterGetEmpCV(Long cvId, KResumeBO resume);

    void beforeUnPublishedCV(Long userId);

    void afterUnPublishedCV(Long userId, BizResult result);

    void beforeCreateCandidate(DeliveryParam param, KResumeBO resume);

    void afterCreateCandidate(DeliveryParam param, KResumeBO resume, BizResult result);

    void afterGetEmpCVs(Long userId, DynamicObject[] cvs);

    void beforeUpdateCVFormPersonInfo(Long cvId);

    void afterUpdateCVFormPersonInfo(Long cvId, BizResult result);
}
