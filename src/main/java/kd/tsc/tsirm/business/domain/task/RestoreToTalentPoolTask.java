/*
 * Background task that puts candidates back into talent pools. It parses candidate and pool ids
 * from JSON parameters and asks TalentListFunService for the reserve records that do not exist
 * yet. It saves them through the "save" operation of tsirm_reservere, with the form id in the
 * operate option, and refreshes the talent pool info on the candidates' standard resumes. It then
 * reports the ids, the serialized operation result and the passed-through values.
 */
package kd.tsc.tsirm.business.domain.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;

public class RestoreToTalentPoolTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(RestoreToTalentPoolTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> param) throws KDException {
        this.feedbackProgress(0, ResManager.loadKDString("已经进入任务执行环节，开始执行任务", "RestoreToTalentPoolTask_0", "tsc-tsirm-business"), null);

        Object formId = param.get("formId");
        Object candidateIdListObj = param.get("candidateIdList");
        Object talentPoolListObj = param.get("talentPoolList");

        // formId, candidateIdList and talentPoolList are all required; otherwise the task only
        // writes a log line.
        if (null != formId && null != candidateIdListObj && null != talentPoolListObj) {
            Object notExistsIdsObj = param.get("notExistsIds");
            Object allocatedTPId = param.get("allocatedTPId");

            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("formId", formId.toString());

            List<Long> candidateIds = SerializationUtils.fromJsonString(candidateIdListObj.toString(), ArrayList.class);
            List<Long> talentPoolIds = SerializationUtils.fromJsonString(talentPoolListObj.toString(), ArrayList.class);

            //移入在人才池中不存在的候选人
            DynamicObject[] addReserveDtArrays = TalentListFunService.saveReserveRecord(talentPoolIds,candidateIds);
            // When there is nothing to add, the task ends here: it skips the completion progress
            // and the resume refresh, and reports no result data.
            if(HRArrayUtils.isEmpty(addReserveDtArrays)) {
                // 没有需要移入的储备记录
                return;
            }
            // The operate option carries the form id into the save operation.
            OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere", addReserveDtArrays, operateOption);
            // 更新候选人标准简历的人才库信息
            StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);

            this.feedbackProgress(100);

            Map<String, Object> result = new HashMap<>(6);
            result.put("candidateIdList", SerializationUtils.toJsonString(candidateIds));
            // The whole operation result is returned as JSON under "data".
            result.put("data", SerializationUtils.toJsonString(addOperationResult));
            result.put("talentPoolIdList", SerializationUtils.toJsonString(talentPoolIds));
            result.put("notExistsIds", notExistsIdsObj);
            result.put("allocatedTPId", allocatedTPId);
            this.feedbackCustomdata(result);
        } else {
            LOG.info("param  is null");
        }

    }


}
