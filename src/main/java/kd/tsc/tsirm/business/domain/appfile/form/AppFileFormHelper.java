/*
 * Opens the application-file header form inside a container of a host view, in view-only mode. Two
 * variants exist: a general one and one for the interview main page, which opens a different form
 * and also passes a task id and a resume-filter value. Both variants store the new page id in the
 * host view's page cache under the same key.
 */
package kd.tsc.tsirm.business.domain.appfile.form;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @description 应聘档案表单
 */
public class AppFileFormHelper {

    private static final Log LOG = LogFactory.getLog(AppFileFormHelper.class);

    /**
     * 显示应聘档案标题界面
     *
     * @param view      视图
     * @param appFileId 应聘档案ID
     * @param targetKey 容器key
     * @param orgId     使用组织ID
     */
    public static void showAppFileHeaderForm(IFormView view, long appFileId, String targetKey, Long orgId) {
        FormShowParameter showParameter = new FormShowParameter();
        // The file id goes in under both "appFileId" and "id", so a change to one key should be
        // made to the other as well.
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.setCustomParam("id", appFileId);
        showParameter.setCustomParam("useorg", orgId);
        showParameter.setCustomParam("page_type", "1");
        showParameter.setFormId("tsirm_head_template");
        showParameter.setStatus(OperationStatus.VIEW);
        // InContainer together with the target key embeds the form into the host control named by
        // targetKey instead of opening a separate window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setSendToClient(true);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        // The page id is read from the parameter before showForm and cached under a fixed key, so
        // calling this and the interview variant on one view leaves only the later page id in that
        // entry.
        view.getPageCache().put("tsirm_head_templatepageid", showParameter.getPageId());
        view.showForm(showParameter);
    }
    
    /**
     * 面试主页面显示应聘档案标题界面
     *
     * @param view      视图
     * @param appFileId 应聘档案ID
     * @param targetKey 容器key
     * @param orgId     使用组织ID
     */
    public static void showAppFileHeaderFormForInterView(IFormView view, long appFileId, String targetKey, Long orgId, Object pkValue, String resumeFilter) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.setCustomParam("id", appFileId);
        showParameter.setCustomParam("useorg", orgId);
        showParameter.setCustomParam("page_type", "1");
        showParameter.setCustomParam("taskId", pkValue);
        // The resumeFilter string is passed through unchanged as "fromView".
        showParameter.setCustomParam("fromView", resumeFilter);// 是否是简历筛选

        showParameter.setFormId("tsirm_head_tsivptemplate");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setSendToClient(true);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        // This writes the same cache key as the general header even though the form id differs.
        view.getPageCache().put("tsirm_head_templatepageid", showParameter.getPageId());
        view.showForm(showParameter);
    }

    /**
     * 显示档案界面
     *
     * @param view         视图
     * @param appFileDy    应聘档案数据
     * @param targetKey       容器key
     * @param orgId        使用组织ID
     */
    public static void showAppFilePortraitForm(IFormView view, DynamicObject appFileDy, String targetKey, Long orgId) {
        LOG.info("AppFileFormHelper.showAppFilePortraitForm.start");

        LOG.info("AppFileFormHelper.showAppFilePortraitForm.end");
    }

}
