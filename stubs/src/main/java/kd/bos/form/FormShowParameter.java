/*
 * Stand-in for kd.bos.form.FormShowParameter of Kingdee Cosmic platform: what form to show, where, in
 * which status, with which custom parameters and close callback. A view shown keeps its parameter;
 * the page id is made on first use, so code can cache it before the form is shown.
 */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {

    private String formId;
    private String pageId;
    private String parentFormId;
    private String rootPageId;
    private String caption;
    private OperationStatus status = OperationStatus.ADDNEW;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** The page id of the form to show, made on first use (code caches it before showForm). */
    public String getPageId() {
        if (pageId == null) {
            pageId = java.util.UUID.randomUUID().toString().replace("-", "");
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    /** The page id of the main page the form was opened from (its own when it is one). */
    public String getRootPageId() {
        return rootPageId != null ? rootPageId : pageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    /** The app of the form: the prefix of its form id ("tsirm" of "tsirm_appfile"). */
    public String getAppId() {
        if (formId == null) {
            return null;
        }
        int i = formId.indexOf('_');
        return i > 0 ? formId.substring(0, i) : formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** The form's layout settings: here only its caption, which is the form id. */
    public FormConfig getFormConfig() {
        return new FormConfig(formId);
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public int getStatusValue() {
        return status == null ? OperationStatus.ADDNEW.getValue() : status.getValue();
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        if (params != null) {
            customParams.putAll(params);
        }
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    /** Nothing to show without a client. */
    public void setShowTitle(boolean showTitle) {
    }

    public void setSendToClient(boolean sendToClient) {
    }
}
