package kd.tsc.tsirm.example;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.stubs.store.Json;
import kd.tsc.tsirm.business.domain.operationmanage.CreateOperationManageService;
import kd.tsc.tsirm.business.domain.operationmanage.SelectedEmployeeService;
import kd.tsc.tsirm.business.domain.operationmanage.bizperm.impl.BizPermValidateServiceImpl;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.pc.helper.RsmPubScopeHelper;
import kd.tsc.tsirm.business.domain.pc.helper.UserAdvertRelHelper;
import kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService;

/** The start's jobs of section "Personal centre and operation management" (domain/pc, domain/operationmanage). */
final class PersonalCentreJobs {

    private PersonalCentreJobs() {
    }

    /** pc-bind: each user, signed in to the personal centre, binds their account to the talent centre (the bind page). */
    static Object pcBind(List<Long> userIds) {
        Map<Long, Object> results = new LinkedHashMap<>();
        for (Long userId : userIds) {
            signIn(userId);
            results.put(userId, plain(PersonalCenterService.getInstance().bindAccount(userId)));
        }
        return results;
    }

    /**
     * pc-deliver: the employee (first id: their user, signed in to the personal centre) delivers their
     * resume to each advert (the advert page's apply button).
     */
    static Object pcDeliver(List<Long> ids) {
        signIn(ids.get(0));
        Map<Long, Object> results = new LinkedHashMap<>();
        for (Long advertId : ids.subList(1, ids.size())) {
            results.put(advertId, plain(PersonalCenterService.getInstance().deliveryCV(advertId)));
        }
        return results;
    }

    /**
     * pc-update: the employee whose resume it is, signed in to the personal centre, refreshes the resume
     * from the person's file, then saves it as the resume page saves it (the resume it loaded).
     */
    static Object pcUpdate(Long cvId) {
        signIn(EmpCVHelper.queryEmpCVRel("entryentity.cvid", cvId).getLong("account"));
        PersonalCenterService service = PersonalCenterService.getInstance();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("updateCVFormPersonInfo", plain(service.updateCVFormPersonInfo(cvId)));
        result.put("updateCV", plain(service.updateCV(service.getEmpCV(cvId))));
        return result;
    }

    /** pc-unpublish: each user withdraws their resume from the talent pool. */
    static Object pcUnpublish(List<Long> userIds) {
        Map<Long, Object> results = new LinkedHashMap<>();
        for (Long userId : userIds) {
            results.put(userId, plain(PersonalCenterService.getInstance().unPublishedCV(userId)));
        }
        return results;
    }

    /** pc-read: what the personal centre shows the current user. */
    static Object pcRead() {
        PersonalCenterService service = PersonalCenterService.getInstance();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("empCV", plain(service.getEmpCV()));
        result.put("empCVs", TsirmHost.rows(Arrays.asList(service.getEmpCVs(RequestContext.get().getCurrUserId()))));
        result.put("deliveryRecords", TsirmHost.rows(service.getDeliveryRecords()));
        result.put("personInfo", plain(service.getPersonInfo()));
        return result;
    }

    /** pc-create-candidate: the delivery bills (approved) become candidates. */
    static Object pcCreateCandidate(List<Long> delivBillIds) {
        Map<Long, Object> results = new LinkedHashMap<>();
        for (Long delivBillId : delivBillIds) {
            results.put(delivBillId, plain(PersonalCenterService.getInstance().createCandidate(delivBillId)));
        }
        return results;
    }

    /**
     * pc-favourite: the current user collects each advert (the advert card's star), the favourites are
     * listed; then the resume visibility page shows the internal-referral adverts and the resume's
     * visibility: its scope and the organisations of its scope rows.
     */
    static Object pcFavourite(List<Long> advertIds) {
        Map<String, Object> result = new LinkedHashMap<>();
        Map<Long, Boolean> collected = new LinkedHashMap<>();
        for (Long advertId : advertIds) {
            collected.put(advertId, UserAdvertRelHelper.collectionAdvert(advertId));
        }
        result.put("collected", collected);
        result.put("favourites", UserAdvertRelHelper.getCollectionAdvert());
        result.put("referralAdverts", RsmPubScopeHelper.getAdvertList());
        Long cvId = EmpCVHelper.getEmpCVId(RequestContext.get().getCurrUserId());
        result.put("scope", RsmPubScopeHelper.selectEmpCvById(cvId).getString("rsmpubscope"));
        result.put("visibleTo", TsirmHost.rows(RsmPubScopeHelper.selectRsmPubScopeListByEmpCvId(cvId)));
        return result;
    }

    /**
     * opmanage: operation management of the employees: each signs in to the personal centre (business
     * permission, with and without the labour-relation configuration, and the operation record), an
     * activated one cancels; then the "select employees" page shows them and one is removed from it.
     */
    static Object opmanage(List<Long> employeeIds) {
        CreateOperationManageService operations = CreateOperationManageService.Singleton.INSTANCE.getInstance();
        Map<String, Object> result = new LinkedHashMap<>();
        Map<Long, Object> perms = new LinkedHashMap<>();
        for (Long employeeId : employeeIds) {
            Long userId = new HRBaseServiceHelper("hrpi_employee").queryOne(employeeId).getLong("user");
            Map<String, Object> perm = new LinkedHashMap<>();
            perm.put("hasBizPerm", BizPermValidateServiceImpl.getInstance().hasBizPerm(userId));
            perm.put("inLaborrelTypeConf", BizPermValidateServiceImpl.getInstance().hasBizPermInLaborrelTypeConf(userId));
            perms.put(employeeId, perm);
            operations.addOperationManage(employeeId);
            operations.cancelToUpdateOperationManage(employeeId);
        }
        result.put("bizPerm", perms);
        FormView view = TsirmHost.view("tsirm_selectedemployee");
        view.getFormShowParameter().setCustomParam(SelectedEmployeeService.CLOSECALLBACK_ACTIONID_ADD,
                SerializationUtils.toJsonString(employeeIds));
        CardEntry cards = new CardEntry("entryentity");
        view.addControl(cards);
        SelectedEmployeeService.getInstance().initAppFileInfo(view);
        // a copy: the removal below changes the entry
        result.put("shown", TsirmHost.rows(view.getModel().getEntryEntity("entryentity")));
        cards.setSelectRows(0);
        SelectedEmployeeService.getInstance().deleteAppFiles(view);
        result.put("selectedAfterRemoval", SelectedEmployeeService.getInstance().getSelectedAppFileIds(view));
        return result;
    }

    /** The employee's session: the request's current user, as the platform sets it when they sign in. */
    private static void signIn(Long userId) {
        RequestContext.get().setCurrUserId(userId);
    }

    private static Object plain(BizResult<?> result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("success", result.getSuccess());
        map.put("code", result.getCode());
        map.put("message", result.getMessage());
        map.put("data", result.getData() instanceof KResumeBO ? plain((KResumeBO) result.getData()) : result.getData());
        return map;
    }

    private static Object plain(KResumeBO resume) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("data", resume.getData() == null ? null : Json.toMap(resume.getData()));
        map.put("entries", resume.getDynCollMap());
        return map;
    }
}
