/*
 * Opens the background-survey form after "savebackgroundsurvey" completes, and refreshes the
 * caller when that form closes. handleAfter passes the current file's id to showNewPage with a
 * callback tagged "tsirm_bakgroundsurvey". The matching close callback refreshes only when the
 * form returns the string "refresh".
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 候选人 处理类
 */
public class BackgroundSurveyOperate implements AppFileOperate {



    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "savebackgroundsurvey".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args){
        // Repeats the supportAfter key check; the operation result itself is not examined, so the
        // form opens whatever the outcome.
        if ("savebackgroundsurvey".equals(args.getOperateKey())){
            DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
            Long appFileId = dataEntity.getLong("id");
            showNewPage(appFileId,plugin.getView(),new CloseCallBack(plugin,"tsirm_bakgroundsurvey"));
        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "tsirm_bakgroundsurvey".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack){
        if("refresh".equals(closeCallBack.getReturnData())){
            refresh(plugin);
        }
    }

    /**
     * Builds a modal add-new form sized 700 by 320 pixels and passes the file id as custom
     * parameter "appFileId". It attaches the given close callback, whose action id is what
     * supportCloseCallBack matches on.
     */
    public static void showNewPage(Long appFileId,IFormView view,CloseCallBack closeCallBack){
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tsirm_bakgroundsurvey");
        baseShowParameter.setCustomParam("appFileId", appFileId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss value = new StyleCss();
        value.setHeight("320px");
        value.setWidth("700px");
        baseShowParameter.getOpenStyle().setInlineStyleCss(value);
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        baseShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(baseShowParameter);
    }
}
