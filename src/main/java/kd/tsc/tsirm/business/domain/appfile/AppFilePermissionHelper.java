/*
 * Decides whether the current user is among the delivery principals of the positions behind
 * selected candidate files, a check applied only when the list page cache holds "chanrgrange" =
 * "1". Two key arrays say which list operations and which callback or dialog ids need the check.
 * Every overload, whether given rows, one row or ids, ends in queryAppFileInMyHand, which counts
 * matching rows of tsirm_appfile_viewc. The callback handlers show an error notification and
 * return false when access was lost; a null or empty selection counts as permitted.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 *  业务数据权限校验辅助类
 */
public class AppFilePermissionHelper {
    private static final Log LOG = LogFactory.getLog(AppFilePermissionHelper.class);
    /**
     * One shared query helper over tsirm_appfile_viewc, used by every permission query.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tsirm_appfile_viewc");
    private static final String PRINT_SETTING = "printsetting";
    /**
     * Operation keys checked before an operation runs; several differ from the callback ids below,
     * e.g. "lockright" here against "lock" there.
     */
    private static final String[] LIST_OP_KEYS = {"transferposright", "changestageright", "eliminateright", "recover"
            , "lockright", "filter", "sendmsg", "regmark", "arrangeaninterview", "hireapproval", "archiveright", "unlockright"
            ,"printfile",PRINT_SETTING
    };
    /**
     * Callback and message-box ids that are checked again when a dialog or form returns.
     */
    private static final String[] LIST_CALLBACK_KEYS = {"transferposright", "changestageright", "eliminate", "recover"
            , "lock", "archive","unlock"
    };

    /**
     * 列表页面 是否需要交付人权限校验的操作
     * @param operateKey 操作按钮
     * @return 是否
     */
    public static boolean isMyHandOp(String operateKey){
        // Exact, case-sensitive match against the operation key array; null matches nothing.
        List<String> opKeyList = Arrays.asList(LIST_OP_KEYS);
        return opKeyList.contains(operateKey);

    }

    /**
     * 列表页面 是否需要交付人权限校验的回调
     * @param operateKey 操作按钮
     * @return 是否
     */
    public static boolean isCallBackMyHandOp(String operateKey){
        List<String> opKeyList = Arrays.asList(LIST_CALLBACK_KEYS);
        return opKeyList.contains(operateKey);

    }

    /**
     * 校验所有目标，是否操作人在交付人里面
     * @param selectedRows 选中的行
     * @return true,都在范围内
     */
    public static boolean inMyHandPermission(ListSelectedRowCollection selectedRows) {
        // Nothing selected is treated as permitted.
        if(selectedRows == null || selectedRows.size() < 1) return true;

        LOG.info("inMyHandPermission selectedRows: {}", selectedRows);

        // Primary keys are converted through their string form, so a non-numeric key throws
        // NumberFormatException.
        final List<Long> idList = selectedRows.stream().map(row -> Long.valueOf(row.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        return queryAppFileInMyHand(idList);
    }

    public static boolean inMyHandPermission(List<Long> idList) {

        if(idList == null || idList.size() == 0) return true;

        return queryAppFileInMyHand(idList);
    }

    private static boolean queryAppFileInMyHand(List<Long> idList) {

        // 人员角色交付范围
        long userId = TSCRequestContext.getUserId();
        // Subquery of the fid values from t_tsirm_posprin whose fbasedataid is the current user
        // id, formatted as a plain number.
        String myHandFilterSql = String.format(Locale.ROOT, "select fid from t_tsirm_posprin where fbasedataid = %d", userId);

        // Keeps files whose position.manageinfo is in that subquery and whose id is in the
        // requested list.
        QFilter filter = QFilter.sqlExpress("position.manageinfo", "in", myHandFilterSql);
        filter.and(new QFilter("id", "in", idList));
        final DynamicObject[] query = HELPER.query("id", new QFilter[]{filter});

        LOG.info("queryAppFileInMyHand query: {}", (Object)query);

        // Passes only when one row comes back per requested id; a list like [7, 7] returns at most
        // one row and so fails, as does a null result.
        return query!=null && query.length == idList.size();
    }

    /**
     * 行校验，是否操作人在交付人里面
     * @param selectedRow 选中的行
     * @return true,都在范围内
     */
    public static boolean inMyHandPermission(ListSelectedRow selectedRow) {

        // A null row is treated as permitted; otherwise it is wrapped and checked like a
        // collection.
        if(selectedRow != null){
            ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
            selectedRows.add(selectedRow);
            return inMyHandPermission(selectedRows);
        }

        return true;
    }

    /**
     * 列表回调校验 交付人可以发生变化，
     * @param plugin 列表
     * @param closeCallBack closeCallBack
     * @param selectedRows selectedRows
     * @return true,有权限
     */
    public static boolean handleCloseCallBckPermission(AbstractFormPlugin plugin,
                                                       ClosedCallBackEvent closeCallBack, ListSelectedRowCollection selectedRows) {
        // Empty or null selections pass without a query; otherwise row keys become ids for the id
        // overload.
        if(selectedRows != null && selectedRows.size() > 0){
            final List<Long> idList = selectedRows.stream().map(row -> Long.valueOf(row.getPrimaryKeyValue().toString())).collect(Collectors.toList());
            return handleCloseCallBckPermission(plugin, closeCallBack, idList);
        }

        return true;
    }

    /**
     * 列表回调校验 交付人可以发生变化
     * @param plugin 列表
     * @param closeCallBack closeCallBack
     * @param idList idList
     * @return true,有权限
     */
    public static boolean handleCloseCallBckPermission(AbstractFormPlugin plugin,
                                                       ClosedCallBackEvent closeCallBack, List<Long> idList) {
        // Checks only on the my-hand page, only for ids in the callback key array, and only when
        // the closed form returned data; then any id outside the user's range blocks it with a
        // message naming the cached operation.
        if(HRStringUtils.equals("1", plugin.getPageCache().get("chanrgrange"))){
            if(isCallBackMyHandOp(closeCallBack.getActionId())){
                Object returnData = closeCallBack.getReturnData();
                if(returnData != null && idList != null && idList.size() > 0 && !inMyHandPermission(idList)){

                    LOG.info("handleCloseCallBckPermission returnData:{}, idList: {}", returnData, idList);

                    final String msg = String.format(ResManager.loadKDString("交付人权限发生变化，无法执行%s。",
                            "AppFilePermissionHelper_0", "tsc-tsirm-business"),plugin.getPageCache().get(AppFileListConstants.KEY_OPERATE_NAME));
                    plugin.getView().showErrorNotification(msg);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 列表弹出框回调校验 交付人可以发生变化，
     * @param plugin 列表
     * @param messageBoxClosedEvent messageBoxClosedEvent
     * @param selectedRows selectedRows
     * @return true,有权限
     */
    public static boolean handleConfirmCallBckPermission(AbstractFormPlugin plugin,
                                                         MessageBoxClosedEvent messageBoxClosedEvent,
                                                         ListSelectedRowCollection selectedRows) {

        if(selectedRows != null && selectedRows.size() > 0){
            final List<Long> idList = selectedRows.stream().map(row -> Long.valueOf(row.getPrimaryKeyValue().toString())).collect(Collectors.toList());
            return handleConfirmCallBckPermission(plugin, messageBoxClosedEvent, idList);
        }

        return true;
    }

    /**
     * 列表弹出框回调校验 交付人可以发生变化
     * @param plugin 列表
     * @param messageBoxClosedEvent messageBoxClosedEvent
     * @param idList idList
     * @return true,有权限
     */
    public static boolean handleConfirmCallBckPermission(AbstractFormPlugin plugin,
                                                         MessageBoxClosedEvent messageBoxClosedEvent,
                                                         List<Long> idList) {
        // Same conditions as the close-callback check, except that a Yes answer replaces the
        // returned-data test.
        if(HRStringUtils.equals("1", plugin.getPageCache().get("chanrgrange"))){
            if(isCallBackMyHandOp(messageBoxClosedEvent.getCallBackId())){
                if(MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
                    if (idList != null && idList.size() > 0 && !inMyHandPermission(idList)) {
                        final String msg = String.format(ResManager.loadKDString("交付人权限发生变化，无法执行%s。",
                                "AppFilePermissionHelper_0", "tsc-tsirm-business"), plugin.getPageCache().get(AppFileListConstants.KEY_OPERATE_NAME));
                        plugin.getView().showErrorNotification(msg);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 判断是否我的交付物
     * @param plugin  列表
     * @return 是否
     */
    public static boolean isInMyHandPage(AbstractFormPlugin plugin) {
        // Same page cache test that gates both callback checks.
        return HRStringUtils.equals("1", plugin.getPageCache().get("chanrgrange"));
    }
}
