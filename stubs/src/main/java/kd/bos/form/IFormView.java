/* Stand-in for kd.bos.form.IFormView of Kingdee Cosmic platform: a form view, as the code drives it. */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getMainView();

    IFormView getView(String pageId);

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int duration);

    void showTipNotification(String message);

    void showMessage(String message, MessageTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showFieldTip(FieldTip tip);

    void showFieldTips(List<FieldTip> tips);

    void showOperationResult(OperationResult result);

    void showLoading(LocaleString text);

    void hideLoading();

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void returnDataToParent(Object data);

    void close();

    void setStatus(OperationStatus status);

    void activate();

    void cacheFormShowParameter();

    void sendFormAction(IFormView view);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);
}
