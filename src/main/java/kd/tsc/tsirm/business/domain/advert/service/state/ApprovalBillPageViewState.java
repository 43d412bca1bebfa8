/*
 * Drives the advert approval bill form by state: after data loads it shows one-shot tips, warns
 * about the linked position's status and sets whether the publish child view shows its start and
 * end dates; showPageBar then rebuilds the toolbar from billstatus and the form's status. One-shot
 * behaviour relies on the page cache and on rewriting custom show parameters, so loading the same
 * page again does not repeat a tip. PageAdvertContext runs the load-data step before the toolbar
 * step.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 广告审批页面界面处理容器
 *
 */
public class ApprovalBillPageViewState implements StateChangeAdvertPage {

    /** 菜单按钮key */
    public static final String BAR_EDIT = "bar_edit";
    public static final String BAR_UNSUBMIT = "bar_unsubmit";
    public static final String BAR_VIEWFLOWCHART = "bar_viewflowchart";
    public static final String BAR_SAVE = "bar_save";
    public static final String BAR_SUBMIT = "bar_submit";
    public static final String BAR_DELETE = "bar_del";

    /**
     * Private key of the abandon button; it is shown only for a rejected bill in view mode.
     */
    private static final String BAR_ABANDON = "abandon";

    /**
     * Panel hidden together with the audit record panel when the form is opened with a
     * businessKey.
     */
    private static final String SLOT_FLEX = "slotflex";
    /**
     * Page-cache key set to "1" once the position status tip has been shown in edit mode, so later
     * loads of the same page skip it.
     */
    private static final String SHOW_POS_TIP = "showPosTip";

    @Override
    public void showPageViewAfterLoadData(IFormView formView, OperationStatus operationStatus) {
        showPubWaitModifyTip(formView);

        // A non-empty businessKey parameter marks a form opened with an approval key; only then is
        // the audit record area hidden and the position checked on every load.
        String approvalId = (String) formView.getFormShowParameter().getCustomParam("businessKey");
        if (HRStringUtils.isNotEmpty(approvalId)) {
            // 隐藏审批记录字段
            formView.setVisible(Boolean.FALSE, "aduitrecordflex", SLOT_FLEX);
            showPosStatusTipWhenEdit(formView);
        } else {
            String showTip = formView.getPageCache().get(SHOW_POS_TIP);
            // Without a businessKey the tip appears only in edit mode and only on the first load
            // of this page; a second load finds "1" in the cache and shows nothing.
            if (operationStatus.getValue() == OperationStatus.EDIT.getValue() && HRStringUtils.isEmpty(showTip)) {
                AdvertPublishHelper.showPosStatusTip(formView);
                formView.getPageCache().put(SHOW_POS_TIP, "1");
            }
        }

        // 判断是从审核传来的
        isAuditChangeInPage(formView);
        // 发布期限
        showAdvValidTime(formView);
    }

    @Override
    public void showPageBar(IFormView formView, OperationStatus operationStatus) {
        OperationStatus status = formView.getFormShowParameter().getStatus();
        String auditStatus = (String) formView.getModel().getValue("billstatus");
        formView.getFormShowParameter().getStatus();
        // 菜单按钮隐藏
        formView.setVisible(Boolean.FALSE, BAR_EDIT, BAR_UNSUBMIT, BAR_SAVE, BAR_SUBMIT, BAR_VIEWFLOWCHART,
                BAR_DELETE, "refresh", BAR_ABANDON);
        // Every listed button was hidden above, so each case only turns on its own set, and an
        // unknown code leaves them all hidden. The switch needs billstatus to be non-null.
        switch (auditStatus) {
            case "B":
                // 审核中：撤销，查看流程，刷新按钮
                formView.setVisible(Boolean.TRUE, BAR_UNSUBMIT, BAR_VIEWFLOWCHART, "refresh");
                break;
            case "A":
                // 暂存
                if (status.getValue() == OperationStatus.VIEW.getValue()) {
                    // 查看态
                    formView.setVisible(Boolean.TRUE, BAR_EDIT, BAR_DELETE, BAR_VIEWFLOWCHART, "refresh");
                } else {
                    // 编辑/新增 : 暂存、提交、查看流程
                    formView.setVisible(Boolean.TRUE, BAR_SAVE, BAR_SUBMIT, BAR_VIEWFLOWCHART);
                }
                break;
            case "G":
                // 驳回
                if (status.getValue() == OperationStatus.VIEW.getValue()) {
                    // 查看态
                    formView.setVisible(Boolean.TRUE, BAR_EDIT, BAR_VIEWFLOWCHART, "refresh", BAR_ABANDON);
                } else {
                    // 编辑/新增 : 暂存、提交
                    formView.setVisible(Boolean.TRUE, BAR_SAVE, BAR_SUBMIT);
                }
                break;
            case "D":
                // 已通过
                formView.setVisible(Boolean.TRUE, BAR_VIEWFLOWCHART, "refresh");
                break;
            case "C":
            case "E":
                // 已作废
                // 终止
                formView.setVisible(Boolean.TRUE, BAR_VIEWFLOWCHART);
                break;
            default:
                break;

        }
    }

    private void showPosStatusTipWhenEdit(IFormView formView) {
        DynamicObject approval = formView.getModel().getDataEntity(true);
        Pair<Boolean, String> result = AdvertBusinessHelper.checkPositionAudit(approval);
        String msg = null;
        // Left true with non-empty right text gives the paused warning, left false gives the
        // closed or completed warning, and left true with empty text shows nothing.
        if (result.getLeft() && HRStringUtils.isNotEmpty(result.getRight())) {
            msg = ResManager.loadKDString("职位已暂停，请确认是否审批广告。", "ApprovalBillPageViewState_0", "tsc-tsirm-common");
        } else if (!result.getLeft()) {
            msg = ResManager.loadKDString("职位已关闭/已完成，请确认是否审批广告。", "ApprovalBillPageViewState_1", "tsc-tsirm-common");
        }
        if (HRStringUtils.isNotEmpty(msg)) {
            formView.showTipNotification(msg);
        }
    }

    private void showAdvValidTime(IFormView formView) {
        // The dates show if at least one snapshot row uses a channel that is not auto
        // publish-and-close; rows with one auto channel and one manual channel give true, and an
        // empty collection gives false.
        DynamicObjectCollection advSnaps = formView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        boolean isShowRange = false;
        for (DynamicObject advSnap : advSnaps) {
            long channelId = advSnap.getLong("channel_id");
            if (ChannelFieldEnum.isAutoPubAndClose(channelId)) {
                continue;
            }
            isShowRange = true;
        }
        // The publish view is found through the page id cached under cachePublicPageId, and
        // sendFormAction pushes the visibility change to that child view.
        String publishViewId = formView.getPageCache().get("cachePublicPageId");
        IFormView publishView = formView.getView(publishViewId);
        publishView.setVisible(isShowRange, "startdate", "enddate");
        formView.sendFormAction(publishView);
    }

    private void isAuditChangeInPage(IFormView formView) {
        String count;
        String customParam = (String) formView.getFormShowParameter().getCustomParam("from");
        // The COUNT key is scoped by page id, so the success notification shows at most once per
        // page.
        count = formView.getPageCache().get(formView.getPageId() + "COUNT");
        // The notification text is the from parameter itself, and it fires only on the
        // tsirm_advertbill entity.
        if (HRStringUtils.isNotEmpty(customParam) && formView.getEntityId().equals("tsirm_advertbill")
                && HRStringUtils.isBlank(count)) {
            formView.showSuccessNotification(customParam);
            // Removing from and setting the cache mark both stop a repeat when the page loads
            // again.
            formView.getFormShowParameter().getCustomParams().remove("from");
            formView.getPageCache().put(formView.getPageId() + "COUNT", "1");
        }
    }

    /**
     * 参数waitpubmodify为1时显示提示面板
     *
     * @param formView 表单视图
     */
    private void showPubWaitModifyTip(IFormView formView) {
        String opPubWait = (String) formView.getFormShowParameter().getCustomParam("waitpubmodify");
        Boolean isShowTip = false;
        // Only the exact value "1" shows the panel; null or any other value hides tipsflex.
        if (HRStringUtils.equals(opPubWait, "1")) {
            isShowTip = true;
            // 显示后将区分修改标识置为0
            formView.getFormShowParameter().setCustomParam("waitpubmodify", "0");
            // Caching the show parameter keeps the reset to "0", so later loads read 0 and hide
            // the panel.
            formView.cacheFormShowParameter();
        }
        formView.setVisible(isShowTip, "tipsflex");
    }
}
