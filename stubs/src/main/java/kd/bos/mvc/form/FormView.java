/*
 * Stand-in for kd.bos.mvc.form.FormView of Kingdee Cosmic platform: a form view the host opens (or
 * that showForm opens), with its show parameter, page cache, data model, parent view, controls and
 * visible/enabled states. What it is asked to show or do is recorded through kd.stubs.host.Recorder:
 * "forms" (forms shown), "notifications" (notifications, messages, confirms, field tips, operation
 * results), "view" (close, returnDataToParent, sendFormAction, updateControlMetadata). Operations
 * invoked run on its data through kd.stubs.store.Operations, which records them as "operations".
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.stubs.host.Recorder;
import kd.stubs.store.Operations;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;
    private final IPageCache pageCache = new MapPageCache();
    private final IDataModel model;
    private IFormView parentView;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private Object returnData;
    private boolean closed;

    /**
     * Opens a view of the form the parameter names, over {@code dataEntity} (a new, empty row named
     * by the form when null), and registers it under its page id.
     */
    public FormView(FormShowParameter parameter, DynamicObject dataEntity) {
        this.formShowParameter = parameter;
        DynamicObject data = dataEntity != null ? dataEntity : new DynamicObject(new DynamicObjectType(parameter.getFormId()));
        this.model = new AbstractFormDataModel(data) {
        };
        SessionManager.getCurrent().register(this);
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    public String getFormId() {
        return formShowParameter.getFormId();
    }

    /** The entity of the view's data. */
    @Override
    public String getEntityId() {
        String name = model.getDataEntity().getDataEntityType().getName();
        return name == null || name.isEmpty() ? getFormId() : name;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    /** The view at the top of the parent chain. */
    @Override
    public IFormView getMainView() {
        IFormView view = this;
        while (view.getParentView() != null) {
            view = view.getParentView();
        }
        return view;
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    /**
     * The control of that key: the one the host added, else a plain {@link Control} made on first
     * use (the host adds a control of the needed type beforehand where the code needs one).
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = addControl(new Control(key));
        }
        return (T) control;
    }

    public Control addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
        return control;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    /** Whether the control was shown (true), hidden (false) or left alone (null). */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enable.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            enable.put(key + "#" + row, value);
        }
    }

    /** Whether the control (key, or key#row for an entry cell) was enabled, disabled or left alone (null). */
    public Boolean getEnable(String key) {
        return enable.get(key);
    }

    /** Records the form shown and opens its view under this one. */
    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentFormId(getFormId());
        parameter.setRootPageId(getMainView().getFormShowParameter().getRootPageId());
        FormView child = parameter instanceof ListShowParameter
                ? new ListView((ListShowParameter) parameter) : new FormView(parameter, null);
        child.setParentView(this);
        Recorder.record("forms", "formId", parameter.getFormId(), "pageId", parameter.getPageId(),
                "from", getFormId(), "showType", String.valueOf(parameter.getOpenStyle().getShowType()),
                "targetKey", parameter.getOpenStyle().getTargetKey(), "caption", parameter.getCaption(),
                "status", String.valueOf(parameter.getStatus()),
                "customParams", new LinkedHashMap<>(parameter.getCustomParams()),
                "closeCallBack", parameter.getCloseCallBack() == null ? null : parameter.getCloseCallBack().getActionId());
    }

    private void notify(String level, String message, ConfirmCallBackListener listener) {
        record("notifications", "level", level, "message", message,
                "callBackId", listener == null ? null : listener.getCallBackId());
    }

    /** Records {@code kind}: the form's id, then the keys and values given. */
    private void record(String kind, Object... pairs) {
        Recorder.record(kind, Stream.concat(Stream.of("formId", getFormId()), Stream.of(pairs)).toArray());
    }

    /** Records the view's {@code action}: its name, the form's id, then the keys and values given. */
    private void recordAction(String action, Object... pairs) {
        Recorder.record("view",
                Stream.concat(Stream.of("action", action, "formId", getFormId()), Stream.of(pairs)).toArray());
    }

    @Override
    public void showErrorNotification(String message) {
        notify("error", message, null);
    }

    @Override
    public void showSuccessNotification(String message) {
        notify("success", message, null);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        showSuccessNotification(message);
    }

    @Override
    public void showTipNotification(String message) {
        notify("tip", message, null);
    }

    @Override
    public void showMessage(String message, MessageTypes type, ConfirmCallBackListener listener) {
        notify("message:" + type, message, listener);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        notify("confirm", message, listener);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        notify("confirm:" + type, message, listener);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        notify("confirm:" + type, detail == null ? message : message + "\n" + detail, listener);
    }

    @Override
    public void showFieldTip(FieldTip tip) {
        record("notifications", "level", "fieldtip:" + tip.getLevel(),
                "field", tip.getFieldKey(), "message", tip.getTip(), "success", tip.isSuccess());
    }

    @Override
    public void showFieldTips(List<FieldTip> tips) {
        tips.forEach(this::showFieldTip);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        String message = result.getMessage();
        if (message == null && !result.getAllErrorOrValidateInfo().isEmpty()) {
            // the result's error lines, as the platform's result dialog lists them
            message = result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.joining("\n"));
        }
        notify(result.isSuccess() ? "operation:success" : "operation:error", message, null);
    }

    /** Nothing to show without a client. */
    @Override
    public void showLoading(LocaleString text) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** Runs the operation on the view's data. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return Operations.execute(operateKey, getEntityId(), new Object[] {model.getDataEntity()}, option);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
        recordAction("returnDataToParent", "data", data);
    }

    /** What the view returned to its parent. */
    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void close() {
        closed = true;
        SessionManager.getCurrent().unregister(this);
        recordAction("close");
    }

    @Override
    public void setStatus(OperationStatus status) {
        formShowParameter.setStatus(status);
    }

    public boolean isClosed() {
        return closed;
    }

    /** Nothing to bring forward without a client. */
    @Override
    public void activate() {
    }

    /** The parameter is kept by reference: nothing to cache. */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public void sendFormAction(IFormView view) {
        recordAction("sendFormAction", "target", view == null ? null : view.getFormShowParameter().getFormId());
    }

    /** Nothing to repaint without a client. */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        recordAction("updateControlMetadata", "key", key, "metadata", metadata);
    }

    private static final class MapPageCache implements IPageCache {

        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public Map<String, String> getAll() {
            return new HashMap<>(values);
        }
    }
}
