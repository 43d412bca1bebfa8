/*
 * Runs candidate elimination in two steps. When the "eliminateright" operation succeeds for any
 * row, the modal "tsirm_appfile_elimination" page opens. Its close callback carries the id
 * "eliminate", and a returned DynamicObject is handed to AppFileHelper.invokeEliminateOp. The
 * "eliminate" operation key is only refreshed in handleAfter. The close-callback id and that
 * operation key share the same string.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;

/**
 * @descr: 候选人淘汰的操作服务类
 */
public class EliminateOperate implements AppFileOperate {

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "eliminate".equals(afterDoOperationEventArgs.getOperateKey())
                || "eliminateright".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        // 实际的淘汰服务
        if ("eliminate".equals(args.getOperateKey())) {
            // Eliminate is checked first, so a refresh follows it even when its result has no
            // successful rows.
            refresh(plugin);
            return;
        }

        // The page opens only when "eliminateright" succeeded for at least one row. Otherwise
        // nothing is shown here.
        if (!args.getOperationResult().getSuccessPkIds().isEmpty()) {
            showEliminatePage(plugin.getView(), new CloseCallBack(plugin, "eliminate"));
        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "eliminate".equals(closeCallBack.getActionId());
    }


    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        // The instanceof check also rejects null, so closing the page without data performs no
        // elimination.
        if (closeCallBack.getReturnData() instanceof DynamicObject) {
            DynamicObject eliminateModel = (DynamicObject) closeCallBack.getReturnData();
            AppFileHelper.invokeEliminateOp(eliminateModel, plugin.getView());

        }
    }


    /**
     * 打开候选人淘汰页面
     *
     * @param view          作用视图
     * @param closeCallBack 弹出页面的关闭回调对象
     */
    public static void showEliminatePage(IFormView view, CloseCallBack closeCallBack) {
        // 建立表单
        FormShowParameter eliminateParam = new FormShowParameter();
        eliminateParam.setFormId("tsirm_appfile_elimination");
        // 弹出页面
        eliminateParam.getOpenStyle().setShowType(ShowType.Modal);
        // The callback is supplied by the caller, so its action id decides which handler receives
        // the page's close event. handleAfter passes "eliminate".
        eliminateParam.setCloseCallBack(closeCallBack);
        view.showForm(eliminateParam);
    }
}
