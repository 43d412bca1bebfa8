package kd.tsc.tsirm.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileDomainService;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.business.domain.appfile.ChangeStageStatusHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsirm.business.domain.appfile.service.operation.AppFileOperateService;
import kd.tsc.tsirm.business.domain.exam.service.ExamDomainService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumefilterBusinessHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmRecommend;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmApiService;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsirm.common.enums.exam.ExamTypeEnum;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * The start's jobs of section "Application files: list operations". Each runs as the candidate list
 * plug-in drives AppFileOperateService: a toolbar click (handleBeforeItemClick), the operation about to
 * run on the selected rows (handleOperateBefore), its result (handleOperateAfter) and, where a form or
 * a confirmation was shown, what it returns (handleOperateCloseCallBack, AppFileOpHelper.handleConfirmCallBack).
 * The list's model holds the focused row (the first selected) and the position's process and stage, as
 * the list page keeps them. Operations whose op plug-ins are not part of this project (eliminate,
 * recover, lock ...) have their data side run here through the project's helpers, as those op plug-ins
 * call them, followed by the operation's after-event.
 */
final class AppFileOperateJobs {

    private static final AppFileOperateService SERVICE = AppFileOperateService.getInstance();
    private static final String APP_FILE = "tsirm_appfilemdl";

    private AppFileOperateJobs() {
    }

    /** appfile-eliminate: the elimination form returns a reason; the selected files are eliminated. */
    static Object eliminate(List<Long> ids) {
        AbstractListPlugin plugin = list(ids);
        click(plugin, AppFileOperateEnum.ELIMINATE, true);
        DynamicObject form = BusinessDataServiceHelper.newDynamicObject("tsirm_appfile_elimination");
        form.set("eliminationreason", pick("tsrbd_eliminatereason", "能力不匹配"));
        form.set("description", new LocaleString("简历与岗位要求不符"));
        if (closeForm(plugin, "tsirm_appfile_elimination", form)) {
            Map<String, String> variables = variables("eliminate");
            AppFileStatusHelper.eliminateAppFile(AppFileHelper.getAppFileByIds(ids("eliminate")), "1",
                    Long.valueOf(variables.get("eliminationreason")),
                    JSON.parseObject(variables.get("description"), new TypeReference<Map<String, String>>() {
                    }));
            after(plugin, "eliminate");
        }
        return result(plugin, ids);
    }

    /** appfile-recover: the eliminated files among those selected go back into the process, their flow lock restored. */
    static Object recover(List<Long> ids) {
        AbstractListPlugin plugin = list(ids);
        click(plugin, AppFileOperateEnum.RECOVER, false, ran -> {
            DynamicObject[] appFiles = Arrays.stream(AppFileHelper.getAppFileByIds(ran)).filter(AppFileHelper::isOut)
                    .toArray(DynamicObject[]::new);
            List<Long> done = TsirmHost.ids(appFiles);
            for (DynamicObject appFile : appFiles) {
                appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_IN);
                appFile.set("modifier", RequestContext.get().getCurrUserId());
            }
            AppFileHelper.update(appFiles);
            AppFileStatusHelper.addStatusRecordByRecoverOp(done);
            AppFileFlowLockHelper.recoverAppFile(appFiles);
            opRecord(OpDefEnum.TSIRM_RECOVERY, done, null);
        });
        return result(plugin, ids);
    }

    /**
     * appfile-transfer: the position list returns the position chosen; the files leave their position
     * (eliminated as transferred) and the candidates apply to the new one.
     */
    static Object transfer(List<Long> ids) {
        AbstractListPlugin plugin = list(ids);
        plugin.getPageCache().put("istpeliminate", "1");
        click(plugin, AppFileOperateEnum.TRANSFERPOS, true);
        if (TsirmHost.last("forms", "formId", "tsirm_positionlistf7") != null) {
            ListSelectedRowCollection chosen = new ListSelectedRowCollection();
            chosen.add(new ListSelectedRow(otherPositionOfProcess(plugin.getView().getModel().getDataEntity())));
            closeForm(plugin, "tsirm_positionlistf7", chosen);
            Map<String, String> variables = variables("transferpos");
            DynamicObject position = BusinessDataServiceHelper.loadSingle(Long.valueOf(variables.get("position")), "tsirm_position");
            List<Long> done = ids("transferpos");
            List<Long> stdRsmIds = stdRsmIds(done);
            if ("1".equals(variables.get("istpeliminate"))) {
                AppFileStatusHelper.eliminateAppFile(AppFileHelper.getAppFileByIds(done), "2", 0L, null);
            }
            RsmRecommend recommend = new RsmRecommend();
            recommend.setPositionIds(Collections.singletonList(position.getLong("id")));
            recommend.setStdRsmIds(stdRsmIds);
            RsmApiService.getInstance().recommendPosition(recommend);
            opRecord(OpDefEnum.TSIRM_SWITCH_POSITION, done,
                    Collections.singletonMap(OpDefEnum.TSIRM_SWITCH_POSITION.getCode(), position.getString("name")));
            after(plugin, "transferpos");
        }
        return result(plugin, ids);
    }

    /** appfile-stage: the stage form returns the next stage of the process and its first status. */
    static Object stage(List<Long> ids) {
        AbstractListPlugin plugin = list(ids);
        click(plugin, AppFileOperateEnum.CHANGESTAGE, true);
        DynamicObject focused = plugin.getView().getModel().getDataEntity();
        DynamicObjectCollection stages = ChangeStageStatusHelper.queryProcessEntryStage(focused.getLong("recruproc.id"));
        if (stages.size() > 1) {
            DynamicObject next = stages.get(1);
            DynamicObject form = BusinessDataServiceHelper.newDynamicObject("tsirm_changestagestatus");
            form.set("recruitmentstage", String.valueOf(next.getLong("rqmtstg.id")));
            form.set("recruitmentstatus", String.valueOf(next.getDynamicObjectCollection("subentryentity").get(0).getLong("jobstatus.id")));
            form.set("reason", "0");
            if (closeForm(plugin, "tsirm_changestagestatus", form)) {
                Map<String, String> variables = variables("changestagestatus");
                List<Long> done = ids("changestagestatus");
                ChangeStageStatusHelper.saveStageTraceUpdateAppFile(Long.parseLong(variables.get("recruitmentstage")),
                        Long.parseLong(variables.get("recruitmentstatus")), Long.parseLong(variables.get("reason")),
                        AppFileHelper.getAppFileByIds(done));
                opRecord(OpDefEnum.TSIRM_CHANG_LINK_STATUS, done, null);
                after(plugin, "changestagestatus");
            }
        }
        return result(plugin, ids);
    }

    /** appfile-lock: the selected files are locked once confirmed, then unlocked once confirmed. */
    static Object lock(List<Long> ids) {
        AbstractListPlugin plugin = list(ids);
        Map<String, Object> result = new LinkedHashMap<>();
        confirmed(plugin, AppFileOperateEnum.LOCK, done -> {
            AppFileFlowLockHelper.lockAppFiles(done, RequestContext.get().getCurrUserId());
            opRecord(OpDefEnum.TSIRM_LOCK, done, null);
        });
        result.put("locked", lockStatus(ids));
        confirmed(plugin, AppFileOperateEnum.UNLOCK, done -> {
            AppFileFlowLockHelper.unLockAppFile(stdRsmIds(done));
            opRecord(OpDefEnum.TSIRM_UNLOCK, done, null);
        });
        result.put("unlocked", lockStatus(ids));
        result.putAll(result(plugin, ids));
        return result;
    }

    /** appfile-archive: files waiting for their change are archived once confirmed. */
    static Object archive(List<Long> ids) {
        AbstractListPlugin plugin = list(ids);
        confirmed(plugin, AppFileOperateEnum.ARCHIVE, done -> AppFileStatusHelper.archive(AppFileHelper.getAppFileByIds(done)));
        return result(plugin, ids);
    }

    /** appfile-arrange-intv: the interview arrangement form opens for the files; closing it refreshes the list. */
    static Object arrangeIntv(List<Long> ids) {
        return formOperation(ids, AppFileOperateEnum.ARRANGEANINTERVIEW, "tsirm_argintv", null);
    }

    /**
     * appfile-recommend-filter: the screening recommendation page opens for the files; there the current
     * user is chosen as screener and the page is saved, which checks the candidates' licences first; the
     * page closes with what it returned (nothing when it stayed open) and the list is refreshed.
     */
    static Object recommendFilter(List<Long> ids) {
        AbstractListPlugin plugin = list(ids);
        click(plugin, AppFileOperateEnum.FILTER, false);
        FormView page = (FormView) TsirmHost.shown("tsirm_filterrecommend");
        if (page != null) {
            DynamicObject presentee = page.getModel().getDataEntity().getDynamicObjectCollection("presentee").addNew();
            presentee.set("fbasedataid", RequestContext.get().getCurrUserId());
            presentee.set("fbasedataid_id", RequestContext.get().getCurrUserId());
            ResumefilterBusinessHelper.saveModelAndClosePage(new ArrayList<>(), page);
            closeForm(plugin, "tsirm_filterrecommend", page.getReturnData());
        }
        return result(plugin, ids);
    }

    /** appfile-send-msg: the message push form opens for the files. */
    static Object sendMsg(List<Long> ids) {
        return formOperation(ids, AppFileOperateEnum.SENDMSG, "tsirm_messagepush", null);
    }

    /**
     * appfile-exam: the written exam registration takes one file (two are refused); for each file alone
     * the registration and medical examination forms open from the toolbar, the background survey form
     * from the file's tab, and what they save is copied to the file.
     */
    static Object exam(List<Long> ids) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("all", click(list(ids), AppFileOperateEnum.REGMARK, false) != null);
        result.putAll(perFile(ids, true, (plugin, id) -> {
            click(plugin, AppFileOperateEnum.REGMARK, false);
            if (TsirmHost.last("forms", "formId", "tsirm_examwritten") != null) {
                DynamicObject written = exam(id, ExamTypeEnum.DIC_EXAMTYPE_WRITTEN, "专业笔试", "86");
                ExamDomainService.saveSync(new DynamicObject[] {written}, ExamTypeEnum.DIC_EXAMTYPE_WRITTEN);
                closeForm(plugin, "tsirm_examwritten", "refresh");
            }
            click(plugin, AppFileOperateEnum.EXAMINATION, false);
            if (closeForm(plugin, "tsirm_examination", null)) {
                AppFileDomainService.updateAppFileExam(Collections.singletonMap(id,
                        exam(id, ExamTypeEnum.DIC_EXAMTYPE_EXAMINATION, "入职体检", null)));
            }
            operate(plugin, "savebackgroundsurvey", "背景调查");
            closeForm(plugin, "tsirm_bakgroundsurvey", "refresh");
        }));
        return result;
    }

    /** The exam record an exam form saves for the file. */
    private static DynamicObject exam(Long appFileId, ExamTypeEnum type, String name, String score) {
        DynamicObject exam = BusinessDataServiceHelper.newDynamicObject("tsirm_examwritten");
        exam.set("appfile", appFileId);
        exam.set("name", new LocaleString(name));
        exam.set("examtype", type.getCode());
        exam.set("examtime", new Date());
        exam.set("score", score);
        exam.set("result", "1");
        exam.set("isdeleted", Boolean.FALSE);
        exam.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {exam});
        return exam;
    }

    /** appfile-label: labels chosen on the label page are put on the selected files. */
    static Object label(List<Long> ids) {
        return formOperation(ids, AppFileOperateEnum.ADDTAG, "tsrbd_addtag",
                Collections.singletonList(pick("tsrbd_label", "财务专长").getPkValue()));
    }

    /**
     * appfile-offer: for each selected file in focus, the offer centre creates its offer and the offer
     * page opens; closing it refreshes the list.
     */
    static Object offer(List<Long> ids) {
        return perFile(ids, false, (plugin, id) -> {
            click(plugin, "baraddoffer", "addoffer", "新增offer");
            closeForm(plugin, "tso_offerbase_info", null);
        });
    }

    /** appfile-save-talent: the candidates of the selected files are put into the talent pool chosen. */
    static Object saveTalent(List<Long> ids) {
        AbstractListPlugin plugin = list(ids);
        click(plugin, AppFileOperateEnum.SAVETALENT, false);
        if (TsirmHost.last("forms", "formId", "tsirm_talenttreelistf7") != null) {
            ListSelectedRowCollection pools = new ListSelectedRowCollection();
            DynamicObject pool = pick("tsirm_talentpoolmgt", "财务人才库");
            ListSelectedRow row = new ListSelectedRow(pool.getPkValue());
            row.setName(pool.getString("name"));
            pools.add(row);
            closeForm(plugin, "tsirm_talenttreelistf7", pools);
        }
        return result(plugin, ids);
    }

    /** appfile-print: for each selected file in focus, the print preview runs and is recorded. */
    static Object print(List<Long> ids) {
        return perFile(ids, false, (plugin, id) -> click(plugin, AppFileOperateEnum.PRINTFILE, false));
    }

    /** appfile-add: the add-candidate entries open their forms. */
    static Object add(List<Long> ids) {
        AbstractListPlugin plugin = list(ids);
        click(plugin, AppFileOperateEnum.OPENFILLRESADD, false);
        click(plugin, AppFileOperateEnum.ANALYSISRESADD, false);
        click(plugin, "barimporttpladd", "importtpladd", "导入简历");
        click(plugin, "barinviteupdate", "inviteupdate", "邀请更新简历");
        return result(plugin, ids);
    }

    /**
     * appfile-hire: hire approval takes one file (two are refused); for each file alone, one that may
     * start a hire approval opens the approval bill, which is submitted and closes with its result;
     * the others are refused with the reason.
     */
    static Object hire(List<Long> ids) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("all", click(list(ids), AppFileOperateEnum.HIREAPPROVAL, false) != null);
        result.putAll(perFile(ids, true, (plugin, id) -> {
            click(plugin, AppFileOperateEnum.HIREAPPROVAL, false);
            Map<String, Object> form = TsirmHost.last("forms", "formId", "tsirm_hireapprovalsg");
            if (form != null && id.equals(((Map<?, ?>) form.get("customParams")).get("appFileId"))) {
                DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("tsirm_hireapprovalsg");
                bill.set("appfile", id);
                bill.set("billno", "HA" + id);
                bill.set("createtime", new Date());
                OperationResult submitted = OperationServiceHelper.executeOperate("submit", "tsirm_hireapprovalsg",
                        new DynamicObject[] {bill}, OperateOption.create());
                HireApprovalAppFileService.updateAppFileAndLockByApprovalId(new Long[] {bill.getLong("id")});
                closeForm(plugin, "tsirm_hireapprovalsg",
                        DataEntitySerializer.serializerToString(submitted, new DataEntitySerializerOption()));
            }
        }));
        return result;
    }

    // ---------------------------------------------------------------- the list and its events

    /** The candidate list of the selected application files' position and stage, with them selected. */
    private static AbstractListPlugin list(List<Long> ids) {
        return list(ids, ids.get(0));
    }

    /** As above, with that row in focus. */
    private static AbstractListPlugin list(List<Long> ids, Long focusedId) {
        ListView view = TsirmHost.listView("tsirm_appfile_list", "tsirm_appfile_viewm");
        BillList billList = new BillList("billlistap");
        billList.setFocusRowPkId(focusedId);
        view.addControl(billList);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject appFile : AppFileHelper.getAppFileByIds(ids)) {
            ListSelectedRow row = new ListSelectedRow(appFile.getPkValue());
            row.setNumber(appFile.getString("number"));
            row.setName(appFile.getString("name"));
            rows.add(row);
        }
        view.setSelectedRows(rows);
        DynamicObject focused = BusinessDataServiceHelper.loadSingle(focusedId, APP_FILE);
        IDataModel model = view.getModel();
        model.beginInit();
        focused.getValues().forEach(model::setValue);
        model.endInit();
        view.getPageCache().put(AppFileListConstants.KET_FILTER_POSITION_ID, String.valueOf(focused.getLong("position.id")));
        view.getPageCache().put(AppFileListConstants.KET_FILTER_RECRUSTG_ID, String.valueOf(focused.getLong("recrustg.id")));
        return TsirmHost.listPlugin(view);
    }

    /**
     * For each selected file in turn, the list with that file in focus ({@code alone}: the only one
     * selected) and what {@code onFile} does there; each file's result.
     */
    private static Map<String, Object> perFile(List<Long> ids, boolean alone, BiConsumer<AbstractListPlugin, Long> onFile) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Long id : ids) {
            AbstractListPlugin plugin = alone ? list(Collections.singletonList(id)) : list(ids, id);
            onFile.accept(plugin, id);
            result.put(String.valueOf(id), result(plugin, Collections.singletonList(id)));
        }
        return result;
    }

    /** An operation that opens a form for the selected files: the form closes returning {@code returned}. */
    private static Object formOperation(List<Long> ids, AppFileOperateEnum operate, String formId, Object returned) {
        AbstractListPlugin plugin = list(ids);
        click(plugin, operate, false);
        closeForm(plugin, formId, returned);
        return result(plugin, ids);
    }

    /**
     * Clicks the operation with the deliverer check; once its confirmation is answered Yes,
     * {@code dataSide} (the op plug-in's part) runs on the rows it ran on, then its after-event.
     */
    private static void confirmed(AbstractFormPlugin plugin, AppFileOperateEnum operate, Consumer<List<Long>> dataSide) {
        click(plugin, operate, true);
        if (confirm(plugin, operate.getOpKey())) {
            dataSide.accept(ids(operate.getOpKey()));
            after(plugin, operate.getOpKey());
        }
    }

    /**
     * Clicks the operation's toolbar item ({@code right}: its operation with the deliverer check) and,
     * unless the code cancels it, runs the operation on the selected rows and hands on its result.
     */
    private static OperationResult click(AbstractFormPlugin plugin, AppFileOperateEnum operate, boolean right) {
        return click(plugin, operate, right, null);
    }

    /** As above; {@code dataSide} is what the operation's op plug-in does with the rows it ran on. */
    private static OperationResult click(AbstractFormPlugin plugin, AppFileOperateEnum operate, boolean right,
            Consumer<List<Long>> dataSide) {
        String opKey = right ? operate.getOpRightKey() : operate.getOpKey();
        return click(plugin, operate.getCtrlKey(), opKey, operate.getOpName().loadKDString(), dataSide);
    }

    private static OperationResult click(AbstractFormPlugin plugin, String itemKey, String opKey, String opName) {
        return click(plugin, itemKey, opKey, opName, null);
    }

    private static OperationResult click(AbstractFormPlugin plugin, String itemKey, String opKey, String opName,
            Consumer<List<Long>> dataSide) {
        BeforeItemClickEvent click = new BeforeItemClickEvent(itemKey, opKey);
        SERVICE.handleBeforeItemClick(plugin, click);
        return click.isCancel() ? null : operate(plugin, opKey, opName, dataSide);
    }

    /** An operation the page invokes without a toolbar click (a tab's button): before, run, after. */
    private static OperationResult operate(AbstractFormPlugin plugin, String opKey, String opName) {
        return operate(plugin, opKey, opName, null);
    }

    private static OperationResult operate(AbstractFormPlugin plugin, String opKey, String opName,
            Consumer<List<Long>> dataSide) {
        FormOperate operate = new FormOperate(opKey, opName);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate,
                ((ListView) plugin.getView()).getSelectedRows());
        SERVICE.handleOperateBefore(plugin, before);
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = plugin.getView().invokeOperation(opKey);
        if (dataSide != null) {
            dataSide.accept(ids(opKey));
        }
        SERVICE.handleOperateAfter(plugin, new AfterDoOperationEventArgs(operate, opKey, result));
        return result;
    }

    /** The after-event of the operation the code last invoked, once its data side has run. */
    private static void after(AbstractFormPlugin plugin, String opKey) {
        List<Long> ids = ids(opKey);
        OperationResult result = new OperationResult();
        result.setOperateKey(opKey);
        result.setBillCount(ids.size());
        result.setSuccessPkIds(new ArrayList<>(ids));
        SERVICE.handleOperateAfter(plugin, new AfterDoOperationEventArgs(new FormOperate(opKey, opKey), opKey, result));
    }

    /** The last form of that id shown closes returning {@code data}; false when it was not shown. */
    private static boolean closeForm(AbstractFormPlugin plugin, String formId, Object data) {
        Map<String, Object> form = TsirmHost.last("forms", "formId", formId);
        if (form == null) {
            return false;
        }
        SERVICE.handleOperateCloseCallBack(plugin, new ClosedCallBackEvent((String) form.get("closeCallBack"), data));
        return true;
    }

    /** The confirmation of that callback id shown is answered Yes, as the list plug-in hands it on; false when none was shown. */
    private static boolean confirm(AbstractFormPlugin plugin, String callBackId) {
        if (TsirmHost.last("notifications", "callBackId", callBackId) == null) {
            return false;
        }
        AppFileOpHelper.handleConfirmCallBack(new MessageBoxClosedEvent(callBackId, MessageBoxResult.Yes), plugin);
        return true;
    }

    /** The variables the code last invoked that operation with. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> variables(String opKey) {
        Map<String, Object> op = TsirmHost.last("operations", "operation", opKey);
        Object variables = op == null ? null : op.get("variables");
        return variables == null ? new LinkedHashMap<>() : (Map<String, String>) variables;
    }

    /** The rows that operation last ran on. */
    @SuppressWarnings("unchecked")
    private static List<Long> ids(String opKey) {
        Map<String, Object> op = TsirmHost.last("operations", "operation", opKey);
        List<Long> ids = new ArrayList<>();
        if (op != null && op.get("ids") != null) {
            ((List<Object>) op.get("ids")).forEach(id -> ids.add(DynamicObject.toLong(id)));
        }
        return ids;
    }

    /** The candidates of those application files. */
    private static List<Long> stdRsmIds(List<Long> appFileIds) {
        List<Long> stdRsmIds = new ArrayList<>();
        for (DynamicObject appFile : AppFileHelper.getAppFileByIds(appFileIds)) {
            stdRsmIds.add(appFile.getLong("stdrsm.id"));
        }
        return stdRsmIds;
    }

    /** What the user picks by name in a list of that entity's rows. */
    private static DynamicObject pick(String entity, String name) {
        return BusinessDataServiceHelper.load(entity, "id,name", new QFilter[] {new QFilter("name", "=", name)}, "id")[0];
    }

    /** What the user picks in the position list: another position recruiting through the focused file's process. */
    private static Object otherPositionOfProcess(DynamicObject appFile) {
        QFilter filter = new QFilter("recruproc", "=", appFile.getLong("recruproc.id"))
                .and("position", "!=", appFile.getLong("position.id"));
        return BusinessDataServiceHelper.load("tsirm_positionmanage", "position", new QFilter[] {filter}, "id")[0]
                .getLong("position.id");
    }

    private static void opRecord(OpDefEnum opDef, List<Long> ids, Map<String, Object> params) {
        AppFileOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(), opDef, ids, params);
    }

    private static Map<Long, String> lockStatus(List<Long> ids) {
        return AppFileFlowLockHelper.getFlowLockData(Arrays.asList(AppFileHelper.queryAppFiles(ids, "id,stdrsm.id,filestatus")));
    }

    /** How often the list was refreshed, and the selected application files as they are now. */
    private static Map<String, Object> result(AbstractFormPlugin plugin, List<Long> ids) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("refreshed", ((ListView) plugin.getView()).getRefreshCount());
        Map<Long, Map<String, Object>> rows = new LinkedHashMap<>();
        for (DynamicObject appFile : AppFileHelper.getAppFileByIds(ids)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("filestatus", appFile.getString("filestatus"));
            row.put("position", appFile.getLong("position.id"));
            row.put("recrustg", appFile.getLong("recrustg.id"));
            row.put("recrustat", appFile.getLong("recrustat.id"));
            rows.put(appFile.getLong("id"), row);
        }
        result.put("appFiles", rows);
        return result;
    }
}
