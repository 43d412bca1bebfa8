package kd.tsc.tsirm.example;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mvc.form.FormView;
import kd.tsc.tsirm.business.application.external.ExtHRPIEmployeeService;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsrbd.business.domain.common.service.HRUserService;

/** The start's jobs of section "Licence" (domain/cert, license). */
final class LicenceJobs {

    private static final String BIZ_APP = "2+TXFE9NU13A";
    private static final String BIZ_OBJ = "tsirm_stdrsm";

    private LicenceJobs() {
    }

    /**
     * cert-check: the candidate detail page checks each candidate's licence (the licence server
     * refuses: error notification), then the seats of their persons are taken and released.
     */
    static Object certCheck(List<Long> candidateIds) {
        FormView view = TsirmHost.view("tsirm_candidate_detail");
        Map<Long, Boolean> allowed = new LinkedHashMap<>();
        List<Long> personIds = new ArrayList<>();
        for (Long candidateId : candidateIds) {
            allowed.put(candidateId, CertService.getInstance().verifyCertByPid(candidateId, view));
            long empId = StandardResumeDataHelper.queryOne(candidateId).getLong("empid");
            personIds.add(Long.valueOf(String.valueOf(ExtHRPIEmployeeService.getEmployee(empId).get("person_id"))));
        }
        List<Long> pids = HRUserService.getPersonPid(personIds);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("allowed", allowed);
        result.put("verify", TSIRMCertCommonHelper.verifyCertByPid(BIZ_APP, BIZ_OBJ, pids));
        result.put("updateUsed", TSIRMCertCommonHelper.updateUsedCertCount(BIZ_APP, BIZ_OBJ, pids));
        TSIRMCertCommonHelper.releaseCertByPid(BIZ_APP, BIZ_OBJ, pids);
        return result;
    }
}
