package kd.tsc.tsirm.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService;
import kd.tsc.tsirm.business.domain.exam.service.ExamDomainService;
import kd.tsc.tsirm.business.domain.exam.service.ExamWrittenOpService;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoBusinessHelper;
import kd.tsc.tsirm.business.domain.intreco.service.RecommendRecordHelper;
import kd.tsc.tsirm.business.domain.intreco.service.RewardRuleService;
import kd.tsc.tsirm.business.domain.position.service.PosPortraitHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionBaseInfoCopyService;
import kd.tsc.tsirm.business.domain.position.service.PositionBillDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHomeDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionLockService;
import kd.tsc.tsirm.business.domain.position.service.PositionManageInfoCopyService;
import kd.tsc.tsirm.business.domain.position.service.PositionOperateService;
import kd.tsc.tsirm.business.domain.position.service.PositionRuleServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.entity.PositionLockInfo;
import kd.tsc.tsirm.business.domain.position.service.enums.PosPortraitOperateEnum;
import kd.tsc.tsirm.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.common.enums.exam.ExamTypeEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

import org.apache.commons.lang3.tuple.Pair;

/** The start's jobs of section "Positions" (domain/position, domain/intreco, domain/exam). */
final class PositionJobs {

    private static final String BILL = "tsirm_positionbill";

    private PositionJobs() {
    }

    /**
     * position-bill: each bill page saves the position the user edited (one more head count) and submits
     * it; the workflow reports the submit; the first bill is then audited (the position and its adverts
     * are written), the others are taken back to the submitter and discarded.
     */
    static Object bill(List<Long> billIds) {
        PositionBillService service = PositionBillService.getInstance();
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long billId : billIds) {
            DynamicObject bill = PositionBillDataHelper.getPositionBillByBillId(BILL, billId);
            DynamicObject position = BusinessDataServiceHelper.loadSingle(bill.getLong("position_id"), "tsirm_position");
            position.set("recruitnum", position.getInt("recruitnum") + 1);
            FormView view = billView(bill, position);
            service.savePositionBill(view, bill, position);
            bill = PositionBillDataHelper.getPositionBillByBillId(BILL, billId);
            service.submitPositionBill(view, bill, position);
            OperationServiceHelper.executeOperate("submit", BILL, new Object[] {billId}, null);
            service.submitedPositionBill(billId);
            if (result.isEmpty()) {
                OperationServiceHelper.executeOperate("audit", BILL, new Object[] {billId}, null);
                service.auditPositionBill(billId, false);
                result.put(billId, "audited");
            } else {
                service.rejectPositionBill(billId, "rejecttosubmit");
                service.discarPositionBill(billId);
                result.put(billId, "rejected and discarded");
            }
        }
        return result;
    }

    /**
     * position-effect: the positions' submit operation hands them to afterSubmitPositionBatch (snapshots,
     * bills into the workflow); the workflow's approval makes them effective (afterPositionEffect: resume
     * rules); then they are closed (status D: afterStatusPosition switches their rules).
     */
    static Object effect(List<Long> positionIds) {
        PositionOperateService service = PositionOperateService.getInstance();
        OperateOption option = OperateOption.create();
        service.afterSubmitPositionBatch(PositionDataHelper.getPositionObjByPositionIds(positionIds), option);
        service.afterPositionEffect(PositionDataHelper.getPositionObjByPositionIds(positionIds));
        DynamicObject[] positions = PositionDataHelper.getPositionObjByPositionIds(positionIds);
        for (DynamicObject position : positions) {
            position.set("positionstatus", "D");
        }
        OperationServiceHelper.executeOperate("save", "tsirm_position", positions, null);
        service.afterStatusPosition(positions, "D");
        return option.getVariables();
    }

    /**
     * position-rule-assign: the mail intake hands each mailed resume (with its delivery: mailbox,
     * subject, attachment, position code) to rsmAssignPositionAuto and reports the outcome.
     */
    static Object ruleAssign(List<Long> rsmIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long rsmId : rsmIds) {
            DynamicObject rsm = BusinessDataServiceHelper.loadSingle(rsmId, "tsirm_rsm");
            List<Long> positionIds = PositionRuleServiceHelper.getInstance()
                    .rsmAssignPositionAuto(new AppResumeBo(rsm, rsm.getDynamicObject("delivery")));
            result.put(rsmId, positionIds);
            PositionRuleServiceHelper.getInstance().sendMessage(rsm.getString("name") + " -> " + positionIds);
        }
        return result;
    }

    /**
     * position-portrait: on each position page the portrait button asks the AI for a portrait, then the
     * page saves and submits it, and the portrait tab asks for its status (the AI stand-in answers empty).
     */
    static Object portrait(List<Long> positionIds) {
        PosPortraitHelper helper = new PosPortraitHelper();
        Map<Long, Object> result = new LinkedHashMap<>();
        for (DynamicObject position : PositionDataHelper.getPositionObjByPositionIds(positionIds)) {
            Long id = position.getLong("id");
            String info = PositionDataHelper.generatePositionJsonString(position);
            Map<String, Object> steps = new LinkedHashMap<>();
            for (PosPortraitOperateEnum operate : PosPortraitOperateEnum.values()) {
                steps.put(operate.name(), helper.operate(id, info, operate).getCode());
            }
            steps.put("status", helper.getPortraitStatus(id).getCode());
            result.put(id, steps);
        }
        return result;
    }

    /**
     * position-home: the recruiter's home page reads the organisations it may show, the recruitment
     * processes of the positions, the open positions and head counts (all, mine, per process this month)
     * and sets its counters.
     */
    static Object home() {
        FormView view = TsirmHost.view("tsirm_positionhome");
        view.addControl(new Label("positionnum"));
        view.addControl(new Label("recruitnum"));
        List<Long> orgIds = PositionHomeDataHelper.getHasPermViewOrgs(view.getFormShowParameter());
        Map<String, Object> result = new LinkedHashMap<>();
        List<Long> procs = PositionHomeDataHelper.queryPositionRecruitProc(false, orgIds);
        result.put("recruitProcs", procs);
        Map<String, Integer> all = PositionHomeDataHelper.queryPositionNum(false, orgIds);
        result.put("all", all);
        result.put("mine", PositionHomeDataHelper.queryPositionNum(true, orgIds));
        for (Long proc : procs) {
            result.put("proc " + proc, PositionHomeDataHelper.queryPositionNum(false, proc, "past_one_month", orgIds));
        }
        PositionHomeDataHelper.setHomeLabelValue(view, "positionnum", all.get("totalNum"));
        PositionHomeDataHelper.setHomeLabelValue(view, "recruitnum", all.get("statusOpenNum"));
        return result;
    }

    /**
     * position-perm: the position filters of the list (all items, the delivery item alone) and the
     * positions they give; then the positions' grab locks (held by another page until a time) are
     * checked and released.
     */
    static Object perm(List<Long> positionIds) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("allItemsFilter", String.valueOf(PositionPermService.getInstance(null).getHavePermPositionQFilter()));
        PositionPermService delivery = PositionPermService.getInstance(Arrays.asList(PositionPermEnum.DELIVERY));
        result.put("deliveryPositions", delivery.listHavePermPosition(delivery.getHavePermPositionQFilter()));
        PositionLockService locks = PositionLockService.getInstance();
        Map<Long, Object> checked = new LinkedHashMap<>();
        for (Long positionId : positionIds) {
            PositionLockInfo lock = new PositionLockInfo();
            lock.setPageId("other-page");
            lock.setGlobalSessionId("other-session");
            lock.setInvalidTime(new Date(System.currentTimeMillis() + 600_000L));
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("tsc_region")
                    .put("[tscposition11]" + positionId, JSON.toJSONString(lock));
            boolean held = locks.positionTokenIsExist(positionId);
            locks.releaseLock(positionId);
            checked.put(positionId, Arrays.asList(held, locks.positionTokenIsExist(positionId)));
        }
        result.put("lockedThenReleased", checked);
        return result;
    }

    /**
     * position-copy: "copy" on the position list opens a new position page (base info) and its manage
     * info page with the source's id ("copyId"); each page's copy extension point
     * (IDynamicObjectCopyService) fills the new form, as the host calls it. Result: the new forms' data.
     */
    static Object copy(List<Long> positionIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long positionId : positionIds) {
            PositionBaseInfoCopyService base = new PositionBaseInfoCopyService();
            FormView baseView = copyView("tsirm_position", positionId);
            base.copy(baseView, baseView.getModel());
            base.copyManage(baseView, baseView.getModel());
            FormView manageView = copyView("tsirm_positionmanage", positionId);
            IDynamicObjectCopyService manage = new PositionManageInfoCopyService();
            manage.copy(manageView, manageView.getModel());
            Map<String, Object> forms = new LinkedHashMap<>();
            forms.put("base", baseView.getModel().getDataEntity());
            forms.put("manage", manageView.getModel().getDataEntity());
            result.put(positionId, forms);
        }
        return result;
    }

    private static FormView copyView(String formId, Long copyId) {
        FormShowParameter parameter = TsirmHost.parameter(formId, OperationStatus.ADDNEW);
        parameter.setCustomParam("copyId", String.valueOf(copyId));
        return new FormView(parameter, null);
    }

    /**
     * intreco: on each internal-referral advert an employee recommends a friend; the referral page
     * looks up the position's reward (getRewardResultByPos) and saves the record; the records list then
     * opens the advert's referral detail from the record's link.
     */
    static Object intreco(List<Long> advertIds) {
        FormView list = TsirmHost.view("tsirp_intreco_record");
        List<DynamicObject> records = new ArrayList<>();
        Map<Long, Object> rewards = new LinkedHashMap<>();
        for (Long advertId : advertIds) {
            DynamicObject advert = IntrecoBusinessHelper.queryById(advertId);
            DynamicObject position = advert.getDynamicObject("position");
            Pair<Long, DynamicObject> reward = RewardRuleService.getInstance().getRewardResultByPos(position);
            rewards.put(advertId, reward == null ? null : reward.getLeft());
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject("tsirp_intreco_record");
            record.set("name", "推荐人选" + advertId);
            record.set("phone", "1390000" + (advertId % 10000));
            record.set("advertid", advertId);
            record.set("position", position.getLong("id"));
            record.set("recommender", RequestContext.get().getCurrUserId());
            record.set("rewardrule", reward == null ? null : reward.getLeft());
            records.add(record);
        }
        RecommendRecordHelper.save(records);
        for (DynamicObject record : records) {
            long advertId = record.getLong("advertid");
            list.showForm(IntrecoBusinessHelper.openIntrecoDetail(advertId, list.getPageId() + advertId));
        }
        return rewards;
    }

    /**
     * exam-sync: the written-exam form's save operation hands the saved exams to saveSync (each
     * application file gets its latest exam); then the first exam is deleted (changeToDelete marks it) and its
     * delete operation hands it to deleteSync (the file falls back to its previous exam).
     */
    static Object examSync(List<Long> examIds) {
        DynamicObject[] exams = BusinessDataServiceHelper.load("tsirm_examwritten", "id,appfile,isdeleted",
                new QFilter[] {new QFilter("id", "in", examIds)});
        ExamDomainService.saveSync(exams, ExamTypeEnum.DIC_EXAMTYPE_WRITTEN);
        DynamicObject[] deleted = ExamWrittenOpService.changeToDelete(Collections.singletonList(exams[0].getLong("id")));
        SaveServiceHelper.save(deleted);
        ExamDomainService.deleteSync(deleted, ExamTypeEnum.DIC_EXAMTYPE_WRITTEN);
        return deleted[0].getPkValue();
    }

    /** The bill page with its position page (page cache "tsirm_position_billview") and attachment panel. */
    private static FormView billView(DynamicObject bill, DynamicObject position) {
        FormView view = new FormView(TsirmHost.parameter(BILL, OperationStatus.EDIT), bill);
        FormView positionView = new FormView(TsirmHost.parameter("tsirm_position_billview", OperationStatus.EDIT), position);
        positionView.setParentView(view);
        positionView.addControl(new AttachmentPanel("attachmentpanelap"));
        view.getPageCache().put("tsirm_position_billview", positionView.getPageId());
        return view;
    }
}
