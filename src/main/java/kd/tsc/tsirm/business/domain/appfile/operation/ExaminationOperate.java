/*
 * After the "examination" operation, the code opens the modal "tsirm_examination" page as a new
 * record for the current candidate. The page's close callback carries the id "tsirm_examination".
 * supportCloseCallBack matches that id, but handleCloseCallBack has an empty body, so closing the
 * page leads to no refresh.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ExaminationOperate implements AppFileOperate {
    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "examination".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
        // The id comes from the model's current data entity, not from the operation's success ids.
        // The page opens without checking whether the operation succeeded.
        Long appFileId = dataEntity.getLong("id");
        showExamPage(appFileId, plugin);
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "tsirm_examination".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
    }

    /**
     * 打开考试页面
     *
     * @param appFileId     候选信息Id
     * @param plugin 作用插件
     */
    public static void showExamPage(Long appFileId, AbstractFormPlugin plugin) {
        IFormView view = plugin.getView();
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tsirm_examination");
        baseShowParameter.setCustomParam("appFileId", appFileId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        // This action id is the one supportCloseCallBack tests for.
        baseShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tsirm_examination"));
        view.showForm(baseShowParameter);
    }
}
