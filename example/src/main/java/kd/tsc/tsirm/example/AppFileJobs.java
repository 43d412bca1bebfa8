package kd.tsc.tsirm.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.id.ID;
import kd.bos.list.BillList;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.business.domain.appfile.form.AppFileTabHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileMsgEventListener;
import kd.tsc.tsirm.business.domain.appfile.service.AppProHomePageHelper;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalDomainService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalHelper;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalViewService;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

/** The start's jobs of section "Application files: other and hire approval" (domain/appfile, domain/hire). */
final class AppFileJobs {

    private static final String APP_FILE = "tsirm_appfilemdl";
    private static final String[] LIST_COLUMNS = {"name", "workingyears", "intvprogress", "phone"};
    private static final String[] HEADER_FIELDS = {"filestatus", "fullname", "number", "workexp", "applyposition",
        "dlychannel", "applytime", "textfield3"};
    private static final String[] FILTER_FIELDS = {"filterstatus", "nofkfilterfknum", "suitfilterfknum",
        "nosuitfilterfknum", "pendfilterfknum", "tfposfilterfknum"};
    private static final String[] HIRE_LABELS = {"orgname", "hposttype", "lbleditbillno", "lbleditcreateorg",
        "lbleditapplytime", "lbleditemployeenum", "lbleditlaborreltype", "lbleditlaborrelstatus", "lbledithposttype",
        "lblcompany", "lbladminorg", "lblpostpattern", "lblposition", "lblstposition", "lbljob", "lbljobgrade",
        "lbljoblevel", "lblsuperior", "lblleader", "lblposttype", "lbllocation", "lblcurcompany", "lblcuradminorg",
        "lblcurpostpattern", "lblcurposition", "lblcurstposition", "lblcurjob", "lblcurjobgrade", "lblcurjoblevel",
        "lblcursuperior", "lblcurleader", "lblcurposttype", "lblcurlocation", "lblduration", "lblplandate"};
    private static final String[] TABS = {"tabpageap_assess", "tabpageap_exam", "tabpageap_hire", "tabpageap_other"};

    private AppFileJobs() {
    }

    /**
     * appfile-perm (UI): the "my deliveries" list (tsirm_appfile_viewc) filtered on the first file's position and
     * stage: the stage's operations and columns are set from the process configuration, the list filters are
     * applied, and the selected files are checked against the deliverer range before an eliminate and in its
     * close callback.
     */
    static Object appfilePerm(List<Long> appFileIds) {
        ListView listView = TsirmHost.listView("bos_list", "tsirm_appfile_viewc");
        BillList billList = new BillList("billlistap");
        listView.addControl(billList);
        ListGridView grid = new ListGridView("gridview");
        List<Control> columns = new ArrayList<>();
        for (String key : LIST_COLUMNS) {
            ListColumn column = new ListColumn();
            column.setListFieldKey(key);
            columns.add(column);
        }
        grid.addControls(columns);
        billList.addControls(Collections.singletonList(grid));
        listView.setSelectedRows(appFileIds.toArray());
        AbstractListPlugin plugin = TsirmHost.listPlugin(listView);
        listView.getPageCache().put("chanrgrange", "1");

        DynamicObject first = new HRBaseServiceHelper(APP_FILE).loadSingle(appFileIds.get(0));
        AppFileListHelper.putProcInfoToCache(plugin, first.getLong("position.id"), first.getLong("recrustg.id"));
        long[] proc = AppFileListHelper.getProcIdAndStgId(plugin);
        Map<String, Integer> colMap = new LinkedHashMap<>();
        Pair<Collection<String>, Collection<String>> operations = Pair.of(new ArrayList<>(), new ArrayList<>());
        AppFileListHelper.handleOperateBtnAndField(proc[0], proc[1], colMap, operations);
        AppFileListHelper.setListFieldVisible(billList, colMap);

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("proc", proc);
        result.put("shownOperations", operations.getLeft());
        result.put("hiddenOperations", operations.getRight());
        Map<String, Integer> columnVisible = new LinkedHashMap<>();
        columns.forEach(c -> columnVisible.put(((ListColumn) c).getListFieldKey(), ((ListColumn) c).getVisible()));
        result.put("columns", columnVisible);

        Map<String, List<Long>> filtered = new LinkedHashMap<>();
        filtered.put("inProcess", filter(appFileIds, AppFileListHelper.getIsInProcessQFilter()));
        filtered.put("notInvalid", filter(appFileIds, AppFileListHelper.getPushMessageQFilter()));
        filtered.put("flowLock", filter(appFileIds, AppFileListHelper.getFlowLockQFilter()));
        SetFilterEvent workingYears = new SetFilterEvent();
        AppFileListHelper.setWorkingYearsQFilter(workingYears, "2");
        filtered.put("workingYears1to3", filter(appFileIds, workingYears.getQFilters().get(0)));
        filtered.put("label", filter(appFileIds, AppFileListHelper.getLabelSchemaFilter(new QFilter("name", "like", "%高潜%"))));
        result.put("filters", filtered);

        // a click on an operation the stage hides
        BeforeItemClickEvent click = new BeforeItemClickEvent("barhireapproval", "hireapproval");
        AppFileListHelper.validateCurrOpIsExist(plugin, click);
        result.put("hireApprovalClickCancelled", click.isCancel());

        // eliminate: the deliverer range before the operation and in its close callback
        Map<Long, Boolean> inMyHand = new LinkedHashMap<>();
        for (ListSelectedRow row : listView.getSelectedRows()) {
            inMyHand.put((Long) row.getPrimaryKeyValue(), AppFilePermissionHelper.inMyHandPermission(row));
        }
        result.put("myHandOp", AppFilePermissionHelper.isMyHandOp("eliminateright"));
        result.put("inMyHand", inMyHand);
        result.put("allInMyHand", AppFilePermissionHelper.inMyHandPermission(listView.getSelectedRows()));
        plugin.getPageCache().put(AppFileListConstants.KEY_OPERATE_NAME, "淘汰");
        result.put("eliminateCallBackAllowed", AppFilePermissionHelper.handleCloseCallBckPermission(plugin,
                new ClosedCallBackEvent("eliminate", "ok"), listView.getSelectedRows()));
        return result;
    }

    private static List<Long> filter(List<Long> appFileIds, QFilter filter) {
        QFilter mine = new QFilter("id", "in", appFileIds).and(filter);
        return TsirmHost.ids(new HRBaseServiceHelper(APP_FILE).query("id", mine.toArray()));
    }

    /**
     * appfile-header (UI): the application file page (tsirm_appfile_view) of each file: its header template
     * asks the header service for the items to hide and the data, then the header's lock and repeat-delivery
     * items are clicked; the page opens its tabs through AppFileTabHelper.
     */
    static Object appfileHeader(List<Long> appFileIds) {
        HeaderService service = AppFileMService.getAppFileHeaderService("tsirm_appfile_view");
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long appFileId : appFileIds) {
            DynamicObject appFile = new HRBaseServiceHelper(APP_FILE).loadSingle(appFileId);
            FormShowParameter pageParameter = TsirmHost.parameter("tsirm_appfile_view");
            pageParameter.setCustomParam("id", appFileId);
            FormView page = new FormView(pageParameter, appFile);
            page.addControl(new TabPage("tabpageap_other"));

            FormShowParameter headParameter = TsirmHost.parameter("tsrbd_headtemplate");
            headParameter.setCustomParam("id", appFileId);
            FormView head = new FormView(headParameter, null);
            head.setParentView(page);
            head.addControl(new Label("labelap"));
            head.addControl(new Image("photo"));
            List<String> hidden = service.getHideItemList(head);
            head.setVisible(Boolean.FALSE, hidden.toArray(new String[0]));
            service.initData(head);
            service.click(head, "vectorap7");
            service.click(head, "vectorap11");

            AppFileTabHelper.showAppResPage("tabpageap_res", "appResPageId", TsirmHost.formPlugin(page),
                    appFile.getDynamicObject("appres"), OperationStatus.VIEW);
            AppFileTabHelper.initAssessTab("tabpageap_assess", "intvassessap", "filterfeedbackap", appFileId, page,
                    OperationStatus.VIEW);
            AppFileTabHelper.showExamWrittenTab(appFileId, "tabpageap_exam", page, OperationStatus.VIEW);
            AppFileTabHelper.initHireTab("tabpageap_hire", appFile, page, OperationStatus.VIEW);
            AppFileTabHelper.initOtherTab("tabpageap_other", appFile, page);
            AppFileTabHelper.initOpRecordTab("tabpageap_oprecord", appFile, page);

            Map<String, Object> header = new LinkedHashMap<>();
            for (String field : HEADER_FIELDS) {
                header.put(field, head.getModel().getValue(field));
            }
            header.put("similar", ((Label) head.getControl("labelap")).getText());
            header.put("photo", ((Image) head.getControl("photo")).getUrl());
            header.put("hidden", hidden);
            Map<String, Boolean> tabs = new LinkedHashMap<>();
            for (String key : TABS) {
                tabs.put(key, page.getVisible(key));
            }
            header.put("tabs", tabs);
            header.put("otherTabText", String.valueOf(((TabPage) page.getControl("tabpageap_other")).getText()));
            result.put(appFileId, header);
        }
        return result;
    }

    /**
     * appfile-create: resumes delivered to a position (the first id; the others are tsirm_rsm ids) become
     * application files as the platform's delivery hands them to AddResumeHandleService.handleNoUpdateStdRsm:
     * it finds a file of the candidate on the position or saves a new one and links the resume to it; the
     * position's and candidate's counters follow.
     */
    static Object appfileCreate(List<Long> ids) {
        DynamicObject position = RsmPositionHelper.queryOneById(ids.get(0));
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long rsmId : ids.subList(1, ids.size())) {
            SaveCandidateResult saved = AddResumeHandleService.getInstance()
                    .handleNoUpdateStdRsm(ResumeBoHelper.getAppResumeBo(rsmId), position, Boolean.TRUE);
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("appFileId", saved.getAppFileId());
            one.put("new", saved.isSuccess());
            one.put("message", saved.getMessage());
            result.put(rsmId, one);
        }
        return result;
    }

    /**
     * appfile-status: the status services on the files given, in the order the outside world reports: the
     * offer centre reports the offers accepted (to be employed, locked), then the first person on board
     * (employed) and the others' induction ended; the HR system reports the employed one gone (employment
     * ended); the labour-relation handler expires the candidates' files; merging invalidates them. The result
     * is each file's status after each step.
     */
    static Object appfileStatus(List<Long> appFileIds) {
        Map<String, Object> result = new LinkedHashMap<>();
        AppFileDataHelper.updateOfferStatus(offerReports(appFileIds, "1", "1"));
        result.put("offerAccepted", statuses(appFileIds));
        AppFileDataHelper.updateOfferStatus(offerReports(appFileIds, "2", "3"));
        result.put("inducted", statuses(appFileIds));
        AppFileStatusHelper.changeAppFileStatusByEmp(
                Collections.singletonList(Collections.singletonMap(appFileIds.get(0), AppFileStatusEnum.ENDEMP)));
        result.put("employmentEnded", statuses(appFileIds));
        List<Long> stdRsmIds = Arrays.stream(AppFileHelper.queryAppFiles(appFileIds, "stdrsm"))
                .map(row -> row.getLong("stdrsm.id")).distinct().collect(Collectors.toList());
        AppFileStatusHelper.expireAppFilesByStdRsmId(stdRsmIds);
        result.put("expired", statuses(appFileIds));
        AppFileStatusHelper.invalidAppFiles(AppFileHelper.getAppFileByIds(appFileIds));
        result.put("invalidated", statuses(appFileIds));
        return result;
    }

    /** The offer centre's report: offer accepted, induction status {@code first} for the first file, {@code others} for the rest. */
    private static List<Map<String, Object>> offerReports(List<Long> appFileIds, String first, String others) {
        List<Map<String, Object>> reports = new ArrayList<>();
        for (Long appFileId : appFileIds) {
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("appFileId", appFileId);
            report.put("offerStatus", "C");
            report.put("inductionStatus", reports.isEmpty() ? first : others);
            reports.add(report);
        }
        return reports;
    }

    private static Map<Long, String> statuses(List<Long> appFileIds) {
        Map<Long, String> statuses = new LinkedHashMap<>();
        for (DynamicObject row : AppFileHelper.queryAppFiles(appFileIds, "filestatus")) {
            statuses.put(row.getLong("id"), row.getString("filestatus"));
        }
        return statuses;
    }

    /**
     * appfile-filter-feedback: the files' screening tasks are counted into their feedback counters and
     * screening status, as the screening feedback hands them over.
     */
    static Object appfileFilterFeedback(List<Long> appFileIds) {
        AppFileDataHelper.updateAppFileFilterFeedBackData(appFileIds);
        Map<Long, Object> result = new LinkedHashMap<>();
        for (DynamicObject row : AppFileHelper.queryAppFiles(appFileIds, String.join(",", FILTER_FIELDS))) {
            Map<String, Object> counters = new LinkedHashMap<>();
            for (String field : FILTER_FIELDS) {
                counters.put(field, row.get(field));
            }
            result.put(row.getLong("id"), counters);
        }
        return result;
    }

    /**
     * appfile-msg-event: the message centre calls the application file's message listener back: the first
     * message given was delivered, the others failed.
     */
    static Object appfileMsgEvent(List<Long> msgIds) {
        AppFileMsgEventListener listener = new AppFileMsgEventListener();
        Map<Long, String> result = new LinkedHashMap<>();
        for (int i = 0; i < msgIds.size(); i++) {
            Long msgId = msgIds.get(i);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("channelMsgId", ID.genLongId());
            if (i == 0) {
                listener.subSuccessMsgInfo(msgId, data);
                result.put(msgId, "delivered");
            } else {
                listener.subFailMsgInfo(msgId, data);
                result.put(msgId, "failed");
            }
        }
        return result;
    }

    /**
     * appfile-home: the recruiter's home page counters of the positions given, over all processes and the
     * past month, with the files behind them.
     */
    static Object appfileHome(List<Long> positionIds) {
        String range = "past_one_month";
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("filter", AppProHomePageHelper.getFilterCandidateData(true, 0L, range, positionIds));
        result.put("interview", AppProHomePageHelper.getInterviewCandidateData(true, 0L, range, positionIds));
        result.put("hire", AppProHomePageHelper.getHireCandidateData(true, 0L, range, positionIds));
        result.put("change", AppProHomePageHelper.getChangeCandidateData(true, 0L, range, positionIds));
        Map<String, Object> files = new LinkedHashMap<>();
        files.put("toBeFiltered", AppProHomePageHelper.queryTobeFilterWaitedAppFileIdSet(true, 0L, range, positionIds));
        files.put("toBeFedBack", AppProHomePageHelper.queryFilterFinishedAppFileIdSet(true, 0L, range, positionIds));
        files.put("toBeArranged", AppProHomePageHelper.queryTobeArrangedAppFileIdList(true, 0L, range, positionIds));
        files.put("toBeInterviewed", AppProHomePageHelper.queryTobeInterviewedAppFileIdList(true, 0L, range, positionIds));
        files.put("toBeAdvanced", AppProHomePageHelper.queryToBeAdvancedAppFileIdList(true, 0L, range, positionIds));
        files.put("waitedHire", AppProHomePageHelper.getWaitedHireIds(true, 0L, range, positionIds));
        files.put("hireAuditing", AppProHomePageHelper.getHireAuditingIds(true, 0L, range, positionIds));
        files.put("waitChange", AppProHomePageHelper.getWaitChangeIds(true, 0L, range, positionIds));
        files.put("changing", AppProHomePageHelper.getChangingIds(true, 0L, range, positionIds));
        result.put("files", files);
        return result;
    }

    /**
     * hire-approval: for each file given the hire approval form (tsirm_hireapprovalsg) opens from the file as
     * HireOperate opens it, fills itself from the file and the HR master data, the recruiter picks the
     * proposed post and the form checks it against the post's job and department; the bills are saved and
     * submitted (the files take the approval status and are locked), then approved. The HR transfer sync
     * reads the transfers of the persons; the last bill is discarded and its file goes back into process.
     * The home counter of submitted approvals is read after the submit.
     */
    static Object hireApproval(List<Long> appFileIds) {
        Map<String, Object> result = new LinkedHashMap<>();
        List<Long> billIds = new ArrayList<>();
        Map<Long, Object> forms = new LinkedHashMap<>();
        for (Long appFileId : appFileIds) {
            FormShowParameter parameter = TsirmHost.parameter("tsirm_hireapprovalsg");
            parameter.setCustomParam("appFileId", appFileId);
            FormView view = new FormView(parameter, BusinessDataServiceHelper.newDynamicObject("tsirm_hireapprovalsg"));
            for (String key : HIRE_LABELS) {
                view.addControl(new Label(key));
            }
            view.addControl(new Image("avatar"));
            view.addControl(new Image("avatarhead"));
            IDataModel model = view.getModel();
            HireApprovalViewService.initHireApprovalData(view, model);
            // the recruiter picks the proposed post: its job and department follow
            DynamicObject post = BusinessDataServiceHelper.loadSingle(model.getDataEntity().getLong("curposition.id"),
                    "hbpm_positionhr");
            Object oldPost = model.getValue("position");
            model.setValue("position", post);
            HireApprovalViewService.handlePositionChange(view, model, null, post, oldPost);
            HireApprovalViewService.handlePositionChangeForAdminOrg(view, model, post, oldPost);
            HireApprovalViewService.handelPositionJobInfoVisibleAndEnableForAdd(view, model);
            model.setValue("plandate", new Date());
            boolean verified = HireApprovalViewService.verifyPositionAndJob(view, model);
            model.setValue("billno", "HA" + appFileId);
            model.setValue("creator", RequestContext.get().getCurrUserId());
            model.setValue("createtime", new Date());
            view.invokeOperation("save");
            HireApprovalViewService.setHireInfo(view, model);
            billIds.add(model.getDataEntity().getLong("id"));
            Map<String, Object> form = new LinkedHashMap<>();
            form.put("verified", verified);
            for (String key : new String[] {"fullname", "employeenum", "phone", "appfileage", "appfilemajor", "servicelength"}) {
                form.put(key, model.getValue(key));
            }
            form.put("ageShown", view.getVisible("appfileage"));
            for (String key : new String[] {"lbleditbillno", "lblposition", "lbljob", "lbladminorg", "lblcurposition", "lblcurjob",
                    "lblcurjoblevel", "lblcurjobgrade", "lblcurleader", "lblcursuperior"}) {
                form.put(key, ((Label) view.getControl(key)).getText());
            }
            form.put("jobEnabled", view.getEnable("job"));
            form.put("orgEnabled", view.getEnable("org"));
            forms.put(appFileId, form);
        }
        result.put("forms", forms);
        result.put("bills", billIds);

        // submit: the files take the approval status and are locked
        submit(billIds, "submit");
        HireApprovalAppFileService.updateAppFileAndLockByApprovalId(billIds.toArray(new Long[0]));
        result.put("submittedByMe", HireApprovalDomainService.getHireApprovalData(
                HRDateTimeUtils.format(HRDateTimeUtils.addDay(new Date(), -7), "yyyy-MM-dd HH:mm:ss"),
                HRDateTimeUtils.format(HRDateTimeUtils.addDay(new Date(), 1), "yyyy-MM-dd HH:mm:ss")));
        // approved
        submit(billIds, "audit");
        HireApprovalAppFileService.updateAppFileByApproval(appFileIds);
        result.put("approved", approvalStatuses(appFileIds));
        // the HR transfer sync over the bills of the recruiter's list (with those of persons not yet employees)
        HireApprovalDomainService.batchSyncTransferStatus(BusinessDataServiceHelper.load("tsirm_hireapprovalsg", "id",
                new QFilter[] {new QFilter("creator", "=", RequestContext.get().getCurrUserId())}));
        result.put("synced", approvalStatuses(appFileIds));
        // the last bill is discarded: its file goes back into process
        Long discarded = billIds.get(billIds.size() - 1);
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(discarded, "tsirm_hireapprovalsg");
        bill.set("billstatus", "F");
        SaveServiceHelper.update(new DynamicObject[] {bill});
        HireApprovalAppFileService.updateAppFileByApprovalPkIds(Collections.singletonList(discarded));
        result.put("discarded", approvalStatuses(appFileIds));
        // a new hire approval: only a file in process without a bill in force may start one
        Map<Long, String> refused = new LinkedHashMap<>();
        for (OperateErrorInfo error : HireApprovalService.filterAppFileByEvent("hireApproval", appFileIds).getAllErrorInfo()) {
            refused.put((Long) error.getPkValue(), error.getMessage());
        }
        result.put("reapplyRefused", refused);
        return result;
    }

    private static void submit(List<Long> billIds, String operation) {
        DynamicObject[] bills = BusinessDataServiceHelper.load(billIds.toArray(), EntityMetadataCache.getDataEntityType("tsirm_hireapprovalsg"));
        HireApprovalHelper.updateSubmit(bills, "audit".equals(operation) ? "C" : "B");
        if (!"audit".equals(operation)) {
            for (DynamicObject bill : bills) {
                bill.set("submitor", RequestContext.get().getCurrUserId());
                bill.set("submittime", new Date());
            }
        }
        OperationServiceHelper.executeOperate(operation, "tsirm_hireapprovalsg", bills, OperateOption.create());
    }

    /** Each file's status, approval status and change category. */
    private static Map<Long, Object> approvalStatuses(List<Long> appFileIds) {
        Map<Long, Object> statuses = new LinkedHashMap<>();
        for (DynamicObject row : AppFileHelper.queryAppFiles(appFileIds, "filestatus,employapprlsatatus,personchangetype")) {
            Map<String, String> status = new LinkedHashMap<>();
            status.put("filestatus", row.getString("filestatus"));
            status.put("approval", row.getString("employapprlsatatus"));
            status.put("change", row.getString("personchangetype"));
            statuses.put(row.getLong("id"), status);
        }
        return statuses;
    }
}
