package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.EmpDeliveryTypeEnum;
import kd.stubs.host.Recorder;
import kd.stubs.store.DataStore;
import kd.tsc.tsirm.business.domain.operationmanage.CreateOperationManageService;
import kd.tsc.tsirm.business.domain.operationmanage.bizperm.impl.BizPermValidateServiceImpl;
import kd.tsc.tsirm.business.domain.pc.service.DefaultEmpCVDeliveryValidator;
import kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;
import kd.tsc.tsirm.common.enums.operationmanage.OperatevalEnum;
import kd.tsc.tsirm.common.enums.pc.PCServiceErrorStatusEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

class PersonalCentreJobsTest extends JobTestSupport {

    private static final String REFUSED = "No licence available.";

    @Test
    void bindCreatesTheResumeAndReportsTheLicenceRefusal() throws Exception {
        Map<String, Object> out = run("pc-bind", "80001", "80002");
        assertEquals(Boolean.FALSE, at(out, "result.80001.success"));
        assertEquals(REFUSED, at(out, "result.80001.message"));
        Map<String, Object> rel = row(out, "rows.added.tsirm_empcvrel", "account", 80001L);
        assertNotNull(rel);
        assertEquals(80021L, (Long) rel.get("empid"));
        assertEquals(Boolean.TRUE, rel.get("isopen"));
        Map<String, Object> created = row(out, "rows.added.tsirm_empcv", "fullname", "王五");
        assertNotNull(created);
        assertEquals("C", created.get("rsmpubscope"));
        assertEquals("wangwu@corp.example.com", created.get("email"));
        assertEquals("B", at(row(out, "rows.added.tsirm_empdelivery", "cv", created.get("id")), "delivtype"));
        Map<String, Object> operation = row(out, "rows.added.tsirm_operationmanage", "employee", 80021L);
        assertNotNull(operation);
        assertEquals(ActivationStatus.C.code, operation.get("activationstatus"));
        assertEquals(REFUSED, operation.get("failreason"));
        // each user binds signed in as himself
        assertEquals(80001L, (Long) at(row(out, "rows.added.tsirm_operationmanagerd", "operationmanage", operation.get("id")), "user"));
        assertEquals(80002L, (Long) at(row(out, "rows.added.tsirm_operationmanagerd", "operationmanage", 80081L), "user"));
        // 80002 was bound before: its enabled resume asks for the seat, refused too
        assertEquals(80043L, (Long) at(out, "result.80002.data.stdRsmId"));
        assertEquals("FALSE", at(out, "result.80002.data.certState"));
        assertEquals("C", after(out, "tsirm_operationmanage", 80081L, "activationstatus"));
    }

    @Test
    void boundAccountsFollowTheirResumeStatusAndUnknownUsersAreRefused() throws Exception {
        load();
        setStdRsmStatus(80043L, "C");
        BizResult<?> deleted = PersonalCenterService.getInstance().bindAccount(80002L);
        assertFalse(deleted.getSuccess());
        assertEquals("C", ((SaveCandidateResult) deleted.getData()).get("stdRsmStatus"));
        assertTrue(Recorder.all().get("licence") == null);
        setStdRsmStatus(80043L, "B");
        BizResult<?> disabled = PersonalCenterService.getInstance().bindAccount(80002L);
        assertFalse(disabled.getSuccess(), "the licence check of an activated resume is refused, not taken for 'not enabled'");
        assertEquals("FAIL", ((SaveCandidateResult) disabled.getData()).getCertState());
        BizResult<?> unknown = PersonalCenterService.getInstance().bindAccount(89999L);
        assertEquals(PCServiceErrorStatusEnum.ACCOUNT_NOTEXIST.getStatus(), (int) unknown.getCode());
    }

    @Test
    void behindTheSeatCheckTheResumeIsEnabledAndTheActivationRecorded() throws Exception {
        load();
        RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE)
                .updateStdRsmWithNoHistory(80043L, Collections.singletonMap("status", "B"));
        assertEquals("B", StandardResumeDataHelper.queryOne(80043L).getString("status"));
        DynamicObject operation = new HRBaseServiceHelper("tsirm_operationmanage").loadSingle(80081L);
        DynamicObject record = CreateOperationManageService.Singleton.INSTANCE.getInstance()
                .buildOperationmanagerd(operation, ActivationStatus.B, OperatevalEnum.A);
        assertEquals(80081L, DynamicObject.toLong(record.get("operationmanage")));
        assertEquals(ActivationStatus.B.code, record.getString("activationstatus"));
        assertEquals(OperatevalEnum.A.code, record.getString("operateval"));
    }

    @Test
    void deliveryMakesAnApplicationPerAdvertAndAsksForTheSeat() throws Exception {
        Map<String, Object> out = run("pc-deliver", "80002", "80301", "80302");
        for (String advert : new String[] {"80301", "80302"}) {
            assertEquals(80043L, (Long) at(out, "result." + advert + ".data.stdRsmId"));
            assertEquals("FALSE", at(out, "result." + advert + ".data.certState"));
            Map<String, Object> record = row(out, "rows.added.tsirm_empdelivery", "advert", Long.valueOf(advert));
            assertNotNull(record);
            assertEquals(at(out, "result." + advert + ".data.appFileId"), record.get("appfile"));
            assertEquals(Boolean.TRUE, record.get("isnewappfile"));
            assertEquals(80042L, (Long) record.get("cv"));
        }
        assertEquals(80201L, (Long) at(row(out, "rows.added.tsirm_appfilemdl", "id", at(out, "result.80301.data.appFileId")), "position"));
        assertEquals(REFUSED, after(out, "tsirm_operationmanage", 80081L, "failreason"));
    }

    @Test
    void deliveryIsRefusedToUnboundAccountsAndUnknownAdverts() throws Exception {
        load();
        BizResult<?> unbound = new DefaultEmpCVDeliveryValidator()
                .deleveryCVValidator(new DeliveryParam(EmpDeliveryTypeEnum.DELIVTYPE_POSITION, 80001L));
        assertEquals(PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus(), (int) unbound.getCode());
        assertFalse(new DefaultEmpCVDeliveryValidator().shouldCreateDeliveryBill(null, null));
        BizResult<?> noAdvert = PersonalCenterService.getInstance().deliveryCV(89998L);
        assertEquals(PCServiceErrorStatusEnum.ADVERT_WITHOUTPOS.getStatus(), (int) noAdvert.getCode());
    }

    @Test
    void updateCopiesThePersonFileAndRedeliversTheOpenResume() throws Exception {
        Map<String, Object> out = run("pc-update", "80042");
        assertEquals(Boolean.TRUE, at(out, "result.updateCV.success"));
        assertEquals("1992-08-01 00:00:00", after(out, "tsirm_empcv", 80042L, "birthday"));
        assertEquals("P80012", after(out, "tsirm_empcv", 80042L, "employeenum"));
        assertEquals("C", at(row(out, "rows.added.tsirm_empdelivery", "cv", 80042L), "delivtype"));
        assertEquals(REFUSED, after(out, "tsirm_operationmanage", 80081L, "failreason"));
        // signed in as the employee whose resume it is, not as the administrator
        assertEquals(80002L, (Long) after(out, "tsirm_stdrsm", 80043L, "modifier"));
        assertEquals(80002L, (Long) at(out, "rows.added.tsirm_srrdelivery.0.deliveryper"));
    }

    @Test
    void unpublishClosesResumesAndAnUnboundAccountGetsTheCodesMessage() throws Exception {
        Map<String, Object> out = run("pc-unpublish", "80002", "1001");
        assertEquals(Boolean.FALSE, after(out, "tsirm_empcvrel", 80033L, "isopen"));
        assertEquals(Boolean.FALSE, after(out, "tsirm_empcvrel", 80031L, "isopen"));
        assertEquals(Boolean.FALSE, after(out, "tsirm_stdrsm", 80043L, "isopen"));
        assertNull(after(out, "tsirm_stdrsm", 80040L, "isopen"), "the history version stays as it was");
        Map<String, Object> mistake = run("pc-unpublish", "80001");
        assertEquals("Account number has not been binding!", at(mistake, "result.80001.message"));
        assertTrue(((Map<?, ?>) at(mistake, "rows.changed")).isEmpty());
    }

    @Test
    void readShowsTheResumeDeliveriesAndPersonFile() throws Exception {
        Map<String, Object> out = run("pc-read");
        assertEquals(80041L, (Long) at(out, "result.empCV.data.id"));
        assertEquals(80072L, (Long) at(out, "result.empCV.entries.tsirm_empcveduexp.0.schoolname"));
        assertEquals(80041L, (Long) at(out, "result.empCVs.0.id"));
        List<Map<String, Object>> records = at(out, "result.deliveryRecords");
        assertTrue(records.stream().anyMatch(r -> Long.valueOf(80401L).equals(r.get("id"))));
        assertEquals("13900000011", at(out, "result.personInfo.data.data.phone"));
        assertEquals(80072L, (Long) at(out, "result.personInfo.data.entries.tsirm_empcveduexp.0.schoolname"));
        assertEquals(100L, (Long) at(out, "result.personInfo.data.entries.tsirm_empcvposorgrel.0.adminorg"));
    }

    @Test
    void createCandidateTurnsDeliveryBillsIntoApplications() throws Exception {
        Map<String, Object> out = run("pc-create-candidate", "80501", "80502");
        assertEquals(80043L, (Long) at(out, "result.80501.data.stdRsmId"));
        assertEquals(80202L, (Long) at(row(out, "rows.added.tsirm_appfilemdl", "id", at(out, "result.80501.data.appFileId")), "position"));
        assertEquals(80201L, (Long) at(row(out, "rows.added.tsirm_appfilemdl", "id", at(out, "result.80502.data.appFileId")), "position"));
    }

    @Test
    void favouritesKeepPublishedAdvertsAndTheVisibilityIsOnlyRead() throws Exception {
        Map<String, Object> out = run("pc-favourite", "80303", "80305");
        assertEquals(Boolean.TRUE, at(out, "result.collected.80303"));
        assertEquals(Boolean.FALSE, at(out, "result.collected.80305"));
        assertEquals(Arrays.asList(80302L, 80303L), at(out, "result.favourites"));
        assertEquals("80303", at(out, "result.referralAdverts.0.id"));
        assertEquals("A", at(out, "result.scope"));
        assertTrue(((List<?>) at(out, "result.visibleTo")).isEmpty());
        assertNull(at(out, "rows.added.tsirm_rsmpubscopetpl"));
        assertNull(after(out, "tsirm_empcv", 80041L, "rsmpubscope"));
    }

    @Test
    void operationManagementRecordsSignInsCancelsAndListsEmployees() throws Exception {
        Map<String, Object> out = run("opmanage", "1101", "80021");
        assertEquals(Boolean.TRUE, at(out, "result.bizPerm.1101.inLaborrelTypeConf"));
        assertEquals(Boolean.FALSE, at(out, "result.bizPerm.80021.inLaborrelTypeConf"));
        assertEquals(ActivationStatus.D.code, after(out, "tsirm_operationmanage", 80082L, "activationstatus"));
        assertEquals(ActivationStatus.A.code, at(row(out, "rows.added.tsirm_operationmanage", "employee", 80021L), "activationstatus"));
        assertEquals(OperatevalEnum.D.code, at(row(out, "rows.added.tsirm_operationmanagerd", "operationmanage", 80082L), "operateval"));
        assertEquals("王五", at(out, "result.shown.1.name"));
        assertEquals(Collections.singletonList(80021L), at(out, "result.selectedAfterRemoval"));
    }

    @Test
    void businessPermissionNeedsAnActiveLabourRelation() throws Exception {
        load();
        assertFalse(BizPermValidateServiceImpl.getInstance().hasBizPerm(80002L));
        assertFalse(BizPermValidateServiceImpl.getInstance().hasBizPerm(89999L));
        assertTrue(BizPermValidateServiceImpl.getInstance().hasBizPerm(80001L));
    }

    private static void setStdRsmStatus(long id, String status) {
        DataStore.get().stored("tsirm_stdrsm", id).set("status", status);
    }
}
