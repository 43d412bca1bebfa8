package kd.tsc.tsirm.business.domain.hire.approval;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.hire.approval.common.HireCommonKDStringHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsirm.common.dto.hire.HireVerifyResult;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 录用审批服务：录用审批单与申请单的对应、发起录用审批前的申请单校验、任职信息校验
 */
public class HireApprovalService {

    private static final HRBaseServiceHelper APPROVAL_HELPER = new HRBaseServiceHelper("tsirm_hireapprovalsg");

    /**
     * 校验事件对应的申请单操作
     */
    private static final Map<String, AppFileOperateEnum> EVENT_OPERATE = ImmutableMap.of(
            "hireApproval", AppFileOperateEnum.HIREAPPROVAL);

    /**
     * 不再有效的录用审批单状态：已废弃（审批不通过的单据须先废弃才能重新申请）
     */
    private static final List<String> INVALID_BILL_STATUS = ImmutableList.of("F");

    private HireApprovalService() {
    }

    /**
     * 录用审批单对应的申请单
     *
     * @param approvalDys 录用审批单
     * @return 申请单ID
     */
    public static List<Long> getAppFileByApprovalEntryField(DynamicObject[] approvalDys) {
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(approvalDys.length);
        for (DynamicObject approvalDy : approvalDys) {
            DynamicObject appFile = approvalDy.getDynamicObject("appfile");
            if (appFile != null && !appFileIds.contains(appFile.getLong("id"))) {
                appFileIds.add(appFile.getLong("id"));
            }
        }
        return appFileIds;
    }

    /**
     * 录用审批单ID对应的申请单
     *
     * @param approvalPkIds 录用审批单ID
     * @return 申请单ID
     */
    public static List<Long> getAppFileIdsByApprovalPkIds(List<Long> approvalPkIds) {
        return getAppFileByApprovalEntryField(APPROVAL_HELPER.loadDynamicObjectArray(approvalPkIds.toArray()));
    }

    /**
     * 校验申请单能否执行事件：档案须在流程中，人才不在黑名单，且没有有效的录用审批单
     *
     * @param event      事件
     * @param appFileIds 申请单ID
     * @return 不能执行的申请单及原因
     */
    public static ValidateResult filterAppFileByEvent(String event, List<Long> appFileIds) {
        ValidateResult validateResult = new ValidateResult();
        if (appFileIds == null || appFileIds.isEmpty()) {
            return validateResult;
        }
        AppFileOperateEnum operateEnum = EVENT_OPERATE.get(event);
        if (operateEnum == null) {
            appFileIds.forEach(appFileId -> validateResult.addErrorInfo(
                    getErrorInfo(appFileId, HireCommonKDStringHelper.opNameNotExistStr())));
            return validateResult;
        }
        String opName = operateEnum.getOpName().loadKDString();
        Set<Long> approvedAppFileIds = getValidApprovalAppFileIds(appFileIds);
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIds, "id,number,filestatus,stdrsm.datastatus");
        for (DynamicObject appFile : appFiles) {
            long appFileId = appFile.getLong("id");
            String message = null;
            if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(appFile.getString("stdrsm.datastatus"))) {
                message = String.format(HireCommonKDStringHelper.AppfileBlackListStr(), opName);
            } else if (!AppFileHelper.isInProcess(appFile)) {
                message = String.format(HireCommonKDStringHelper.AppfileStatusStrOfPro(), opName);
            } else if (approvedAppFileIds.contains(appFileId)) {
                message = HireCommonKDStringHelper.verifyAddForError();
            }
            if (message != null) {
                validateResult.addErrorInfo(getErrorInfo(appFileId, appFile.getString("number") + "：" + message));
            }
        }
        return validateResult;
    }

    /**
     * 校验任职信息：岗位绑定了职位时不能另选职位，绑定了行政组织时不能另选拟入职部门
     *
     * @param hireDys 录用审批单
     * @return 按申请单ID记录的失败原因
     */
    public static HireVerifyResult verifyPositionAndJob(List<DynamicObject> hireDys) {
        HireVerifyResult verifyResult = new HireVerifyResult();
        for (DynamicObject hireDy : hireDys) {
            DynamicObject appFile = hireDy.getDynamicObject("appfile");
            DynamicObject position = hireDy.getDynamicObject("position");
            if (appFile == null || position == null) {
                continue;
            }
            long positionJobId = getRefId(position, "job");
            if (positionJobId != 0L && positionJobId != getRefId(hireDy, "job")) {
                verifyResult.addFailReason(appFile.getLong("id"), HireCommonKDStringHelper.linkPositionSelectJobError());
            }
            long positionOrgId = getRefId(position, "adminorg");
            if (positionOrgId != 0L && positionOrgId != getRefId(hireDy, "org")) {
                verifyResult.addFailReason(appFile.getLong("id"), HireCommonKDStringHelper.linkPositionSelectAdminOrgError());
            }
        }
        return verifyResult;
    }

    /**
     * 已有有效录用审批单的申请单
     */
    private static Set<Long> getValidApprovalAppFileIds(List<Long> appFileIds) {
        QFilter filter = new QFilter("appfile", "in", appFileIds);
        filter.and(new QFilter("billstatus", "not in", INVALID_BILL_STATUS));
        DynamicObject[] approvalDys = APPROVAL_HELPER.query("appfile,billstatus", new QFilter[]{filter});
        return new HashSet<>(getAppFileByApprovalEntryField(approvalDys));
    }

    private static long getRefId(DynamicObject dy, String field) {
        DynamicObject ref = dy.getDynamicObject(field);
        return ref == null ? 0L : ref.getLong("id");
    }

    private static OperateErrorInfo getErrorInfo(Long appFileId, String message) {
        OperateErrorInfo errorInfo = new OperateErrorInfo();
        errorInfo.setPkValue(appFileId);
        errorInfo.setMessage(message);
        return errorInfo;
    }
}
