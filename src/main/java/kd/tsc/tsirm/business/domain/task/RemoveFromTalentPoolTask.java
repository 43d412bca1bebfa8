/*
 * Background task that removes candidates from talent pools and files those who are out of work
 * back into the allocated pool. execute parses candidate and pool ids, counts the ignored
 * removals, removes the reserve records and passes them to removeTalentPoolTask. It then reports
 * counts, the id lists, passed-through values and the removal flag as custom data.
 * removeTalentPoolTask maps each removed record to its standard resume and employee and checks
 * employment status.
 */
package kd.tsc.tsirm.business.domain.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService;

public class RemoveFromTalentPoolTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(RemoveFromTalentPoolTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> param) throws KDException {
        this.feedbackProgress(0, ResManager.loadKDString("已经进入任务执行环节，开始执行任务", "RestoreToTalentPoolTask_0", "tsc-tsirm-business"), null);

        Object formId = param.get("formId");
        Object candidateIdListObj = param.get("candidateIdList");
        Object talentPoolListObj = param.get("talentPoolList");

        // formId, candidateIdList and talentPoolList must all be present; otherwise only a log
        // line is written and no result is reported.
        if (null != formId && null != candidateIdListObj && null != talentPoolListObj) {
            Object notExistsIdsObj = param.get("notExistsIds");
            Object allocatedTPId = param.get("allocatedTPId");

            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("formId", formId.toString());

            List<Long> candidateIds = SerializationUtils.fromJsonString(candidateIdListObj.toString(), ArrayList.class);
            List<Long> talentPoolIds = SerializationUtils.fromJsonString(talentPoolListObj.toString(), ArrayList.class);
            Object rootIdListStr = param.get("rootIdList");

            // The ignore count is taken before the reserve records are removed below.
            int removeIgnoreNum = TalentListFunService.getRemoveTalentPoolNum(talentPoolIds,candidateIds);

            //移出人才池中的候选人
            DynamicObject[] reserveRecordDtArrays = TalentListFunService.removeReserveRecord(talentPoolIds,candidateIds);
            // The removed records are used both for the employee check and for the removeSize
            // count.
            Map<String, Object> resultMap = removeTalentPoolTask(reserveRecordDtArrays,rootIdListStr);

            this.feedbackProgress(100);

            // The notExistsIds and allocatedTPId values are returned exactly as they were passed
            // in, and the "removetalent" flag from removeTalentPoolTask is merged in.
            Map<String, Object> data = new HashMap<>(6);
            data.put("removeIgnoreNum", String.valueOf(removeIgnoreNum));
            data.put("candidateIdList", SerializationUtils.toJsonString(candidateIds));
            data.put("talentPoolIdList", SerializationUtils.toJsonString(talentPoolIds));
            data.put("notExistsIds", notExistsIdsObj);
            data.put("allocatedTPId", allocatedTPId);
            data.put("removeSize", String.valueOf(reserveRecordDtArrays.length));
            data.putAll(resultMap);

            this.feedbackCustomdata(data);
        } else {
            LOG.info("param  is null");
        }
    }


    /**
     * Returns a map holding only "removetalent": "false" when no records were removed or none of
     * their resumes were found, and "true" otherwise. As a side effect it may save reserve
     * records.
     */
    public Map<String, Object> removeTalentPoolTask(DynamicObject[] reserveRecordDtArrays, Object rootIdListStr) {
        Map<String, Object> removeResultMap = new HashMap<>();
        if(null == reserveRecordDtArrays || reserveRecordDtArrays.length == 0) {
            removeResultMap.put("removetalent", String.valueOf(false));
            return removeResultMap;
        } else {
            // One resume id per removed record; duplicates are kept at this step.
            List<Long> stdRsmIdList = Arrays.stream(reserveRecordDtArrays).map(dynamicObject -> dynamicObject.getLong("stdrsm_id")).collect(Collectors.toList());
            DynamicObject[] stdRsmDys =  StandardResumeDataHelper.batchQuerySelectFieldsyById(stdRsmIdList, "empid");
            if (null == stdRsmDys || stdRsmDys.length == 0) {
                removeResultMap.put("removetalent", String.valueOf(false));
                return removeResultMap;
            } else {
                List<String> rootIdList;
                if (null == rootIdListStr) {
                    rootIdList = new ArrayList<>();
                } else {
                    // The root id list arrives as JSON. When it is absent an empty list is used,
                    // so the "1030" check below never matches.
                    rootIdList = SerializationUtils.fromJsonString(rootIdListStr.toString(), ArrayList.class);
                }
                // Maps each resume id to its employee id; a repeated resume id keeps its first
                // employee id.
                Map<Long, Long> stdIdMapEmpId =
                        Arrays.stream(stdRsmDys).collect(Collectors.toMap(dynamic -> dynamic.getLong("id"),
                                dynamic -> dynamic.getLong("empid"), (v1 ,v2)-> v1));
                List<Long> empIdList =
                        Arrays.stream(stdRsmDys).map(dynamic -> dynamic.getLong("empid")).collect(Collectors.toList());
                Map<Long, DynamicObject> result = BizHRPIEmployeeService.getEmployeeStatus(empIdList);
                Arrays.stream(reserveRecordDtArrays).forEach(dynamicObject -> {
                    Long stdRsmId = dynamicObject.getLong("stdrsm_id");
                    Long empId = stdIdMapEmpId.get(stdRsmId);
                    DynamicObject empDynamic = result.get(empId);
                    // A record counts as out of work when no status is returned for its employee,
                    // or when its status id equals 1020.
                    boolean isOutWork =
                            null == empDynamic
                                    || empDynamic.getLong("labrelstatusprd_id") == Long.parseLong("1020");
                    if (isOutWork) {
                        // 不在职的人员重新保存到已分配的人才库储备记录
                        if (!rootIdList.contains("1030")) {
                            TalentListFunService.saveOneReserveRecord(stdRsmId, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
                        }
                    }
                });
                removeResultMap.put("removetalent", String.valueOf(true));
                return removeResultMap;
            }
        }
    }
}
