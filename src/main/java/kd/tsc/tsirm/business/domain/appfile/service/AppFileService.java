/*
 * Exposes applicant-file validation and locking as instance methods on one shared object,
 * delegating each call to a static helper.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.List;

import kd.bos.entity.validate.ValidateResult;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

public class AppFileService {

    /**
     * Eagerly created singleton returned by getInstance. The class holds no state.
     */
    private static final AppFileService appFileService = new AppFileService();

    public static AppFileService getInstance() {
        return appFileService;
    }

    private AppFileService() {
    }

    /**
     * 校验应聘档案是否在流程中并且被锁
     * @param appFileIdList
     * @return
     */
    public ValidateResult validateAppFileInProcessAndLocked(List<Long> appFileIdList) {
        // Passes a null operation name. The trailing true is the same flag that the named overload
        // passes.
        return AppFileOpHelper.validateAppFiles(appFileIdList, null,true);
    }

    /**
     * 校验应聘档案是否在流程中并且被锁
     * @param appFileIdList
     * @param operationName
     */
    public ValidateResult validateAppFileInProcessAndLocked(List<Long> appFileIdList, String operationName) {
        return AppFileOpHelper.validateAppFiles(appFileIdList, operationName,true);
    }

    /**
     * 锁定应聘档案
     *
     * @param appFileIdList
     */
    public void lockAppFiles(List<Long> appFileIdList, Long lockerId) {
        // This two-argument lock delegates to AppFileFlowLockHelper, while the four-argument
        // overload uses AppFileFlowLockControlHelper. The two overloads do not share an
        // implementation.
        AppFileFlowLockHelper.lockAppFiles(appFileIdList, lockerId);
    }

    /**
     * 锁定应聘档案
     * @param appFileIdList
     * @param lockerId
     * @param appFileOperateEnum
     * @param directLock
     */
    public void lockAppFiles(List<Long> appFileIdList, Long lockerId, AppFileOperateEnum appFileOperateEnum, boolean directLock) {
        // The operation enum and directLock are passed through unchanged.
        AppFileFlowLockControlHelper.lockAppFiles(appFileIdList, lockerId, appFileOperateEnum, directLock);
    }


}
