/*
 * Guards and follows up the lock and unlock actions on candidate files. Before a "barlock" or
 * "barunlock" toolbar click, handleBeforeItemClick cancels the click in three cases: the file's
 * freshly queried status is out or invalid, the file is being locked while already locked, or it
 * is being unlocked while not locked. handleItemClick is empty, so a click that is not cancelled
 * goes on unchanged. After the operation, plain "lock" and "unlock" just refresh the view. The
 * "lockright" and "unlockright" keys collect number–name pairs of the affected files and show a
 * confirm dialog when at least one id succeeded.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 流程锁处理类
 */
public class AppFileFlowLockOperate implements AppFileOperate {

    private static final String BAR_LOCK = "barlock";
    private static final String BAR_UNLOCK = "barunlock";

    @Override
    public boolean supportBeforeItemClick(BeforeItemClickEvent evt) {
        return "barlock".equals(evt.getItemKey()) || "barunlock".equals(evt.getItemKey());
    }

    @Override
    public void handleBeforeItemClick(AbstractFormPlugin plugin, BeforeItemClickEvent evt) {
        DynamicObject appFile = plugin.getView().getModel().getDataEntity();
        // Status is queried by id from storage rather than taken from the form model, so a status
        // change made since the form loaded is still caught; the lock state below is read from the
        // model entity instead.
        DynamicObject nowAppFile = AppFileDataHelper.queryAppFileById("filestatus", appFile.getLong("id"));
        String fileStatus = nowAppFile.getString("filestatus");
        boolean locked = AppFileFlowLockHelper.isLocked(appFile);
        // 状态判断 流程锁状态判断
        if (fileStatus.equals(AppFileConstants.APP_FILE_STATUS_OUT) || fileStatus.equals(AppFileConstants.APP_FILE_STATUS_INVALID)) {
            // Stays empty only when neither key matches, which the support check already excludes.
            String opName = "";
            if ("barlock".equals(evt.getItemKey())) {
                opName = AppFileOperateEnum.LOCK.getOpName().loadKDString();
            }
            if ("barunlock".equals(evt.getItemKey())) {
                opName = AppFileOperateEnum.UNLOCK.getOpName().loadKDString();
            }
            String tipFmt = AppFileResManagerHelper.getFileStatusErrorTip();
            plugin.getView().showTipNotification(String.format(tipFmt, appFile.getString("name"), AppFileHelper.getFileStatusDesc(nowAppFile), opName));
            evt.setCancel(true);
        } else if ("barlock".equals(evt.getItemKey()) && locked) {
            // On the in-my-hand page, a file outside the user's in-my-hand permission also gets an
            // error. The locked warning and the cancel below run in either case.
            if (AppFilePermissionHelper.isInMyHandPage(plugin)
                    && !AppFilePermissionHelper.inMyHandPermission(Collections.singletonList(Long.valueOf(appFile.getPkValue().toString())))) {
                plugin.getView().showErrorNotification(AppFileResManagerHelper.getInMyHandPermissionErrorTip(AppFileOperateEnum.LOCK.getOpName().loadKDString()));
                evt.setCancel(true);
            }
            plugin.getView().showTipNotification(AppFileResManagerHelper.getLockedWarn(AppFileOperateEnum.LOCK.getOpName().loadKDString()));
            evt.setCancel(true);
        } else if ("barunlock".equals(evt.getItemKey()) && !locked) {
            plugin.getView().showTipNotification(AppFileResManagerHelper.getUnLockOneWarn());
            evt.setCancel(true);
        }
    }

    @Override
    public boolean supportItemClick(ItemClickEvent evt) {
        return "barlock".equals(evt.getItemKey()) || "barunlock".equals(evt.getItemKey());
    }

    @Override
    public void handleItemClick(AbstractFormPlugin plugin, ItemClickEvent evt) {
    }

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "lock".equals(afterDoOperationEventArgs.getOperateKey()) || "unlock".equals(afterDoOperationEventArgs.getOperateKey())
                || "lockright".equals(afterDoOperationEventArgs.getOperateKey()) || "unlockright".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        if ("lock".equals(args.getOperateKey()) || "unlock".equals(args.getOperateKey())) {
           refresh(plugin);
        } else {
            // A list plugin contributes one pair per selected row, so three selected rows give
            // three pairs. A form contributes its single data entity's number and name.
            List<Pair<String, String>> numberNamePairList = null;
            if (plugin instanceof AbstractListPlugin) {
                ListSelectedRowCollection selectedRows = ((IListView)plugin.getView()).getSelectedRows();
                numberNamePairList = selectedRows.stream()
                        .map((row) -> Pair.of(row.getNumber(), row.getName())).collect(Collectors.toList());
            } else {
                DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
                numberNamePairList = Lists.newArrayList(Pair.of(dataEntity.getString("number"), dataEntity.getString("name")));
            }
           // An empty success list means no file was locked or unlocked, so no confirm dialog
           // appears.
           if (!args.getOperationResult().getSuccessPkIds().isEmpty()) {
                if ("lockright".equals(args.getOperateKey())) {
                    AppFileFlowLockHelper.showLockConfirm(plugin, numberNamePairList);
                } else if ("unlockright".equals(args.getOperateKey())) {
                    AppFileFlowLockHelper.showUnLockConfirm(plugin, numberNamePairList);
                }
            }
        }
    }
}
