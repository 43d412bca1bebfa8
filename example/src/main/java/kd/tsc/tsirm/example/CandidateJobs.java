package kd.tsc.tsirm.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.hr.BizHandleFactory;
import kd.tsc.tsirm.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsirm.business.domain.stdrsm.detail.PreviewResumeHeaderService;
import kd.tsc.tsirm.business.domain.stdrsm.detail.StdRsmHeadService;
import kd.tsc.tsirm.business.domain.stdrsm.detail.UnAllocateRsmHeaderService;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.enums.RedundancyEnum;
import kd.tsc.tsirm.business.domain.stdrsm.factory.CalculateFactory;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RedundancyFactory;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.handler.adapt.StdRsmAdapt;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tsirm.business.domain.stdrsm.helper.HistoryServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeAttentionHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeFormHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmDetailHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.SendMessageFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.ResumeAttentionService;
import kd.tsc.tsirm.business.domain.stdrsm.service.TraceRecordHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.calculate.CalculateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.IDuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.factory.IntegrityFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.AbstractOperateBlacklist;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black.AddBlacklistImpl;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black.RemoveBlacklistImpl;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.StdRsmOpRecordService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;
import kd.tsc.tsirm.common.enums.stdrsm.ResumeAttentionEnum;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/** The start's jobs of section "Candidates" (domain/stdrsm). */
final class CandidateJobs {

    private static final String STD_RSM = "tsirm_stdrsm";
    private static final String[] HEADER_FIELDS = {"fullname", "number", "gender", "workexp", "highestedu", "recentposition",
        "phone", "email", "dlychannel", "applytime", "applyposition", "integrity", "company"};

    private CandidateJobs() {
    }

    /**
     * stdrsm-header (UI): the candidate detail header (StdRsmHeadService) of the first id, and the headers of the
     * application resume of the second id: its preview (PreviewResumeHeaderService) and the unallocated-resume page
     * (UnAllocateRsmHeaderService); each as the header template plug-in drives it, then one click on each.
     */
    static Object stdrsmHeader(List<Long> ids) {
        Long candidateId = ids.get(0);
        Long resumeId = ids.get(1);
        DynamicObject resume = new HRBaseServiceHelper("tsirm_srrsm").loadSingle(resumeId);
        Map<String, Object> result = new LinkedHashMap<>();

        FormView candidateHead = headerView(candidateId);
        result.put("candidate", header(new StdRsmHeadService(), candidateHead, "labelap"));

        FormView previewHead = headerView(null);
        Map<String, Object> params = previewHead.getFormShowParameter().getCustomParams();
        params.put("fullname", resume.getString("fullname"));
        params.put("number", resume.getString("number"));
        params.put("gender", resume.getString("gender.name"));
        params.put("workingyears", resume.getInt("workingyears"));
        params.put("education", resume.getString("highesteducation.name"));
        params.put("positionname", resume.getString("recentposition"));
        params.put("phone", resume.getString("phone"));
        params.put("email", resume.getString("email"));
        params.put("photo", resume.getString("photo"));
        result.put("preview", header(new PreviewResumeHeaderService(), previewHead, null));

        FormView unAllocatedHead = headerView(resumeId);
        unAllocatedHead.getFormShowParameter().setCustomParam("stdrsm", resume.getLong("stdrsm"));
        unAllocatedHead.setParentView(new FormView(new FormShowParameter(), resume));
        result.put("unallocated", header(new UnAllocateRsmHeaderService(), unAllocatedHead, "vectorap6"));
        return result;
    }

    /**
     * stdrsm-detail (UI): the candidate detail page of the candidate: its parts (IResumeService.getStdRsm) shown
     * through ResumeDetailFactory's services, the head, operation records and blacklist pages loaded, the
     * permissions of its buttons, then "add education" clicked.
     */
    static Object stdrsmDetail(List<Long> ids) {
        Long candidateId = ids.get(0);
        DynamicObject candidate = StdRsmServiceHelper.getStdRsmDy(candidateId);
        FormShowParameter parameter = TsirmHost.parameter("tsirm_candidate_detail");
        parameter.setCustomParam("id", candidateId);
        parameter.setCustomParam("sourcevid", candidate.getLong("sourcevid"));
        parameter.setCustomParam("datastatus", candidate.getString("datastatus"));
        FormView view = new FormView(parameter, null);
        view.getPageCache().put("stdRsmId", String.valueOf(candidateId));
        view.addControl(cardEntry("eduentry", "eduexpid", "education", "schoolname", "specialtyname", "edu_startdate", "edu_endingdate"));
        view.addControl(cardEntry("workentry", "workexpid", "companyname", "positionname", "work_startdate", "work_endingdate", "showlength"));
        view.addControl(cardEntry("prjentry", "projectname"));
        view.addControl(cardEntry("stdlangablentry", "language"));
        view.addControl(cardEntry("stdrelationentry", "relationname"));
        view.addControl(cardEntry("posorgrelentry", "company", "position"));

        IResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        resumeService.setMainEntryNumber(STD_RSM);
        StdRsmDetailHelper.initPageData(view, resumeService.getStdRsm(candidateId));
        ResumeFormHelper.loadPage(view, "tsirm_head_template", "headpanel");
        ResumeFormHelper.loadRightDownPage(view);
        ResumeFormHelper.showResumeORForm(view, candidateId);

        AbstractBillPlugIn plugin = new AbstractBillPlugIn() {
        };
        plugin.setView(view);
        StdRsmDetailHelper.clickEntryEvent(plugin, "addedulbl");

        Map<String, Object> result = new LinkedHashMap<>();
        DynamicObject data = view.getModel().getDataEntity();
        result.put("fullname", data.getString("fullname"));
        result.put("showworkingyears", data.get("showworkingyears"));
        result.put("eduentry", view.getModel().getEntryEntity("eduentry"));
        result.put("workentry", view.getModel().getEntryEntity("workentry"));
        result.put("permission", StdRsmDetailHelper.getPermission(candidateId));
        return result;
    }

    /**
     * stdrsm-save: the first application resume (tsirm_srrsm) becomes a new candidate; each further one updates that
     * candidate with what changed.
     */
    static Object stdrsmSave(List<Long> resumeIds) {
        Map<String, Object> result = new LinkedHashMap<>();
        Long candidateId = null;
        List<Long> updatedFrom = new ArrayList<>();
        for (Long resumeId : resumeIds) {
            AppResumeBo resumeBo = appResumeBo(resumeId);
            if (candidateId == null) {
                candidateId = StdRsmAdapt.addStandResume(resumeBo, ResumeTypeEnum.UPLOAD).get("id");
            } else {
                StdRsmAdapt.diffUpdateStandResume(candidateId, resumeBo, ResumeTypeEnum.STD_RSM_UPDATE);
                updatedFrom.add(resumeId);
            }
        }
        result.put("candidate", candidateId);
        result.put("updatedFrom", updatedFrom);
        return result;
    }

    /**
     * stdrsm-duplicate: each candidate is checked against the precise rules (a duplicate is logged) and the
     * similarity rules (suspected duplicates are recorded in tsirm_stdrsmsimilar).
     */
    static Object stdrsmDuplicate(List<Long> candidateIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long candidateId : candidateIds) {
            Map<String, DynamicObjectCollection> params = new HashMap<>();
            params.put(STD_RSM, collection(StdRsmServiceHelper.getStdRsmDy(candidateId)));
            IDuplicateService service = new IDuplicateService(STD_RSM);
            Context context = service.doCheckDuplicate(params, Boolean.TRUE);
            service.doCheckSimilar(params);
            Map<String, Object> checked = new LinkedHashMap<>();
            checked.put("duplicates", context.getDuplicateRsm());
            checked.put("similar", SimilarServiceHelper.querySimilarList(candidateId));
            result.put(candidateId, checked);
        }
        return result;
    }

    /**
     * stdrsm-merge: the merge dialog merges the first candidate into the second (the similarity records move with
     * it); a third id is then taken off the second one's suspected duplicates on the suspected page. Each button
     * runs its check first (ResumeValidateHelper) and stops at its refusal.
     */
    static Object stdrsmMerge(List<Long> ids) {
        Map<String, Object> result = new LinkedHashMap<>();
        FormView suspected = TsirmHost.view("tsirm_suspected");
        String refused = ResumeValidateHelper.mergeSusValidate(ids.get(0), ids.get(1), suspected);
        if (HRStringUtils.isNotEmpty(refused)) {
            result.put("mergeRefused", refused);
        } else {
            new IDuplicateService("tsirm_stdrsmsimilar").mergeStdRsm(StdRsmServiceHelper.getStdRsmDy(ids.get(0)),
                    StdRsmServiceHelper.getStdRsmDy(ids.get(1)));
        }
        result.put("similarAfterMerge", SimilarServiceHelper.querySimilarList(ids.get(1)));
        if (ids.size() > 2) {
            refused = ResumeValidateHelper.cancelSusValidate(ids.get(1), ids.get(2), suspected);
            if (HRStringUtils.isNotEmpty(refused)) {
                result.put("cancelRefused", refused);
            } else {
                new IDuplicateService(STD_RSM).unSuspectStdRsm(ids.get(1), ids.get(2));
            }
        }
        result.put("similar", SimilarServiceHelper.querySimilarList(ids.get(1)));
        result.put("merged", StandardResumeDataHelper.getMergeStdIds(Collections.singletonList(ids.get(1))));
        return result;
    }

    /**
     * stdrsm-blacklist: the blacklist dialog adds each effective candidate to the blacklist and takes each
     * blacklisted one off it (AddBlacklistImpl / RemoveBlacklistImpl); the saved blacklist record then changes
     * the candidate's status as the blacklist operation does (IBlackListService).
     */
    static Object stdrsmBlacklist(List<Long> candidateIds) {
        ResumeStatusService statusService = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_BLACK_LIST);
        statusService.setEntryNumber(STD_RSM);
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long candidateId : candidateIds) {
            boolean blacklisted = ResumeHisDataStatusEnum.BLACK_LIST.getStatus()
                    .equals(StdRsmServiceHelper.getStdRsmDy(candidateId).getString("datastatus"));
            AbstractOperateBlacklist operate = blacklisted ? new RemoveBlacklistImpl(candidateId) : new AddBlacklistImpl(candidateId);
            Map<String, Object> done = new LinkedHashMap<>();
            done.put("page", operate.getPageCaption());
            if (!operate.checkDataPermission()) {
                done.put("refused", operate.getDataCheckDesc());
            } else {
                String reason = blacklisted ? "误加入黑名单" : "面试爽约三次";
                OperationResult operation = operate.operateBlacklist(reason);
                if (operation.isSuccess()) {
                    List<Long> changed = Collections.singletonList(candidateId);
                    if (blacklisted) {
                        statusService.batchRecoverResumeStatus(changed, new HashMap<>());
                    } else {
                        Map<String, Object> effect = new HashMap<>();
                        effect.put("datastatus", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
                        effect.put("blareason", reason);
                        effect.put("blatime", new Date());
                        statusService.batchChangeResumeStatus(changed, effect);
                    }
                }
                done.put("message", operate.getOperateSuccessDesc());
            }
            result.put(candidateId, done);
        }
        return result;
    }

    /**
     * stdrsm-recycle: the candidate list deletes the effective candidates given (unless they have application
     * files) into the recycle bin, and the recycle bin recovers the deleted ones (IDeleteService).
     */
    static Object stdrsmRecycle(List<Long> candidateIds) {
        ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_DELETE);
        service.setEntryNumber(STD_RSM);
        service.setDuplicates("tsirm_stdeduexp");
        List<Long> deleted = new ArrayList<>();
        List<Long> recovered = new ArrayList<>();
        List<Long> inProcess = new ArrayList<>();
        for (Long candidateId : candidateIds) {
            String status = StdRsmServiceHelper.getStdRsmDy(candidateId).getString("datastatus");
            if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(status)) {
                recovered.add(candidateId);
            } else if (service.validateStatusChange(candidateId)) {
                inProcess.add(candidateId);
            } else {
                deleted.add(candidateId);
            }
        }
        if (!deleted.isEmpty()) {
            Map<String, Object> effect = new HashMap<>();
            effect.put("datastatus", ResumeHisDataStatusEnum.DELETED.getStatus());
            service.batchChangeResumeStatus(deleted, effect);
        }
        if (!recovered.isEmpty()) {
            service.batchRecoverResumeStatus(recovered, new HashMap<>());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("deleted", deleted);
        result.put("recovered", recovered);
        result.put("withApplications", inProcess);
        return result;
    }

    /**
     * stdrsm-history: the version list of the candidate (first id), then the version of the second id is set as the
     * displayed one (IResumeService.hisVersionRollback through IHisModelService) with its operation record, unless
     * the button's check (ResumeValidateHelper.setShowVersion) refuses it.
     */
    static Object stdrsmHistory(List<Long> ids) {
        Long candidateId = ids.get(0);
        Long versionId = ids.get(1);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("versions", table(StdRsmBusiAppHelper.getStdRsmHisEntryData(HistoryServiceHelper.getStdRsmHisDys(candidateId))));
        FormView versions = TsirmHost.view("tsirm_stdrsmhis");
        versions.setParentView(TsirmHost.view("tsirm_stdrsm_detail"));
        String refused = ResumeValidateHelper.setShowVersion(versions, candidateId, versionId);
        if (HRStringUtils.isNotEmpty(refused)) {
            result.put("refused", refused);
            return result;
        }
        IResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        resumeService.setMainEntryNumber(STD_RSM);
        resumeService.hisVersionRollback(candidateId, versionId);
        StdRsmOpRecordService.getInstance().setDisplayVersionOR(versionId, candidateId);
        result.put("afterwards", table(StdRsmBusiAppHelper.getStdRsmHisEntryData(HistoryServiceHelper.getStdRsmHisDys(candidateId))));
        return result;
    }

    /**
     * stdrsm-calculate: the first experience row is saved and the others deleted, each with the calculation the
     * experience forms run (CalculateFactory); then the candidate's redundant fields are worked out from its current parts
     * (RedundancyFactory).
     */
    static Object stdrsmCalculate(List<Long> experienceIds) {
        long versionId = 0L;
        for (int i = 0; i < experienceIds.size(); i++) {
            String entity = experienceEntity(experienceIds.get(i));
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            DynamicObject row = helper.loadSingle(experienceIds.get(i));
            versionId = row.getLong("stdrsm");
            CalculateService service = CalculateFactory.createCalculateExample(entity);
            if (i == 0) {
                service.calculationSaveBiz(row);
                helper.saveOne(row);
            } else {
                helper.deleteOne(row.getLong("id"));
                service.calculationDelBiz(row);
            }
        }
        long candidateId = StdRsmServiceHelper.getStdRsmDy(versionId).getLong("boid");
        DynamicObjectCollection main = collection(StdRsmServiceHelper.getStdRsmDy(candidateId));
        for (RedundancyEnum entry : RedundancyEnum.values()) {
            if (RedundancyFactory.getInstance(entry.getName()) != null) {
                DynamicObject[] rows = StdRsmServiceHelper.getEntryDys(entry.getName(), candidateId);
                RedundancyFactory.getInstance(entry.getName()).redundancy(main, new DynamicObjectCollection(null, null, Arrays.asList(rows)));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("candidate", candidateId);
        for (String field : new String[] {"highesteducation", "highesteduschool", "highestspecialty", "recentposition", "recentcompany"}) {
            DynamicObject ref = main.get(0).getDynamicObject(field);
            result.put(field, ref != null ? ref.getString("name") : main.get(0).get(field));
        }
        return result;
    }

    /**
     * stdrsm-integrity: the integrity of the candidate's current version (first id) and of an application resume
     * (second id), as their detail headers compute it.
     */
    static Object stdrsmIntegrity(List<Long> ids) {
        Map<String, Object> result = new LinkedHashMap<>();
        long versionId = StdRsmServiceHelper.getStdRsmDy(ids.get(0)).getLong("sourcevid");
        result.put("candidate", IntegrityFactory.getResumeIntegrityService(STD_RSM).calculateResumeIntegrity(versionId));
        result.put("resume", IntegrityFactory.getResumeIntegrityService("tsirm_rsm").calculateResumeIntegrity(ids.get(1)));
        return result;
    }

    /**
     * stdrsm-message: the send-message dialog sends to the candidates given in each scene: notify, invite to update
     * the resume, invite to deliver (position of the first given candidate with an application) and share with the current user.
     */
    static Object stdrsmMessage(List<Long> candidateIds) {
        List<Recipient> list = new ArrayList<>();
        for (DynamicObject candidate : StdRsmServiceHelper.getStdRsmDys(candidateIds)) {
            Recipient recipient = new Recipient();
            recipient.setId(candidate.getLong("id"));
            recipient.setName(candidate.getString("fullname"));
            recipient.setPhone(candidate.getString("phone"));
            recipient.setEmail(candidate.getString("email"));
            list.add(recipient);
        }
        String recipientsJson = JSON.toJSONString(list);
        long positionId = 0L;
        for (Long candidateId : candidateIds) {
            DynamicObject appFile = new HRBaseServiceHelper("tsirm_appfilemdl").loadDynamicObject(
                    new kd.bos.orm.query.QFilter("stdrsm", "=", candidateId));
            if (appFile != null && appFile.getDynamicObject("position") != null) {
                positionId = appFile.getDynamicObject("position").getLong("id");
                break;
            }
        }
        long userId = kd.bos.context.RequestContext.get().getCurrUserId();
        DynamicObject currentUser = new HRBaseServiceHelper("bos_user").loadSingle(userId);
        Map<String, Object> result = new LinkedHashMap<>();
        for (MsgSceneEnum scene : MsgSceneEnum.values()) {
            FormView sendView = TsirmHost.view("tsirm_sendmessage");
            sendView.getFormShowParameter().setCustomParam("cfgMsgScene", scene.name());
            FormView recipients = TsirmHost.view("tsirm_recipients");
            recipients.setParentView(sendView);
            FormView integrate = TsirmHost.view("cfgmsgintegrate");
            integrate.setParentView(sendView);
            sendView.getPageCache().put("tsirm_recipients", recipients.getPageId());
            sendView.getPageCache().put("cfgmsgintegrate_pageid", integrate.getPageId());
            recipients.getPageCache().put("recipients", recipientsJson);
            sendView.getPageCache().put("recipients", recipientsJson);
            integrate.getModel().getDataEntity().set("msgchannellist",
                    CfmMsgChannel.EMAIL.getChannelId() + "," + CfmMsgChannel.SMS.getChannelId());
            recipients.getModel().getDataEntity().set("positionid", positionId);
            DynamicObjectCollection users = new DynamicObjectCollection();
            DynamicObject user = new DynamicObject(users.getDynamicObjectType());
            user.set("fbasedataid", currentUser);
            user.set("fbasedataid_id", userId);
            users.add(user);
            recipients.getModel().getDataEntity().set("mulbasedatafield", users);
            recipients.getModel().getDataEntity().set("textareafield", "请关注这位候选人");

            kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.ISendMessage message = SendMessageFactory.createMsgScene(scene);
            integrate.getFormShowParameter().getCustomParams().putAll(message.setParam(sendView));
            Map<String, Object> sent = new LinkedHashMap<>();
            sent.put("sent", message.send(sendView));
            sent.put("receivers", integrate.getFormShowParameter().getCustomParams().get("receiver_list"));
            result.put(scene.name(), sent);
        }
        return result;
    }

    /** stdrsm-attention: the current user follows the candidates given (ResumeAttentionService). */
    static Object stdrsmAttention(List<Long> candidateIds) {
        String resumeType = ResumeAttentionEnum.getNumberByName("tsirm_candidate_detail");
        DynamicObject[] attentions = ResumeAttentionService.addAttention(candidateIds, resumeType);
        new HRBaseServiceHelper("tsirm_attention").save(attentions);
        Map<Long, Boolean> result = new LinkedHashMap<>();
        for (Long candidateId : candidateIds) {
            result.put(candidateId, ResumeAttentionHelper.isAttention(candidateId, resumeType));
        }
        return result;
    }

    /**
     * stdrsm-applications: the candidate's delivery and application records (with those of candidates merged into
     * it), then a follow-up is traced and the trace records listed.
     */
    static Object stdrsmApplications(List<Long> candidateIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long candidateId : candidateIds) {
            List<Long> mergeIds = StandardResumeDataHelper.getMergeStdIds(Collections.singletonList(candidateId));
            Map<String, Object> records = new LinkedHashMap<>();
            records.put("deliveries", table(StdRsmBusiAppHelper.getMainStdRsmDeliveryRecordList(candidateId, mergeIds)));
            records.put("applications", table(StdRsmBusiAppHelper.getMainStdRsmApplyRecordList(candidateId, mergeIds)));
            TraceRecordHelper.SaveTraceRecord(candidateId);
            records.put("traces", TraceRecordHelper.queryTraceRecordByStdrsmId(candidateId).size());
            result.put(candidateId, records);
        }
        return result;
    }

    /** stdrsm-laborrel: a message row of the HR system goes to the business service it names (BizHandleFactory). */
    static Object stdrsmLaborrel(List<Long> messageIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long messageId : messageIds) {
            DynamicObject message = new HRBaseServiceHelper("tsirm_hrmsglog").loadSingle(messageId);
            BizHandleFactory.getBizService(message.getString("servicenumber")).handle(message);
            result.put(messageId, message.getString("servicenumber"));
        }
        return result;
    }

    /** An application resume with its experience entries, as the resume services load it. */
    private static AppResumeBo appResumeBo(Long resumeId) {
        DynamicObject rsm = new HRBaseServiceHelper("tsirm_srrsm").loadSingle(resumeId);
        AppResumeBo resumeBo = new AppResumeBo(rsm, RsmCommonService.getDelivery(rsm));
        RsmCommonService.loadAllListData(resumeBo);
        return resumeBo;
    }

    /** A header template view of the page showing {@code objectId}, with the controls the headers cast. */
    private static FormView headerView(Long objectId) {
        FormView view = TsirmHost.view("tsirm_head_template");
        if (objectId != null) {
            view.getFormShowParameter().setCustomParam("id", objectId);
        }
        view.addControl(new Image("photo"));
        view.addControl(new Label("labelap"));
        view.addControl(new Label("applyposition"));
        return view;
    }

    /** What the header template plug-in does with a header service: hide, fill, listen; then one click. */
    private static Map<String, Object> header(HeaderService service, FormView view, String click) {
        List<String> hidden = service.getHideItemList(view);
        view.setVisible(false, hidden.toArray(new String[0]));
        service.initData(view);
        if (click != null) {
            service.click(view, click);
        }
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("hidden", hidden);
        DynamicObject data = view.getModel().getDataEntity();
        for (String field : HEADER_FIELDS) {
            Object value = data.get(field);
            if (value != null) {
                shown.put(field, value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : value);
            }
        }
        shown.put("photo", ((Image) view.getControl("photo")).getUrl());
        return shown;
    }

    private static CardEntry cardEntry(String key, String... fields) {
        CardEntry entry = new CardEntry(key);
        for (String field : fields) {
            entry.getFieldEdits().add(new FieldEdit(field));
        }
        return entry;
    }

    /** The row alone in a collection of its type, as the resume services take the main entity. */
    static DynamicObjectCollection collection(DynamicObject row) {
        DynamicObjectCollection rows = new DynamicObjectCollection(row.getDynamicObjectType(), null);
        rows.add(row);
        return rows;
    }

    private static String experienceEntity(Long id) {
        return new HRBaseServiceHelper("tsirm_stdeduexp").isExists(id) ? "tsirm_stdeduexp" : "tsirm_stdworkexp";
    }

    private static List<Map<String, Object>> table(TableValueSetter setter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int row = 0; row < setter.getCount(); row++) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : setter.getFields()) {
                values.put(field, setter.getValue(field, row));
            }
            out.add(values);
        }
        return out;
    }
}
