/*
 * Runs the two-step flow that moves candidates to another recruitment stage and status. When the
 * "changestageright" operation succeeds for some rows, the code checks that the chosen candidates
 * share one recruitment process. It then opens the modal "tsirm_changestagestatus" form with their
 * ids. Closing that form fires a close callback tagged "changestageright", and the stage, status
 * and reason it returns are passed as variables to the real "changestagestatus" operation. When
 * that operation's after event comes back here, the view is refreshed. For either key, if no
 * primary key succeeded, only the operation result is shown.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;

/**
 * @descr: 移动环节&调整状态的操作服务
 */
public class ChangeStageStatusOperate implements AppFileOperate {

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "changestagestatus".equals(afterDoOperationEventArgs.getOperateKey())
                || "changestageright".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        // This applies to both keys: with no successful row, the result and its errors are shown,
        // and there is neither a refresh nor a dialog.
        if (args.getOperationResult().getSuccessPkIds().isEmpty()) {
            AppFileOpHelper.showOperationResult(plugin, args);
            return;
        }

        // 真正调整移动环节状态
        if ("changestagestatus".equals(args.getOperateKey())) {
            refresh(plugin);
        } else {
            // 移动环节&调整状态
            List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
            // If no candidate ids remain, the dialog would have nothing to work on, so the flow
            // stops quietly.
            if (pkIds.isEmpty()) {
                return;
            }
            // When the processes differ, the helper call inside has already shown an error
            // notification, so nothing else happens here.
            if (verifySameRecruitmentProcess(pkIds, plugin.getView())) {
                showFormChangeStageStatus(pkIds, plugin);
            }

        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "changestageright".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        // A null return means the dialog closed without data, and the operation is then not
        // invoked.
        DynamicObject returnData = (DynamicObject) closeCallBack.getReturnData();
        if (returnData != null) {
            doChangeStageAndStatusOp(returnData, plugin.getView());
        }
    }

    /**
     * 判断列表中选择的候选人是否属于同一流程
     *
     * @param appFileIdList 候选人id列表，调用前已确认不为空。
     * @param view          作用视图。
     * @return true-属于同一流程，false-不属于同一流程
     */
    private boolean verifySameRecruitmentProcess(List<Long> appFileIdList, IFormView view) {
        if (!AppFileListHelper.verifySameRecruitmentProcess(appFileIdList)) {
            String msg = ResManager.loadKDString("只能对相同流程下的候选人进行转移环节状态", "ChangeStageStatusOperate_0",
                    "tsc-tsirm-business", new Object[0]);
            view.showErrorNotification(msg);
            return false;
        }
        return true;
    }

    /**
     * 打开调整环节状态页面
     *
     * @param appFileIdList   选中的候选人id列表
     * @param plugin          作用插件
     */
    public void showFormChangeStageStatus(List<Long> appFileIdList, AbstractFormPlugin plugin) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("tsirm_changestagestatus");

        // This action id must match supportCloseCallBack, so that closing the dialog is routed
        // back to handleCloseCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(plugin, "changestageright");
        formShowParameter.setCloseCallBack(closeCallBack);
        // The selected ids reach the dialog as a custom parameter named "appFileIdList".
        formShowParameter.setCustomParam("appFileIdList", appFileIdList);
        plugin.getView().showForm(formShowParameter);
    }

    /**
     * 真正执行移动环节状态操作服务
     * @param returnData 调整页面返回的环节、状态和原因
     * @param view 作用视图
     */
    public static void doChangeStageAndStatusOp(DynamicObject returnData, IFormView view) {
        // Each value is read as a string from the returned object and set as an operation variable
        // under the same name, and the operation runs on the given view. A success notification
        // carries the operation's own message; a failed result shows nothing from here.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("recruitmentstage", returnData.getString("recruitmentstage"));
        operateOption.setVariableValue("recruitmentstatus", returnData.getString("recruitmentstatus"));
        operateOption.setVariableValue("reason",returnData.getString("reason"));
        OperationResult operationResult = view.invokeOperation("changestagestatus", operateOption);
        if (operationResult.isSuccess()) {
            view.showSuccessNotification(operationResult.getMessage());
        }
    }
}
