package kd.tsc.tsirm.example;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mq.MessageAcker;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.stubs.host.Recorder;
import kd.tsc.tsirm.business.domain.rsm.unallocate.UnAllocateRsmHelper;
import kd.tsc.tsirm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtF7Helper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHomeHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPriHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPubHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentSharHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TrackRecSumServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.mq.consumer.StdRsmUpdateConsumer;
import kd.tsc.tsirm.business.domain.talentpool.service.mq.consumer.TalentPoolConsumer;
import kd.tsc.tsirm.business.domain.talentpool.service.oprecord.TalentPoolOpRecordService;
import kd.tsc.tsirm.business.domain.task.RemoveFromTalentPoolTask;
import kd.tsc.tsirm.business.domain.task.RestoreToTalentPoolTask;
import kd.tsc.tsirm.common.constants.talentpool.UserDto;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/** The start's jobs of section "Talent pools" (domain/talentpool, domain/task). */
final class TalentPoolJobs {

    private TalentPoolJobs() {
    }

    /**
     * pool-save: on the unallocated-resume list the user reserves the selected resumes (ids after the
     * first) to a talent pool; the rights are checked (where some candidates are out of reach the
     * result dialog lists them and the user goes on with the others), the pool F7 opens and, when the
     * user picks the pool (the first id), the list plug-in's close callback saves the reserve records.
     */
    static Object poolSave(List<Long> ids) {
        List<Long> rsmIds = new ArrayList<>(ids.subList(1, ids.size()));
        ListView list = TsirmHost.listView("tsirm_rsm_unallocated", "tsirm_rsm");
        list.setSelectedRows(rsmIds.toArray());
        AbstractListPlugin plugin = TsirmHost.listPlugin(list);
        UnAllocateRsmHelper.validateTalentRight(plugin, rsmIds, "tsirm_rsm_unallocated", "savetalent");
        IFormView partial = TsirmHost.shown("tsirm_appfileopresult");
        if (partial != null) {
            UnAllocateRsmHelper.handleClosedCallback(plugin,
                    new ClosedCallBackEvent("savetalent", partial.getFormShowParameter().getCustomParam("successPkIds")));
        }
        if (TsirmHost.last("forms", "formId", "tsirm_talenttreelistf7") != null) {
            ListSelectedRowCollection pools = new ListSelectedRowCollection();
            pools.add(new ListSelectedRow(ids.get(0)));
            UnAllocateRsmHelper.handleClosedCallback(plugin, new ClosedCallBackEvent("tsirm_talenttreelistf7", pools));
        }
        return plugin.getPageCache().get("candidateidswithrights");
    }

    /** pool-restore-job: the scheduler runs RestoreToTalentPoolTask: the candidates (ids after the first) go into the pool (first id). */
    static Object restoreJob(List<Long> ids) {
        new RestoreToTalentPoolTask().execute(RequestContext.get(), taskParams(ids));
        return null;
    }

    /** pool-remove-job: the scheduler runs RemoveFromTalentPoolTask: the candidates (ids after the first) leave the pool (first id). */
    static Object removeJob(List<Long> ids) {
        new RemoveFromTalentPoolTask().execute(RequestContext.get(), taskParams(ids));
        return null;
    }

    /**
     * mq-stdrsm-update: the queue hands StdRsmUpdateConsumer a body whose "data" maps each candidate id
     * to the fields to set (here: a new job status).
     */
    static Object stdRsmUpdateMessage(List<Long> candidateIds) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Long candidateId : candidateIds) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("jobstatus", "70022");
            data.put(String.valueOf(candidateId), fields);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("data", JSON.toJSONString(data));
        new StdRsmUpdateConsumer().onMessage(body, "msg-stdrsm-update", false, ACKER);
        return null;
    }

    /** mq-talentpool: the queue hands TalentPoolConsumer the flag "1": public pools without a security level get the default. */
    static Object talentPoolMessage(String flag) {
        new TalentPoolConsumer().onMessage(flag, "msg-talentpool", false, ACKER);
        return null;
    }

    /**
     * pool-transfer (UI): the candidates (ids after the first two) selected on the talent list move from
     * one pool (first id) to another (second id) through the transfer dialog opened from the list.
     */
    static Object transfer(List<Long> ids) {
        List<Long> candidateIds = new ArrayList<>(ids.subList(2, ids.size()));
        ListView list = TsirmHost.listView("tsirm_talentlist", "tsirm_stdrsm");
        list.getFormShowParameter().setCustomParam("formId", "tsirm_stdrsm");
        list.setSelectedRows(candidateIds.toArray());
        IFormView dialog = open(list, "tsirm_transfertalentpool");
        TalentListFunService.transferTalentPool(candidateIds, ids.subList(0, 1), ids.subList(1, 2), dialog);
        return null;
    }

    /**
     * pool-mgt (UI): the home page opens the public pool management in its container: tree of the
     * pools the filter lets through, pools offered by the pool F7; then the first pool is moved under
     * the second: the edit checks (a confirm for a pool with sub-pools), the user's OK, the
     * sub-pools follow (level, organisation), save; when the edit refuses, its error is the result.
     */
    static Object poolMgt(List<Long> ids) {
        FormView home = TsirmHost.view("tsirm_talentpoolhome");
        Map<String, Object> params = new HashMap<>();
        params.put("formId", "tsirm_talentpoolmgt_onjob");
        TalentPoolMgtHomeHelper.getInstance().showParameter("flexpanelap", OperationStatus.VIEW, "tsirm_talentpoolmgt",
                params, home);
        IFormView mgt = home.getView(home.getPageCache().get("flexpanelap"));
        TalentPoolMgtPubHelper pub = TalentPoolMgtPubHelper.getInstance();
        TreeNode root = TalentPoolMgtTreeHelper.createRoot();
        TreeNode onJob = TalentPoolMgtTreeHelper.getPublicTalentPoolTreeNode();
        root.addChild(onJob);
        for (DynamicObject pool : TalentPoolMgtHelper.queryTalentPool(pub.getDefaultFilter(mgt))) {
            onJob.addChild(TalentPoolMgtTreeHelper.getTreeNode(pool));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("tree", JSON.parseObject(JSON.toJSONString(root)));
        result.put("f7Pools", TalentPoolMgtF7Helper.getAllTalentPoolList(pub.checkHasPermOrgResult(mgt)));

        DynamicObject pool = TalentPoolMgtHelper.talentPoolMgtServiceHelper.loadSingle(ids.get(0));
        DynamicObject parent = TalentPoolMgtHelper.queryTalentPoolByFID(ids.get(1));
        FormView edit = poolForm(mgt, pool, OperationStatus.EDIT);
        AbstractFormPlugin plugin = TsirmHost.formPlugin(edit);
        edit.getModel().setValue("parent", parent);
        edit.getModel().setValue("level", parent.getLong("level") + 1);
        boolean saveAtOnce = pub.edit(edit, edit.getModel(), plugin);
        result.put("savedAtOnce", saveAtOnce);
        Map<String, Object> shown = TsirmHost.last("notifications", null, null);
        if (!saveAtOnce && !"confirm".equals(shown.get("level"))) {
            // the edit refused (an error, no confirm to answer): nothing is saved
            result.put("refused", shown.get("message"));
            return result;
        }
        // the user answers OK to the confirm (or there was none): the plug-in saves
        pub.editData(new BeginOperationTransactionArgs(new DynamicObject[] {pool}));
        OperationResult saved = edit.invokeOperation("save");
        pub.afterDoOperation(new AfterDoOperationEventArgs(edit, "save", saved), edit, edit.getModel());
        result.put("parentOperation", mgt.getPageCache().get("operation"));
        return result;
    }

    /**
     * pool-share: on a private pool's form (first id) the user adds sharers from the user F7 (the other
     * ids), removes the pool's first sharer from the card, saves; the list then shows the sharers.
     */
    static Object poolShare(List<Long> ids) {
        DynamicObject pool = TalentPoolMgtHelper.talentPoolMgtServiceHelper.loadSingle(ids.get(0));
        FormView edit = poolForm(null, pool, OperationStatus.EDIT);
        AbstractFormPlugin plugin = TsirmHost.formPlugin(edit);
        CardEntry card = (CardEntry) edit.addControl(new CardEntry("entryentity"));
        List<Long> sharerIds = new ArrayList<>();
        for (DynamicObject share : TalentSharHelper.selectShare(ids.get(0))) {
            sharerIds.add(share.getLong("user.id"));
        }
        showSharers(edit, sharerIds);
        TalentPoolMgtPriHelper.getInstance().showSharerWindowForm(edit, plugin);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("userF7Filter", String.valueOf(((ListShowParameter) TsirmHost.shown("bos_usertreelistf7")
                .getFormShowParameter()).getListFilterParameter().getFilter()));
        // the user picks the users in the F7; the plug-in lists them with the pool's sharers
        sharerIds.addAll(ids.subList(1, ids.size()));
        showSharers(edit, sharerIds);
        card.setSelectRows(0);
        TalentSharHelper.getInstance().deleteUser(plugin, edit, edit.getModel());
        OperateOption option = TalentPoolMgtPriHelper.getInstance().createOperateOption(edit);
        TalentSharHelper.getInstance().saveSharer(new EndOperationTransactionArgs(new DynamicObject[] {pool}),
                option.getVariableValue("sharers"), option.getVariableValue("deleteSharers"));
        PackageDataEvent column = new PackageDataEvent(new AbstractColumnDesc("sharer"), pool, null);
        TalentSharHelper.getInstance().packageSharData(column);
        result.put("sharerColumn", String.valueOf(column.getFormatValue()));
        return result;
    }

    /**
     * pool-oprecord: operation records of the pool form: a new pool with a security level under the
     * first pool, the first pool's level changed, then the new pool and the other pools (ids after the
     * first) deleted from the list.
     */
    static Object poolOpRecord(List<Long> ids) {
        ListView list = TsirmHost.listView("tsirm_talentpoolmgt", "tsirm_talentpoolmgt");
        DynamicObject parent = TalentPoolMgtHelper.queryTalentPoolByFID(ids.get(0));
        DynamicObject level = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_seclevel")
                .queryOne("id,name", new QFilter[] {new QFilter("number", "=", "SEC02")});
        FormView add = poolForm(list, null, OperationStatus.ADDNEW);
        IDataModel model = add.getModel();
        model.setValue("name", "新建人才库");
        model.setValue("number", TalentPoolMgtHelper.getCodeNumber());
        model.setValue("parent", parent);
        model.setValue("org", parent.get("org"));
        model.setValue("pooltype", parent.getString("pooltype"));
        model.setValue("nodetype", "A");
        model.setValue("level", parent.getLong("level") + 1);
        model.setValue("enable", "1");
        model.setValue("seclevel", level.getLong("id"));
        model.setValue("secselect", level.getString("name"));
        List<Object> deleted = new ArrayList<>(ids.subList(1, ids.size()));
        if (TalentPoolMgtHelper.getInstance().add(add, model)) {
            OperationResult saved = add.invokeOperation("save");
            TalentPoolMgtHelper.getInstance().afterDoOperation(new AfterDoOperationEventArgs(add, "save", saved), add, model);
            deleted.add(0, model.getValue("id"));
        }

        FormView edit = poolForm(list, TalentPoolMgtHelper.talentPoolMgtServiceHelper.loadSingle(ids.get(0)), OperationStatus.EDIT);
        edit.getPageCache().put("oldSecLevel", edit.getModel().getDataEntity().getString("seclevel.name"));
        edit.getModel().setValue("seclevel", level.getLong("id"));
        edit.getPageCache().put("newSecLevel", level.getString("name"));
        OperationResult saved = edit.invokeOperation("save");
        TalentPoolMgtHelper.getInstance().afterDoOperation(new AfterDoOperationEventArgs(edit, "save", saved), edit, edit.getModel());

        TalentPoolOpRecordService.getInstance().deleteOPRecord(
                TalentPoolMgtHelper.talentPoolMgtServiceHelper.loadDynamicObjectArray(deleted.toArray()));
        list.setSelectedRows(deleted.toArray());
        list.invokeOperation("delete");
        return null;
    }

    /** pool-overview: the talent pool home's figures: overview of the reserved candidates, follow-up of the last seven days. */
    static Object overview() {
        Map<String, Object> result = new LinkedHashMap<>(TalentPoolFunHelper.queryDataOverview("1"));
        TrackRecSumServiceHelper track = new TrackRecSumServiceHelper();
        LocalDate since = LocalDate.now().minusDays(7);
        List<Long> followed = track.calTrackSumPer(since);
        List<Long> intention = track.calJobIntention(new ArrayList<>(followed));
        result.put("followed", followed);
        result.put("jobIntention", intention);
        result.put("delivered", track.calSucDelivery(since, intention));
        return result;
    }

    /** The MQ host's acker: records how the consumer settled the message. */
    static final MessageAcker ACKER = new MessageAcker() {
        @Override
        public void ack(String messageId) {
            Recorder.record("mq", "action", "ack", "messageId", messageId);
        }

        @Override
        public void deny(String messageId) {
            Recorder.record("mq", "action", "deny", "messageId", messageId);
        }

        @Override
        public void discard(String messageId) {
            Recorder.record("mq", "action", "discard", "messageId", messageId);
        }
    };

    /** What the talent list hands the scheduler for a move of candidates into or out of a pool. */
    private static Map<String, Object> taskParams(List<Long> ids) {
        Map<String, Object> params = new HashMap<>();
        params.put("formId", "tsirm_stdrsm");
        params.put("talentPoolList", JSON.toJSONString(ids.subList(0, 1)));
        params.put("candidateIdList", JSON.toJSONString(ids.subList(1, ids.size())));
        params.put("notExistsIds", "[]");
        return params;
    }

    /** Opens a form of that id from the view, as a plug-in does, and gives its view. */
    private static IFormView open(FormView from, String formId) {
        FormShowParameter parameter = TsirmHost.parameter(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        from.showForm(parameter);
        return from.getView(parameter.getPageId());
    }

    /** The pool's form (tsirm_talentpoolmgt) over that pool (a new one when null), opened from {@code parent}. */
    private static FormView poolForm(IFormView parent, DynamicObject pool, OperationStatus status) {
        FormView form = new FormView(TsirmHost.parameter("tsirm_talentpoolmgt", status), pool);
        form.setParentView(parent);
        form.getPageCache().put("OperationStatus", status.toString());
        return form;
    }

    /** The sharers on the pool form's card and in its page cache, as the plug-in shows them. */
    private static void showSharers(FormView form, List<Long> userIds) {
        List<UserDto> sharers = new ArrayList<>();
        for (DynamicObject user : TalentPoolMgtHelper.getInstance().queryUser(userIds)) {
            UserDto sharer = new UserDto();
            sharer.setId(user.getLong("id"));
            sharer.setName(user.getString("name"));
            sharers.add(sharer);
        }
        form.getPageCache().put("sharers", JSON.toJSONString(sharers));
        form.getModel().getDataEntity().getDynamicObjectCollection("entryentity").clear();
        TalentSharHelper.getInstance().setSharerMessage(sharers, form.getModel(), form);
    }

}
