/*
 * Records a change in an employee's labor-relation status. A new status record is filled from the
 * input map and linked to the talent-pool record found by employee id; when no talent record
 * exists the method stops and returns null without saving anything. Otherwise it inserts the
 * status record, puts the status class on the talent record, releases the certificate when the
 * talent status is "B", and cancels the employee's pending change records. It then expires
 * application files of that talent record and finally writes the status class and status "C"
 * without adding a version record.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.laborrel.impl;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.business.domain.laborrelstatus.LaborRelStatusHelper;
import kd.tsc.tsirm.business.domain.operationmanage.CreateOperationManageService;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.laborrel.LaborRelStatusService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsrbd.business.domain.common.service.HRUserService;

/**
 * 人员在职状态
 */
public class LaborRelStatusServiceImpl implements LaborRelStatusService {

    private static final Log log = LogFactory.getLog(LaborRelStatusServiceImpl.class);

    @Override
    public DynamicObject laborRelStatusHandle(Map<String, Object> map) {
        log.info("LaborRelStatusServiceImpl.laborRelStatusHandle.map->{}",map);

        DynamicObject laborRelStatus = LaborRelStatusHelper.generateLaborRelStatus();
        // The private overload fills laborRelStatus in place and returns the talent record it
        // found, so the status record is filled even on the null path but is only inserted below.
        DynamicObject stdRsm = this.laborRelStatusHandle(laborRelStatus,map);
        // Null means no talent record matches employeeId; the caller gets null and no status
        // record, certificate release or cancellation happens.
        if(Objects.isNull(stdRsm)){
            return null;
        }
        // 插入人员在职状态信息
        LaborRelStatusHelper.insertLaborRelStatus(laborRelStatus);

        // 回写一份信息到标准人才库
        this.stdRsmHandle(stdRsm,map);

        // 处理证书相关
        this.handleCert(stdRsm,map);

        // 当前人员变动记录作废
        CreateOperationManageService.Singleton.INSTANCE.getInstance().cancelToUpdateOperationManage((Long) map.get("employeeId"));

        // 作废申请单标准人才库业务数据
        AppFileStatusHelper.expireAppFilesByStdRsmId(ImmutableList.of(stdRsm.getLong("id")));

        // Fields for the final talent update; 16 is only the initial capacity.
        Map<String,Object> stdRsmMap = new HashMap<>(16);
        stdRsmMap.put("labrelstatuscls",map.get("labRelStatusClsId"));
        // Status "C" is written only here, after handleCert has already read the status from the
        // loaded object, so the "B" check sees the value from before this change.
        stdRsmMap.put("status","C");

        //标准人才库在职状态变更不添加版本记录
        ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        // Goes through the main resume service's no-history update, so the status change leaves no
        // version entry; the talent record's main id is the key.
        resumeService.updateStdRsmWithNoHistory(stdRsm.getLong("id"),stdRsmMap);

        log.info("LaborRelStatusServiceImpl.laborRelStatusHandle.end");
        return stdRsm;
    }

    /**
     * Releases the certificate only when the talent record's status is "B"; for any other status,
     * including null, nothing happens, and personId must be a Long in the map.
     */
    private void handleCert(DynamicObject stdRsm, Map<String, Object> map) {
        String status = stdRsm.getString("status");
        if("B".equals(status)){
            Long personId = (Long) map.get("personId");
            // 释放证书
            TSIRMCertCommonHelper.releaseCertByPid("2+TXFE9NU13A", "tsirm_stdrsm",
                    HRUserService.getPersonPid(ImmutableList.of(personId)));
        }



    }

    /**
     * Changes only the in-memory talent object; the stored value is written by
     * updateStdRsmWithNoHistory in the public method.
     */
    private void stdRsmHandle(DynamicObject stdRsm, Map<String, Object> map) {
        stdRsm.set("labrelstatuscls",map.get("labRelStatusClsId"));
    }

    /**
     * Copies the map values onto the status record under the entity's field names, e.g.
     * laborreltime becomes changedate and posstatus_id becomes poststate.
     */
    private DynamicObject laborRelStatusHandle(DynamicObject laborRelStatus,Map<String, Object> map) {
        Long employeeId = (Long) map.get("employeeId");
        laborRelStatus.set("laborrelstatus",map.get("laborrelstatus"));
        laborRelStatus.set("changedate",map.get("laborreltime"));
        laborRelStatus.set("empid",employeeId);
        laborRelStatus.set("labrelstatuscls",map.get("labRelStatusClsId"));
        laborRelStatus.set("poststate",map.get("posstatus_id"));
        // 变动类型
        laborRelStatus.set("changetype",map.get("changetype"));

        DynamicObject stdRsm = LaborRelStatusHelper.selectStdRsmByEmpId(employeeId);
        if(Objects.nonNull(stdRsm)){
            // Stores only the talent record's id as the stdrsm reference; with no talent record
            // the field stays unset.
            laborRelStatus.set("stdrsm",stdRsm.getLong("id"));
        }
        return stdRsm;
    }

}
