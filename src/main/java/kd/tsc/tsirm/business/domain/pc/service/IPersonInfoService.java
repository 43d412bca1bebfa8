/*
 * Declares one operation: fetching a user's person information as a BizResult.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import kd.sdk.tsc.common.vo.BizResult;

public interface IPersonInfoService {

    BizResult getPersonInfo(Long userId);

}
