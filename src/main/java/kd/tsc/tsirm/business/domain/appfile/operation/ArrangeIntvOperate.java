/*
 * Checks and launches the interview-arranging flow for candidate files. Before
 * "arrangeaninterview" runs, it caps a list selection at 200. It also cancels unless every
 * selected file has the same position and recruitment stage as the first one. After a successful
 * run, it opens the arrange-interview form with the affected ids, narrowed against the selection
 * when on a list. There are two close callbacks. Closing "tsirm_argintv" refreshes the view. The
 * operation-result callback first runs "arg_intv" and then reopens the arrange form with the
 * returned ids.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

/**
 * 安排面试 处理类
 */
public class ArrangeIntvOperate implements AppFileOperate {

    /**
     * The selection limit passed to the list helper.
     */
    private static final int ARRANGEINTV_MAX_SELECT_NUM = 200;

    @Override
    public boolean supportBefore(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
        return "arrangeaninterview".equals(operate.getOperateKey());
    }

    @Override
    public void handleBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args) {
        // Only list plugins get the count check; a form view skips straight to the position and
        // stage check.
        if (plugin instanceof AbstractListPlugin
                && AppFileListHelper.handleOutMaxSelectNum((AbstractListPlugin) plugin, ARRANGEINTV_MAX_SELECT_NUM)) {
            args.setCancel(true);
            return;
        }

        // Each primary key is cast directly to Long, so the selected rows must carry Long keys.
        List<Long> appFileIds = args.getListSelectedData().stream()
                .map(row -> (Long) row.getPrimaryKeyValue())
                .collect(Collectors.toList());
        DynamicObject[] appFiles = AppFileHelper
                .queryAppFiles(TSCBaseUtils.getSelectPropertiesString("position.id", "recrustg.id"),
                        new QFilter("id", "in", appFileIds).toArray());

        // The first file is the reference. For example, if it has position 10 and stage 3, any
        // other file with stage 4 fails allMatch and the operation is cancelled.
        Long positionId = appFiles[0].getLong("position.id");
        Long stageId = appFiles[0].getLong("recrustg.id");

        if (!Arrays.stream(appFiles)
                .allMatch(dyo -> HRObjectUtils.equals(positionId, dyo.getLong("position.id"))
                        && HRObjectUtils.equals(stageId, dyo.getLong("recrustg.id")))) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("只能对同职位同环节的候选人进行安排面试",
                    "ArrangeIntvOperate_0", "tsc-tsirm-business"));
            args.setCancel(true);
        }
    }

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "arrangeaninterview".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        if (!args.getOperationResult().isSuccess()) {
            AppFileOpHelper.showOperationResult(plugin, args);
            return;
        }
        // Starts from the ids the operation reports. On a list, these ids are passed with the
        // plugin to getSelectedPkList before the form opens.
        List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
        if (plugin instanceof AbstractListPlugin) {
            pkIds = AppFileListHelper.getSelectedPkList((AbstractListPlugin) plugin, pkIds);
        }
        AppFileOpHelper.showFormArrangeInterview(pkIds, plugin, "");
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "arrangeaninterviewoperateresult".equals(closeCallBack.getActionId())
                || "tsirm_argintv".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        if ("tsirm_argintv".equals(closeCallBack.getActionId())) {
            refresh(plugin);
        } else {
            // Each returned item is turned into an id through toString and Long.valueOf, so each
            // must print as a plain number.
            List<Object> returnData = (List<Object>)closeCallBack.getReturnData();
            // "arg_intv" must succeed before the ids are used. On failure, only the first error or
            // validation message is shown and nothing opens.
            OperationResult operationResult = plugin.getView().invokeOperation("arg_intv");
            if (!operationResult.isSuccess()) {
                List<IOperateInfo> infoList = operationResult.getAllErrorOrValidateInfo();
                plugin.getView().showErrorNotification(infoList.get(0).getMessage());
                return;
            }
            // A null return opens nothing, even though "arg_intv" has already run successfully.
            if (returnData != null) {
                List<Long> pkIds = returnData.stream().map(Object::toString)
                        .map(Long::valueOf).collect(Collectors.toList());
                if (plugin instanceof AbstractListPlugin) {
                    pkIds = AppFileListHelper.getSelectedPkList((AbstractListPlugin) plugin, pkIds);
                }
                AppFileOpHelper.showFormArrangeInterview(pkIds, plugin, "");
            }
        }

    }
}
