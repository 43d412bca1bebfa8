/*
 * Stand-in for kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper of tsrbs: computes ages and
 * working time (in months) and writes a working time as text ("3年2个月").
 */
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.time.LocalDate;
import java.time.Period;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsrbd.common.constants.rsm.RsmAnalysisKDString;
import kd.tsc.tsrbd.common.utils.DateUtils;

public final class ResumeAnalysisHelper {

    private ResumeAnalysisHelper() {
    }

    /** Whole years from the birthday to today; 0 without a birthday. */
    public static int calculateAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        return Math.max(0, Period.between(toLocalDate(birthday), LocalDate.now()).getYears());
    }

    /** Whole months from the start date to today; 0 without a start date. */
    public static int calMonthByStartDate(Date startDate) {
        if (startDate == null) {
            return 0;
        }
        Period p = Period.between(toLocalDate(startDate), LocalDate.now());
        return Math.max(0, p.getYears() * 12 + p.getMonths());
    }

    /** A working time given in months as text: "3年2个月", "3年", "5个月"; "无工作经验" for none. */
    public static String getWorkYearShow(int months) {
        if (months <= 0) {
            return ResManager.loadKDString("无工作经验", "ResumeAnalysisHelper_0", "tsc-tsrbs-business");
        }
        int years = months / 12;
        int rest = months % 12;
        if (years == 0) {
            return String.format(RsmAnalysisKDString.regMonth(), rest);
        }
        if (rest == 0) {
            return String.format(RsmAnalysisKDString.regYear(), years);
        }
        return String.format(RsmAnalysisKDString.regYearMonth(), years, rest);
    }

    private static LocalDate toLocalDate(Date date) {
        return DateUtils.getLocalDateTimeByDate(date).toLocalDate();
    }
}
