/*
 * Handles "regmark", which opens a page for registering written-exam results. Before the operation
 * runs in a list, it is cancelled when AppFileListHelper.overSelectOneData reports the selection.
 * After success, the first candidate id opens "tsirm_examwritten" modally as a new record. The
 * view's cached "chanrgrange" value is passed along with it. When that page closes with the return
 * value "refresh", the view is refreshed.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;

public class ExamOperate implements AppFileOperate {

    @Override
    public boolean supportBefore(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        // The event source is cast straight to FormOperate, so the key can be read before the
        // operation runs.
        FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
        return "regmark".equals(operate.getOperateKey());
    }

    @Override
    public void handleBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args) {
        // 只能单选
        if (plugin instanceof AbstractListPlugin && AppFileListHelper.overSelectOneData(plugin)) {
            args.setCancel(true);
        }
    }

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "regmark".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        if ("regmark".equals(args.getOperateKey())) {
            // The helper's id list is the starting point. In a list it is then narrowed to the
            // selected rows.
            List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
            if (plugin instanceof AbstractListPlugin) {
                // 后置加工事件，获取选中的行
                pkIds = AppFileListHelper.getSelectedPkList((AbstractListPlugin) plugin, pkIds);
            }
            // 操作成功后打开笔试结果登记界面
            if (!args.getOperationResult().getSuccessPkIds().isEmpty()) {
                // Only the first id is passed, which fits the single-selection rule applied in
                // handleBefore.
                showExamWrittenNewPage(pkIds.get(0), plugin.getView(), new CloseCallBack(plugin, "tsirm_examwritten"));
            }
        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "tsirm_examwritten".equals(closeCallBack.getActionId());
    }


    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        // 刷新
        if ("refresh".equals(closeCallBack.getReturnData())) {
            refresh(plugin);
        }
    }


    /**
     * 打开笔试结果登记界面
     *
     * @param appFileId     候选信息Id
     * @param view          作用视图
     * @param closeCallBack 弹出页面的关闭回调对象
     */
    public static void showExamWrittenNewPage(Long appFileId, IFormView view, CloseCallBack closeCallBack) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tsirm_examwritten");
        baseShowParameter.setCustomParam("appFileId", appFileId);
        // The value is forwarded exactly as held in this view's page cache.
        baseShowParameter.setCustomParam("chanrgrange", view.getPageCache().get("chanrgrange"));
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // ADDNEW opens the form ready to create a new record rather than to edit one.
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        baseShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(baseShowParameter);
    }
}
