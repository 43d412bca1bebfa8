/*
 * Blacklist status service: validateStatusChange reports whether the record's stored status is
 * blacklist; changes start from effecting or blacklisted current rows, and recovery starts from
 * blacklisted rows and returns them to effecting. After each batch it writes a join or remove
 * blacklist operation record. It never sets dataStatusEnum, so the base class's deltime handling
 * does not apply.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class IBlackListService extends AbstractResumeStatusService {

    @Override
    public boolean validateStatusChange(Long rsmId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
        // Loads by the given id from the entity named by entryNumber.
        DynamicObject rsm = helper.loadSingle(rsmId);
        return rsm.getString("datastatus").equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
    }

    @Override
    protected ResumeHisDataStatusEnum[] getChangeStatus() {
        return new ResumeHisDataStatusEnum[]{ResumeHisDataStatusEnum.EFFECTING,
                ResumeHisDataStatusEnum.BLACK_LIST};
    }

    /**
     * Also drives changeResumeStatus: the record is set to blacklist and its source, reason and
     * time are copied from the blacklist record.
     */
    @Override
    protected ResumeHisDataStatusEnum getRecoverStatusEnum() {
        return ResumeHisDataStatusEnum.BLACK_LIST;
    }

    @Override
    void afterStatusChangeResume(DynamicObject[] rsmDys) {
        // Records the join operation for every row saved by the batch change.
        this.rsmOpRecordService.commonOpRecord(rsmDys, OpDefEnum.JOIN_BLACKLIST);
    }

    @Override
    void afterRecoverResume(DynamicObject[] rsmDys) {
        // Records the removal operation for every row restored by the batch recovery.
        this.rsmOpRecordService.commonOpRecord(rsmDys, OpDefEnum.REMOVE_BLACKLIST);
    }

}
