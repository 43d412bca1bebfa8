/*
 * Adds or removes labels on candidates. For "addtag" or "removetag", the ids from
 * AppFileListHelper are passed to LabelDataHelper. Its add or remove page is opened for the
 * candidate label object type, with mode "list". Close events with id "tsrbd_addtag" or
 * "tsrbd_removetag" go back to LabelDataHelper, after which the view is refreshed. Those callback
 * ids are not created in this class.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import java.util.List;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

/**
 * @descr: 批量/单个标记候选人
 */
public class ModLabelOperate implements AppFileOperate {


    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Only these two keys reach handleAfter, so its else branch always means "removetag".
        return "addtag".equals(afterDoOperationEventArgs.getOperateKey()) || "removetag".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
        // With no ids, neither label page opens.
        if (pkIds.isEmpty()) {
            return;
        }

        // 可以批量添加标签
        if ("addtag".equals(args.getOperateKey())) {
            showAddTagePage(pkIds, plugin);
        } else {
            showRemoveTagePage(pkIds, plugin);
        }
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "tsrbd_addtag".equals(closeCallBack.getActionId())
                || "tsrbd_removetag".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        // The helper processes the returned labels first. The refresh then follows for every
        // matching close, whatever the helper did.
        LabelDataHelper.handleCloseCallBack(closeCallBack, plugin.getView());
        refresh(plugin);
    }

    /**
     * 移除标签
     *
     * @param pkIds  候选人ids
     * @param plugin 作用插件
     */
    private void showRemoveTagePage(List<Long> pkIds, AbstractFormPlugin plugin) {
        // The remove page receives the same arguments as the add page. Only the helper method
        // called is different.
        LabelDataHelper.showRemoveLabelPage(plugin, plugin.getView(), pkIds, LabelTagObjTypeEnum.IN_APPFILE.getId(), "list");
    }

    /**
     * 添加标签
     *
     * @param pkIds  候选人ids
     * @param plugin 作用插件
     */
    private void showAddTagePage(List<Long> pkIds, AbstractFormPlugin plugin) {
        LabelDataHelper.showAddLabelPage(plugin, plugin.getView(), pkIds, LabelTagObjTypeEnum.IN_APPFILE.getId(), "list");
    }
}
