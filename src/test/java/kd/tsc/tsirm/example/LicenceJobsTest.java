package kd.tsc.tsirm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;

class LicenceJobsTest extends JobTestSupport {

    @Test
    void certCheckReportsTheRefusalForEveryPidAndHoldsNoSeat() throws Exception {
        Map<String, Object> out = run("cert-check", "2001", "2002");
        assertEquals(Boolean.FALSE, at(out, "result.allowed.2001"));
        assertEquals(Boolean.FALSE, at(out, "result.allowed.2002"));
        assertEquals("张三许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", at(out, "recorded.notifications.0.message"));
        assertEquals("error", at(out, "recorded.notifications.1.level"));
        assertEquals("FAIL", at(out, "result.verify.STATE"));
        assertEquals(Arrays.asList(1301L, 1302L), at(out, "result.verify.NEXISTID"));
        assertEquals("FALSE", at(out, "result.updateUsed.STATE"));
        assertEquals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), at(out, "result.updateUsed.DATA.infoType"));
        assertTrue(((Map<?, ?>) at(out, "rows.deleted")).isEmpty());
    }

    @Test
    void releaseFreesTheSeatsHeldAndRefusesAnEmptyPidList() throws Exception {
        load();
        HRBaseServiceHelper seats = grantSeat(1301L);
        TSIRMCertCommonHelper.releaseCertByPid("2+TXFE9NU13A", "tsirm_stdrsm", Arrays.asList(1301L, 1302L));
        assertFalse(seats.isExists(new QFilter[0]));
        KDBizException e = assertThrows(KDBizException.class,
                () -> TSIRMCertCommonHelper.releaseCertByPid("2+TXFE9NU13A", "tsirm_stdrsm", Collections.emptyList()));
        assertEquals("Call parameter pids is null or empty,please check!", e.getMessage());
    }
}
