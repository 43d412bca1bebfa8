/*
 * Handles the archive (change) action on a candidate file. Before a "bararchive" click, it cancels
 * when a user on the in-my-hand page lacks permission for the file. It then loads the file and
 * cancels unless AppFileHelper.isWaitChange returns true. After a successful "archive", it
 * refreshes the view and shows a success notice. After a successful "archiveright", it shows an
 * archive confirm dialog listing each affected file's number and name. When no id succeeded, the
 * operation result is shown instead of either follow-up.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 变动 进入待变动
 */
public class ArchiveOperate implements AppFileOperate{

    private static final String BAR_ARCHIVE = "bararchive";

    @Override
    public boolean supportBeforeItemClick(BeforeItemClickEvent evt) {
        return "bararchive".equals(evt.getItemKey());
    }

    @Override
    public void handleBeforeItemClick(AbstractFormPlugin plugin, BeforeItemClickEvent evt) {
        // The id comes from the form model, so these checks apply to the single file open in the
        // view.
        long appFileId = plugin.getView().getModel().getDataEntity().getLong("id");
        if (AppFilePermissionHelper.isInMyHandPage(plugin)
                && !AppFilePermissionHelper.inMyHandPermission(Collections.singletonList(appFileId))){
            plugin.getView().showErrorNotification(AppFileResManagerHelper
                    .getInMyHandPermissionErrorTip(AppFileOperateEnum.ARCHIVE.getOpName().loadKDString()));
            evt.setCancel(true);
            // Returns early so the file is not loaded once the permission check has failed.
            return;
        }
        DynamicObject appFile = AppFileHelper.queryOne(appFileId);
        // The click proceeds only when this is true; otherwise a tip is shown and the click is
        // cancelled.
        boolean isWaitChange = AppFileHelper.isWaitChange(appFile);
        if (!isWaitChange) {
            plugin.getView().showTipNotification(ResManager.loadKDString("候选人已处于变动进程，无法执行确认变动。", "ArchiveOperate_0", "tsc-tsirm-business"));
            evt.setCancel(true);
        }
    }

    @Override
    public boolean supportItemClick(ItemClickEvent evt) {
        return "bararchive".equals(evt.getItemKey());
    }

    @Override
    public void handleItemClick(AbstractFormPlugin plugin, ItemClickEvent evt) {

    }

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "archiveright".equals(afterDoOperationEventArgs.getOperateKey())
                || "archive".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
        // No successful id means the whole operation failed. The shared result display reports it,
        // and neither the refresh nor the dialog runs.
        if (successPkIds.isEmpty()){
            AppFileOpHelper.showOperationResult(plugin, args);
            return;
        }
        if ("archive".equals(args.getOperateKey())) {
            refresh(plugin);
            if (ObjectUtils.isNotEmpty(successPkIds)){
                plugin.getView().showSuccessNotification(ResManager.loadKDString("变动成功", "ArchiveOperate_1", "tsc-tsirm-business"));
            }
        } else {
            // Pairs are built the same way as for locking: from the selected rows on a list, or
            // from the data entity's number and name on a form.
            List<Pair<String, String>> numberNamePairList = null;
            if (plugin instanceof AbstractListPlugin) {
                ListSelectedRowCollection selectedRows = ((IListView)plugin.getView()).getSelectedRows();
                numberNamePairList = selectedRows.stream()
                        .map((row) -> Pair.of(row.getNumber(), row.getName())).collect(Collectors.toList());
            } else {
                DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
                numberNamePairList = Lists.newArrayList(Pair.of(dataEntity.getString("number"), dataEntity.getString("name")));
            }
            if (!args.getOperationResult().getSuccessPkIds().isEmpty()) {
                AppFileFlowLockHelper.showArchiveConfirm(plugin, numberNamePairList);
            }
        }
    }
}
