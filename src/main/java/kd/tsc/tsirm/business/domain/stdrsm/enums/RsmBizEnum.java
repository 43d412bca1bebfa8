/*
 * Lets callers choose how changed resume fields are computed by picking an enum constant. Each
 * constant implements FieldService and delegates getChangeFieldValues(dy, stdRsmId) to its own
 * service: the duplicate-check service for RESUME_DUPLICATE and the operation-record service for
 * RESUME_OPERATE_RECORD.
 */
package kd.tsc.tsirm.business.domain.stdrsm.enums;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.DuplicateFieldService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.FieldService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.OperateRecordFieldService;

/**
 * 变化简历字段枚举
 */
public enum RsmBizEnum implements FieldService{

        /**
         * A new service object is built on every call, so no state carries over between calls.
         */
        RESUME_DUPLICATE(){
                @Override
                public Object getChangeFieldValues(DynamicObject dy, Long stdRsmId) {
                        return new DuplicateFieldService().getChangeFieldValues(dy, stdRsmId);
                }
        },

        RESUME_OPERATE_RECORD() {
                @Override
                public Object getChangeFieldValues(DynamicObject dy, Long stdRsmId) {
                        return new OperateRecordFieldService().getChangeFieldValues(dy, stdRsmId);
                }
        },

    ;

}
