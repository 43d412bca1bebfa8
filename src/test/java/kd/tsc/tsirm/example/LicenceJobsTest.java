package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;

class LicenceJobsTest extends JobTestSupport {

    @Test
    void certCheckReportsTheRefusalAndReleasesTheSeats() throws Exception {
        Map<String, Object> out = run("cert-check", "2001", "2002");
        assertEquals(Boolean.FALSE, at(out, "result.allowed.2001"));
        assertEquals(Boolean.FALSE, at(out, "result.allowed.2002"));
        assertEquals("error", at(out, "recorded.notifications.0.level"));
        assertEquals("FAIL", at(out, "result.verify.STATE"));
        assertEquals("FALSE", at(out, "result.updateUsed.STATE"));
        assertEquals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), at(out, "result.updateUsed.DATA.infoType"));
        List<Object> released = at(out, "rows.deleted.tsirm_certdetail");
        assertEquals(1, released.size());
        assertEquals(1401L, (Long) at(out, "rows.deleted.tsirm_certdetail.0.id"));
    }

    @Test
    void anEmptyPidListIsRefusedWithTheCodesMessage() {
        KDBizException e = assertThrows(KDBizException.class,
                () -> TSIRMCertCommonHelper.releaseCertByPid("2+TXFE9NU13A", "tsirm_stdrsm", Collections.emptyList()));
        assertEquals("Call parameter pids is null or empty,please check!", e.getMessage());
    }
}
