/* Stand-in for kd.sdk.tsc.tsirm.extpoint.cv.IEmpFileQueryService of SDK: extension point after an employee's file is loaded. */
package kd.sdk.tsc.tsirm.extpoint.cv;

import kd.sdk.tsc.common.vo.KResumeBO;

public interface IEmpFileQueryService {

    void afterLoadEmpFile(Long userId, KResumeBO empFile);
}
