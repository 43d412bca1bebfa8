/*
 * Static helpers for the application-file list and its plugins. They refresh the grid and any
 * child pages listed in the page cache, and build QFilters for file status, flow locks, labels and
 * working-years bands. They read the recruitment process and stage configuration to split toolbar
 * operation keys into shown and hidden sets, and to fill the column map that setListFieldVisible
 * applies. putProcInfoToCache must run before getProcIdAndStgId or validateCurrOpIsExist, because
 * those two read back the position and stage ids it stores in the page cache. They also limit how
 * many rows a user can select.
 */
package kd.tsc.tsirm.business.domain.appfile.list;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFilePositionHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsirm.common.enums.WorkingYearsEnum;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessConfigModalHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbs.common.utils.ListViewUtils;

import org.apache.commons.lang3.tuple.Pair;

public class AppFileListHelper {

    /**
     * Fixed set of toolbar control keys that handleOperateVisible sorts into shown or hidden. A
     * key configured as visible but missing from this list lands in neither collection, so a new
     * list operation must be added here to be controlled.
     */
    private static final List<String> LIST_ALL_OPERATES = Lists.newArrayList(
            AppFileOperateEnum.OPENFILLRESADD.getCtrlKey(), AppFileOperateEnum.ANALYSISRESADD.getCtrlKey(),
            AppFileOperateEnum.ADDTAG.getCtrlKey(), AppFileOperateEnum.REMOVETAG.getCtrlKey(),
            AppFileOperateEnum.TRANSFERPOS.getCtrlKey(), AppFileOperateEnum.SAVETALENT.getCtrlKey(),
            AppFileOperateEnum.CHANGESTAGE.getCtrlKey(), AppFileOperateEnum.ELIMINATE.getCtrlKey(),
            AppFileOperateEnum.RECOVER.getCtrlKey(), AppFileOperateEnum.LOCK.getCtrlKey(),
            AppFileOperateEnum.FILTER.getCtrlKey(), AppFileOperateEnum.ARRANGEANINTERVIEW.getCtrlKey(),
            AppFileOperateEnum.HIRERECOMEND.getCtrlKey(), AppFileOperateEnum.HIREJOBRANK.getCtrlKey(),
            AppFileOperateEnum.HIRESALARY.getCtrlKey(), AppFileOperateEnum.HIREAPPROVAL.getCtrlKey(),
            AppFileOperateEnum.REGMARK.getCtrlKey(), AppFileOperateEnum.EXAMINATION.getCtrlKey(),
            AppFileOperateEnum.SENDMSG.getCtrlKey(), AppFileOperateEnum.ARCHIVE.getCtrlKey());

    /**
     * Only static methods, so instances are never needed.
     */
    private AppFileListHelper() {

    }

    /**
     * 刷新 应用列表
     */
    public static void reload(AbstractListPlugin listPlugin) {

        // Only a ListView has refresh(); other view types skip the grid refresh, but child views
        // are still refreshed below.
        if (listPlugin.getView() instanceof ListView) {
            ((ListView) listPlugin.getView()).refresh();
        }
        refreshChildViews(listPlugin);
    }

    /**
     * 刷新 子页面 表单 列表
     *
     * @param listPlugin
     */
    public static void refreshChildViews(AbstractListPlugin listPlugin) {
        // 获取 与pageId对应的  所有 子viewId
        String childViewStr = listPlugin.getView().getPageCache().get("childviews");
        // The cache entry is a JSON map whose values are child page ids; the keys are ignored. An
        // absent or empty entry means there is nothing to refresh.
        if (HRStringUtils.isNotEmpty(childViewStr)) {
            Map<String, String> childViews = SerializationUtils.fromJsonString(childViewStr, Map.class);
            for (String childViewPageId : childViews.values()) {
                // getView returns null for a page id that no longer resolves, and such pages are
                // skipped.
                IFormView view = listPlugin.getView().getView(childViewPageId);
                if (view != null) {
                    view.invokeOperation("refresh");
                    // 将 卡片页面 sendAction 到 前端，从而刷新 页面
                    listPlugin.getView().sendFormAction(view);
                }
            }
        }
    }

    /**
     * verify 是否同招聘流程
     *
     * @param appFileIds:
     * @return boolean
     **/
    public static boolean verifySameRecruitmentProcess(List<Long> appFileIds) {

        // An empty or null selection counts as "not the same process", so callers get false rather
        // than true.
        if (appFileIds == null || appFileIds.isEmpty()) {

            return false;
        }
        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tsirm_appfilemdl");
        // Only recruproc.id is loaded for each file; ids with no matching row simply produce fewer
        // rows.
        DynamicObject[] appFiles = dbServiceAppFile.query("recruproc.id", new QFilter("id", QCP.in, appFileIds)
                .toArray());
        if (appFiles != null && appFiles.length != 0) {
            boolean result = true;
            Long recruitmentProcessId = null;
            // The first row's process id becomes the reference and the loop stops at the first
            // mismatch. Example: process ids [7, 7, 9] give false on the third row, while a single
            // row [7] gives true.
            for (DynamicObject appFile : appFiles) {

                Long eachDataRecruitmentProcessId = appFile.getLong("recruproc.id");

                // 如果recruitmentProcessId 为空，则保存
                if (recruitmentProcessId == null) {
                    recruitmentProcessId = appFile.getLong("recruproc.id");
                } else {

                    // 如果recruitmentProcessId eachDataRecruitmentProcessId 不相等，则选择的档案不是同一招聘流程的，返回false
                    if (!eachDataRecruitmentProcessId.equals(recruitmentProcessId)) {

                        result = false;
                        break;
                    }
                }
            }
            return result;
        } else {

            // None of the given ids matched a file, which is also reported as false.
            return false;
        }
    }

    /**
     * 获取afterDoOperationEventArgs  处理成功的ids
     *
     * @param afterDoOperationEventArgs:
     * @return java.util.List<java.lang.Long>
     **/
    public static List<Long> getAfterDoOpPkIds(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Each success primary key is cast to Long, so the operated entity must use Long keys. A
        // null operation result yields an empty mutable list, not null.
        if (afterDoOperationEventArgs.getOperationResult() != null) {
            return afterDoOperationEventArgs.getOperationResult().getSuccessPkIds().stream().map(pkId -> (Long) pkId)
                    .collect(Collectors.toList());
        }
        return Lists.newArrayList();
    }

    /**
     * 获取选择的数据ids
     *
     * @param plugin:
     * @return java.util.List<java.lang.Long>
     **/
    public static List<Long> getSelectPkIds(AbstractListPlugin plugin) {
        // Delegates to the shared list utility, which holds the selection logic.
        return ListViewUtils.getSelectPkIds(plugin);
    }
    
    /**
     * Also delegates; the pkList argument is passed through unchanged.
     */
    public static List<Long> getSelectedPkList(AbstractListPlugin plugin, List<Long> pkList){
        return ListViewUtils.getSelectedPkList(plugin, pkList);
    }

    /**
     * 获取 status in 状态的qfilter
     *
     * @return kd.bos.orm.query.QFilter
     **/
    public static QFilter getIsInProcessQFilter() {
        // Keeps only files whose filestatus is one of the in-process statuses.
        return new QFilter("filestatus", QCP.in, AppFileConstants.APP_FILE_STATUS_IN);
    }

    /**
     * 获取排除 已废弃 的qFilter
     * @return
     */
    public static QFilter getPushMessageQFilter() {
        // Drops only the single invalid status; every other status, including finished ones,
        // passes.
        return new QFilter("filestatus", QCP.not_equals, AppFileConstants.APP_FILE_STATUS_INVALID);
    }

    /**
     * 获取 流程锁定 的qfilter
     *
     * @return kd.bos.orm.query.QFilter
     **/
    public static QFilter getFlowLockQFilter() {
        // 排除锁定流程
        QFilter unLockQFilter = new QFilter("stdrsm.id", QCP.not_in, AppFileFlowLockHelper.getLockKeys());
        // 只包括锁定流程
        QFilter lockedQFilter = new QFilter("id", QCP.in, AppFileFlowLockHelper.getLockedAppFileIdList());
        // A file passes if its stdrsm id is not one of the lock keys, or if its own id is in the
        // locked-file list. A file under a locked key therefore still appears when it is listed
        // itself.
        return unLockQFilter.or(lockedQFilter);
    }

    /**
     * 设置过滤 通用 标签 qFilter
     *
     * @param setFilterEvent
     * @param labelIdStr
     */
    public static void setCommonLabelQFilter(SetFilterEvent setFilterEvent, String labelIdStr) {

        // 只保留数字和逗号，防止 SQL 注入
        String safeLabelIdStr = labelIdStr == null ? null : labelIdStr.replaceAll("[^0-9,]", "");
        // 打的标签 为档案类型，qFilter 查询档案id
        String labelRangeAppFileSQL = " ( select ftagobjid from t_tsirm_appfilelabel where flabelid in (" + safeLabelIdStr + ") and ftagobjtypeid = " + LabelTagObjTypeEnum.IN_APPFILE.getId() + " )";
        // 打的标签 为简历类型，qfilter 查询简历id
        String labelRangeResumeSQL = " ( select ftagobjid from t_tsirm_rsmlabel where flabelid in (" + safeLabelIdStr + ") and ftagobjtypeid = " + LabelTagObjTypeEnum.IN_RESUME.getId() + " )";

        // Matches a file if its id carries one of the labels as a file tag, or if its appres
        // resume carries one as a resume tag. The input is first stripped to digits and commas, so
        // "12, 34;x" becomes "12,34".
        QFilter labelQFilter = QFilter.sqlExpress("id", QCP.in, labelRangeAppFileSQL).or(QFilter.sqlExpress("appres", QCP.in, labelRangeResumeSQL));
        // Appended to the event's existing filter list rather than replacing it.
        setFilterEvent.getQFilters().add(labelQFilter);
    }

    /**
     * 获取标签过滤
     *
     * @param qFilter:
     * @return kd.bos.orm.query.QFilter
     **/
    public static QFilter getLabelSchemaFilter(QFilter qFilter) {

        // Mutates the caller's filter in place so that its condition applies to the label name
        // field; the caller's object is changed after this call.
        qFilter.__setProperty("name");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_label");
        // 只取档案类型和简历类型的标签
        qFilter.and(LabelDataHelper.getLabelQfilter(Lists.newArrayList(
                LabelTagObjTypeEnum.IN_APPFILE.getId(),
                LabelTagObjTypeEnum.IN_RESUME.getId())));
        // Label ids are looked up by the name condition together with the file-or-resume object
        // type restriction added just above.
        DynamicObjectCollection labelColl = helper.queryOriginalCollection("id", qFilter.toArray());

        QFilter newCandidateSchameQfilter;
        if (labelColl.isEmpty()) {

            // 1 != 1 matches nothing. When no label matches the name, the list shows no rows
            // instead of being left unfiltered.
            newCandidateSchameQfilter = new QFilter("1", QCP.not_equals, 1);
        } else {

            // Label ids are joined into a comma list, e.g. ids 5 and 8 give "5,8", for the IN
            // clauses below.
            String labelIdStr = labelColl.stream().map(dyo -> dyo.getString("id")).collect(Collectors.joining(","));
            // 打的标签 为档案类型，qFilter 查询档案id
            String labelAppFileSqlFmt = " ( select ftagobjid from t_tsirm_appfilelabel where flabelid in (%s) and ftagobjtypeid = %s )";
            // Same subquery shape as setCommonLabelQFilter, but here the ids come from the label
            // query rather than from a caller string.
            String labelRangeAppFileSQL = String.format(labelAppFileSqlFmt, labelIdStr, LabelTagObjTypeEnum.IN_APPFILE.getId());
            // 打的标签 为简历类型，qfilter 查询简历id
            String labelResumeSqlFmt = " ( select ftagobjid from t_tsirm_rsmlabel where flabelid in (%s) and ftagobjtypeid = %s )";
            String labelRangeResumeSQL = String.format(labelResumeSqlFmt, labelIdStr, LabelTagObjTypeEnum.IN_RESUME.getId());

            // 档案id in 标签列表中的档案 or 档案.简历 in 标签列表中的档案
            newCandidateSchameQfilter = QFilter.sqlExpress("id", QCP.in, labelRangeAppFileSQL)
                    .or(QFilter.sqlExpress("appres", QCP.in, labelRangeResumeSQL));
        }
        return newCandidateSchameQfilter;
    }

    /**
     * 处理操作按钮 和 字段
     *
     * @param procId
     * @param stgId
     * @param colMap
     * @param operationVisibleTuple
     */
    public static void handleOperateBtnAndField(long procId, long stgId, Map<String, Integer> colMap,
            Pair<Collection<String>, Collection<String>> operationVisibleTuple) {

        // 获取操作按钮以及字段的可见性
        handleOperateVisible(procId, stgId, operationVisibleTuple);

        // Column visibility is computed separately from operation visibility; the two share only
        // procId and stgId.
        handleFieldVisible(procId, stgId, colMap);
    }

    /**
     * 处理字段的显隐性
     *
     * @param procId
     * @param stgId
     * @param colMap
     */
    public static void handleFieldVisible(long procId, long stgId, Map<String, Integer> colMap) {
        // 获取档案在新板的配置
        DynamicObject[] fieldConfigs = ProcessConfigModalHelper.getFieldConfig(procId, stgId, 1030L);
        // Each config writes its field ctrlkey into colMap. A later config with the same key
        // overwrites an earlier one, and keys that are not configured keep whatever the map
        // already held.
        for (DynamicObject fieldConfig : fieldConfigs) {
            // true maps to 11 and false to 10; 10 is also the value setListFieldVisible gives to
            // columns that are absent from the map.
            int isDisplay = (fieldConfig.getBoolean("isdisplay") ? 11 : 10);
            colMap.put(fieldConfig.getString("field.ctrlkey"), isDisplay);
        }
    }

    /**
     * 处理操作按钮的
     *
     * @param procId                    流程id
     * @param stgId                     阶段id
     * @param operationVisibleTuple     放置 sHOW HIDE 的按钮
     */
    public static void handleOperateVisible(long procId, long stgId,
            Pair<Collection<String>, Collection<String>> operationVisibleTuple) {

        // 获取档案在新板的配置
        DynamicObject[] operateConfigs = ProcessConfigModalHelper.getOperateConfig(procId, stgId, 1030L);

        // 获取档案在新板的 在列表中可见的 配置
        Set<String> visibleOpSet = Arrays.stream(operateConfigs).filter(cfg -> cfg.getBoolean("islistdisplay"))
                .map(cfg -> cfg.getString("operate.ctrlkey")).collect(Collectors.toSet());
        // Each listed key goes to exactly one side: left if the config shows it in the list, right
        // otherwise. Both collections must be mutable and are appended to, never cleared, so
        // reusing one pair accumulates keys.
        for (String operate : LIST_ALL_OPERATES) {

            if (visibleOpSet.contains(operate)) {

                operationVisibleTuple.getLeft().add(operate);
            } else {

                operationVisibleTuple.getRight().add(operate);
            }
        }
    }

    /**
     * 处理 选择的数据 超出最大选择数量
     *
     * @param listPlugin:
     * @param maxSelectedNums:
     * @return boolean
     **/
    public static boolean handleOutMaxSelectNum(AbstractListPlugin listPlugin, int maxSelectedNums) {
        // Reads the selection from the list control keyed "billlistap"; a plugin whose list has
        // another key would not find it.
        BillList billList = listPlugin.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // The comparison is strict, so exactly the maximum is allowed. With a maximum of 50,
        // selecting 51 rows shows the tip and returns true, and the caller should then stop.
        if (selectedRows.size() > maxSelectedNums) {

            listPlugin.getView().showTipNotification(
                    String.format(Locale.ROOT, AppFileResManagerHelper.getMaxNumSelectTip(), maxSelectedNums));
            return true;
        }
        return false;
    }

    /**
     * 校验当前操作是否在列表中展示
     *
     * @param listPlugin
     * @param evt
     */
    public static void validateCurrOpIsExist(AbstractListPlugin listPlugin, BeforeItemClickEvent evt) {

        // Clicks with no operation key, refresh and close are never checked against the
        // configuration.
        if (HRStringUtils.isEmpty(evt.getOperationKey()) || "refresh".equals(evt.getOperationKey()) || "close".equals(
                evt.getOperationKey())) {
            // 刷新、关闭 按钮不作监控处理
            return;
        }

        AppFileOperateEnum[] afoes = AppFileOperateEnum.values();
        for (AppFileOperateEnum value : afoes) {

            // The first enum value, in declaration order, whose opKey is a prefix of the clicked
            // key decides the check. Keys that match no enum value pass unchecked.
            if (evt.getOperationKey().startsWith(value.getOpKey())) {

                // 获取新板流程配置
                long[] procInfoArr = getProcIdAndStgId(listPlugin);
                long procId = procInfoArr[0], stgId = procInfoArr[1];

                // 获取新板配置按钮
                Pair<Collection<String>, Collection<String>> operationVisibleTuple = Pair.of(Lists.newArrayList(),
                        Lists.newArrayList());

                handleOperateVisible(procId, stgId, operationVisibleTuple);

                // If the matched operation's ctrlKey is not in the visible set, the user is told
                // the data changed and the click is cancelled.
                if (operationVisibleTuple.getLeft().stream().noneMatch(ctrlKey -> value.getCtrlKey().equals(ctrlKey))) {

                    listPlugin.getView().showTipNotification(AppFileResManagerHelper.getDataChangedTip());
                    evt.setCancel(true);
                }
                break;
            }
        }
    }

    /**
     * 获取新板流程id和阶段id
     *
     * @param listPlugin
     */
    public static long[] getProcIdAndStgId(AbstractListPlugin listPlugin) {
        // Both slots default to 0, which is what callers get when no position is cached.
        long[] procInfoArr = new long[2];
        String posIdStr = listPlugin.getPageCache().get(AppFileListConstants.KET_FILTER_POSITION_ID);
        if (HRStringUtils.isNotEmpty(posIdStr)) {

            // 获取新板流程配置
            long positionId = Long.parseLong(posIdStr);
            String stgIdStr = listPlugin.getPageCache().get(AppFileListConstants.KET_FILTER_RECRUSTG_ID);
            DynamicObject positionManage = AppFilePositionHelper.queryManageInfo(positionId, "recruproc");
            // If no management record exists for the position, both ids stay 0, even if a stage id
            // is cached.
            if (positionManage != null) {
                procInfoArr[0] = positionManage.getLong("recruproc.id");
                if (HRStringUtils.isNotEmpty(stgIdStr)) {
                    // The stage is filled only after a process was found, and only when the cache
                    // holds a stage string.
                    procInfoArr[1] = Long.parseLong(stgIdStr);
                }
            }
        }
        return procInfoArr;
    }

    /**
     * 更新流程和阶段 到缓存
     *
     * @param listPlugin
     * @param positionId
     * @param stgId
     */
    public static void putProcInfoToCache(AbstractListPlugin listPlugin, long positionId, long stgId) {

        // A zero position clears both keys so that getProcIdAndStgId returns {0, 0}. The stage is
        // stored even when it is 0, and it reads back as 0.
        if (positionId != 0L) {

            listPlugin.getPageCache().put(AppFileListConstants.KET_FILTER_POSITION_ID, String.valueOf(positionId));
            listPlugin.getPageCache().put(AppFileListConstants.KET_FILTER_RECRUSTG_ID, String.valueOf(stgId));
        } else {

            listPlugin.getPageCache().remove(AppFileListConstants.KET_FILTER_POSITION_ID);
            listPlugin.getPageCache().remove(AppFileListConstants.KET_FILTER_RECRUSTG_ID);
        }
    }

    /**
     * 设置列表字段可见性
     *
     * @param billList:
     * @param tplAllColMap:
     * @return void
     **/
    public static void setListFieldVisible(BillList billList, Map<String, Integer> tplAllColMap) {

        // 获取所有字段
        List<Control> items = billList.getItems();
        // Only the first item is checked; if it is not a ListGridView, no column visibility is
        // changed.
        if (!items.isEmpty() && items.get(0) instanceof ListGridView) {

            ListGridView listGridView = (ListGridView) items.get(0);
            List<Control> listColumns = listGridView.getItems();
            for (Control control : listColumns) {

                // Every item of the grid is cast to IListColumn, so the grid must contain only
                // list columns.
                IListColumn listColumn = (IListColumn) control;
                // 查询字段可见性
                Integer visibleIntVal = tplAllColMap.get(listColumn.getListFieldKey());
                if (visibleIntVal != null) {

                    listColumn.setVisible(visibleIntVal);
                } else {
                    // A column with no entry in the map is set to 10, the same value
                    // handleFieldVisible uses when isdisplay is false.
                    listColumn.setVisible(10);
                }
            }
        }
    }

    /**
     * 判断是否选择多条
     *
     * @param listPlugin:
     * @return boolean
     **/
    public static boolean overSelectOneData(AbstractFormPlugin listPlugin) {

        // The same check as handleOutMaxSelectNum with a maximum of one. It accepts any form
        // plugin that has a "billlistap" list.
        BillList billList = listPlugin.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows.size() > 1) {

            listPlugin.getView().showTipNotification(AppFileResManagerHelper.getOnlySelectOneDesc());
            return true;
        }
        return false;
    }

    /**
     * 设置 工作年限的  列表过滤条件
     *
     * @param setFilterEvent:
     * @param value:
     * @return void
     **/
    public static void setWorkingYearsQFilter(SetFilterEvent setFilterEvent, String value) {

        QFilter qFilter;
        // value must not be null, because equals is called on it. Any value that matches none of
        // the first four enum values falls through to the last band.
        if (value.equals(WorkingYearsEnum.WY_ONE.getValue())) {

            // The bands are below 12, 12 to 36, 36 to 60, 60 to 120 (both ends inclusive) and
            // above 120, all tested on the resume's workingyears.
            qFilter = new QFilter("appres.workingyears", QCP.less_than, 12);
        } else if (value.equals(WorkingYearsEnum.WY_TWO.getValue())) {

            qFilter = new QFilter("appres.workingyears", QCP.large_equals, 12).and(
                    new QFilter("appres.workingyears", QCP.less_equals, 36));
        } else if (value.equals(WorkingYearsEnum.WY_THREE.getValue())) {

            qFilter = new QFilter("appres.workingyears", QCP.large_equals, 36).and(
                    new QFilter("appres.workingyears", QCP.less_equals, 60));
        } else if (value.equals(WorkingYearsEnum.WY_FOUR.getValue())) {

            qFilter = new QFilter("appres.workingyears", QCP.large_equals, 60).and(
                    new QFilter("appres.workingyears", QCP.less_equals, 120));
        } else {

            // The fallback band is strictly above 120.
            qFilter = new QFilter("appres.workingyears", QCP.large_than, 120);
        }
        setFilterEvent.getQFilters().add(qFilter);
    }

    /**
     * 设置 工作年限的  列表过滤条件
     *
     * @param setFilterEvent:
     * @param value:
     * @return void
     **/
    public static void setWorkingYearsQFilterStdrsm(SetFilterEvent setFilterEvent, String value) {

        QFilter qFilter;
        // Same bands as setWorkingYearsQFilter, but tested on the listed entity's own workingyears
        // field instead of going through appres.
        if (value.equals(WorkingYearsEnum.WY_ONE.getValue())) {

            qFilter = new QFilter("workingyears", QCP.less_than, 12);
        } else if (value.equals(WorkingYearsEnum.WY_TWO.getValue())) {

            qFilter = new QFilter("workingyears", QCP.large_equals, 12).and(
                    new QFilter("workingyears", QCP.less_equals, 36));
        } else if (value.equals(WorkingYearsEnum.WY_THREE.getValue())) {

            qFilter = new QFilter("workingyears", QCP.large_equals, 36).and(
                    new QFilter("workingyears", QCP.less_equals, 60));
        } else if (value.equals(WorkingYearsEnum.WY_FOUR.getValue())) {

            qFilter = new QFilter("workingyears", QCP.large_equals, 60).and(
                    new QFilter("workingyears", QCP.less_equals, 120));
        } else {

            // Unmatched values again select strictly above 120.
            qFilter = new QFilter("workingyears", QCP.large_than, 120);
        }
        setFilterEvent.getQFilters().add(qFilter);
    }

}
