/*
 * Handles a single candidate's hire-approval request. In a list, the "hireapproval" operation is
 * cancelled unless exactly one row is selected. After the operation, HireApprovalService validates
 * the ids, and its errors are moved into the operation result. Failures are shown; otherwise the
 * "tsirm_hireapprovalsg" bill opens in a new tab, but only if the user has view permission. Close
 * callbacks come in two kinds. An id ending in "operateresult" comes from a result page and
 * reopens the hire page with the ids it returned. The plain "hireapproval" id carries a serialized
 * OperationResult, which is shown, and the view is refreshed on success.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;

/**
 * @descr: 单个候选人录用操作
 */
public class HireOperate implements AppFileOperate {
    /**
     * This maps an operation key to the event name given to HireApprovalService, for example
     * "hireapproval" to "hireApproval". Its keys are also the full set of keys accepted by
     * supportAfter and supportCloseCallBack. It holds one entry despite the sizing for four.
     */
    private static final Map<String, String> VALIDATE_KEY_MAP;

    static {
        VALIDATE_KEY_MAP = Maps.newHashMapWithExpectedSize(4);
        VALIDATE_KEY_MAP.put("hireapproval", "hireApproval");
    }

    @Override
    public boolean supportBefore(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
        return "hireapproval".equals(operate.getOperateKey());
    }

    @Override
    public void handleBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args) {
        // Only list views are checked. A form always works on its single current record.
        if (plugin.getView() instanceof ListView) {
            ListView listView = (ListView) plugin.getView();

            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // Any count other than one cancels the operation and shows a tip, whether it is zero
            // rows or several.
            if (selectedRows.size() != 1) {
                args.setCancel(true);
                listView.showTipNotification(AppFileResManagerHelper.getOnlySelectOneDesc());
            }

        }
    }


    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        return VALIDATE_KEY_MAP.containsKey(operateKey);
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
        // Validation is keyed by the mapped event name, so an operation key missing from the map
        // never reaches this point.
        ValidateResult hireValidateResult = HireApprovalService.filterAppFileByEvent(VALIDATE_KEY_MAP.get(args.getOperateKey()), pkIds);
        // Each error is added to the operation result and its primary key is removed from the
        // success list, so the result shown next lists those candidates as failed.
        for (OperateErrorInfo operateErrorInfo : hireValidateResult.getAllErrorInfo()) {
            args.getOperationResult().addErrorInfo(operateErrorInfo);
            args.getOperationResult().getSuccessPkIds().remove(operateErrorInfo.getPkValue());
        }

        // 显示错误信息
        if (!args.getOperationResult().isSuccess()) {
            AppFileOpHelper.showOperationResult(plugin, args);
            return;
        }

        // In a list only the first id is used. In a form the model's current id is used instead.
        if (!pkIds.isEmpty()) {
            openHirePage(plugin, args.getOperateKey(), pkIds);
        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        // 结果页面的回调标识去掉后缀后再判断
        String opKey = closeCallBack.getActionId();
        // For example, "hireapprovaloperateresult" loses its 13-character suffix to become
        // "hireapproval", which is in the map. A plain "hireapproval" id passes through unchanged.
        if (opKey.endsWith("operateresult")) {
            opKey = opKey.substring(0, opKey.length() - "operateresult".length());
        }

        return VALIDATE_KEY_MAP.containsKey(opKey);
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        String actionId = closeCallBack.getActionId();

        // 操作结果页面关闭后继续录用操作
        if (actionId.endsWith("operateresult")) {
            continueHireOp(plugin, closeCallBack, actionId);
        } else {
            // 仅仅是对录用申请操作结果进行展示
            showHireOpResult(plugin, closeCallBack);
        }
    }

    /**
     * 用结果页面返回的候选人id继续打开录用审批
     *
     * @param plugin        作用插件
     * @param closeCallBack 关闭回调
     * @param actionId      回调标识
     */
    private void continueHireOp(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack, String actionId) {
        String opKey = actionId.substring(0, actionId.length() - "operateresult".length());
        // The return data is cast to a list without a check. Each element is converted to a string
        // and then parsed as a Long, so 123L and "123" both become 123L. A non-numeric element
        // would throw NumberFormatException.
        List<Object> returnData = (List<Object>) closeCallBack.getReturnData();
        if (returnData != null) {
            List<Long> pkIds = returnData.stream().map(Object::toString).map(Long::valueOf).collect(Collectors.toList());
            openHirePage(plugin, opKey, pkIds);
        }
    }

    /**
     * 对录用申请操作结果进行检查，且显示结果
     *
     * @param plugin        作用插件
     * @param closeCallBack 关闭回调
     */
    private void showHireOpResult(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        // The action id must equal a map key exactly, and the return data is expected to be a
        // string.
        if (closeCallBack.getReturnData() != null && VALIDATE_KEY_MAP.containsKey(closeCallBack.getActionId())) {
            String returnData = (String) closeCallBack.getReturnData();
            if (HRStringUtils.isNotEmpty(returnData)) {
                // 反序列化操作结果
                OperationResult operationResult = (OperationResult) DataEntitySerializer.deSerializerFromString(returnData, OrmUtils.getDataEntityType(OperationResult.class));
                plugin.getView().showOperationResult(operationResult);

                // 刷新
                if (operationResult.isSuccess()) {
                    refresh(plugin);
                }
            }
        }
    }

    /**
     * 打开某操作对应的操作页面，列表取第一个候选人，表单取当前候选人
     *
     * @param plugin    作用插件
     * @param operateKey 当前弹出页面对应的操作key
     * @param pkIds      候选人id
     */
    private void openHirePage(AbstractFormPlugin plugin, String operateKey, List<Long> pkIds) {
        if (plugin.getView() instanceof ListView) {
            // In a list, unmatched keys fall to the default branch and open nothing.
            switch (operateKey) {
                // 录用审批
                case "hireapproval":
                    openHireApprovalBox(plugin, pkIds.get(0));
                    break;
                default:
                    break;
            }
        } else {
            // A form ignores pkIds and always uses the id of the record it is showing.
            DynamicObject appFileObject = plugin.getView().getModel().getDataEntity();
            long appFileId = appFileObject.getLong("id");

            if (operateKey.equals("hireapproval")) {
                openHireApprovalBox(plugin, appFileId);
            }
        }
    }

    /**
     * 在新标签页打开录用审批，无查询权限时提示
     *
     * @param plugin    作用插件
     * @param appFileId 候选人id
     */
    private void openHireApprovalBox(AbstractFormPlugin plugin, Long appFileId) {
        // 判断是否有权限
        Boolean hasPeram = PermissionServiceHelper.hasViewPermission(
                RequestContext.get().getCurrUserId(),
                "tsirm",
                "tsirm_hireapprovalsg");
        // For the permission message, a blank "tsirm_hireapprovalsg" object is built only to read
        // the entity's localized display name. That name is placed into the %s of the message.
        if (!hasPeram) {
            DynamicObject hireDynamicObject = BusinessDataServiceHelper.newDynamicObject(
                    "tsirm_hireapprovalsg");
            String name = hireDynamicObject.getDataEntityType().getDisplayName().getLocaleValue();
            String message = ResManager.loadKDString("无\"%s\"的\"查询\"权限，请联系管理员。",
                    "TSIRM_COMMON_PERM_MSG_1",
                    "tsc-tsirm-business", new Object[0]);
            plugin.getView().showErrorNotification(String.format(message, name));
        } else {
            BillShowParameter formShowParameter = new BillShowParameter();
            // The bill opens in a new main tab, not as a modal. Its "hireapproval" callback has no
            // suffix, so its close is handled by showHireOpResult.
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("tsirm_hireapprovalsg");
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "hireapproval"));
            formShowParameter.setCustomParam("appFileId", appFileId);
            plugin.getView().showForm(formShowParameter);
        }
    }
}
