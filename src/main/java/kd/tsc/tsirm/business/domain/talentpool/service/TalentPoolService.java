/*
 * Entry points for reserving candidates into talent pools. checkPermission returns a serialized
 * failure message when the talent-pool permission check fails. It delegates to candidate lookup
 * from application files when file ids and a page number are given, and otherwise returns null.
 * saveReserveRecord builds and saves reserve records, updates the standard resumes and their
 * modify time, and removes the candidates from pool 1010. It then writes an operation record and
 * returns the success payload.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;

public class TalentPoolService {

    private static final Log logger = LogFactory.getLog(TalentPoolService.class);

    public static String checkPermission(List<Long> appFileIds, String btnNum, String pageNumber) {
        // Both non-null outcomes are JSON strings. Null means the user is permitted but there is
        // nothing to look up, for example when appFileIds is null or pageNumber is empty.
        if (!CheckPermissionHelper.getInstance().checkTstpmPermission()) {
            TalentPoolFallMessage talentPoolFallMessage = new TalentPoolFallMessage();
            // The failure payload carries flag false, an empty candidate list and error message
            // number 1.
            talentPoolFallMessage.setFlag(false);
            talentPoolFallMessage.setCandidateIds(new ArrayList<>());
            talentPoolFallMessage.setErrorMsgNum(1);
            talentPoolFallMessage.setTitleMsg(ResManager.loadKDString("您没有\"查看候选人\"和\"储备到人才库\"的权限。", "CheckPermissionHelper_10", "tsc-tsirm-business", new Object[0]));
            return SerializationUtils.toJsonString(talentPoolFallMessage);
        } else if (null != appFileIds && !HRStringUtils.isEmpty(pageNumber)) {
            return CheckPermissionHelper.getInstance().getCandidateIdsFromAppFile(appFileIds, btnNum, pageNumber);
        }
        return null;
    }

    public static String saveReserveRecord(List<Long> talentPoolIds, List<Long> candidateIds) {
        //1、增加储备记录
        DynamicObject[] addReserveDtArrays = TalentListFunService.saveReserveRecord(talentPoolIds, candidateIds);
        //2. 能查出来一个，这个返回值应该就有了，没查出来就为空。
        if (HRArrayUtils.isEmpty(addReserveDtArrays)) {
            // Returning here skips the save, the resume updates, the removal from pool 1010 and
            // the operation record.
            return null;
        }
        // The save result is kept so the operation record written at the end can use it.
        OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere", addReserveDtArrays, OperateOption.create());
        //3. 更新标准简历为：已在人才库
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        // 更新标准简历的修改时间
        StandardResumeDataHelper.updateModifyTime(candidateIds);
        //4. 删除 待分类中的数据
        List<Long> unClassifiedCTalentPools = new ArrayList<>(1);
        // 1010 is the id toBeClassifiedTalentPoolQFilter matches. Candidates leave it only after
        // their new reserve records have been saved.
        unClassifiedCTalentPools.add(1010L);
        TalentListFunService.removeReserveRecord(unClassifiedCTalentPools, candidateIds);
        //增加储备记录 新增操作记录。
        TalentPoolOperateRecordService.getInstance().reserveOpRecord(addReserveDtArrays, addOperationResult);
        //5. 返回 成功提示数据
        return TalentListFunService.returnSaveResult();
    }
}
