/* Stand-in for kd.tsc.tsrbd.common.enums.DatePeriodEnum of tsrbd: the time ranges of the home page filters ("past_one_year" ...). */
package kd.tsc.tsrbd.common.enums;

import java.time.Period;

public enum DatePeriodEnum {

    PAST_ONE_WEEK("past_one_week", Period.ofWeeks(1)),
    PAST_ONE_MONTH("past_one_month", Period.ofMonths(1)),
    PAST_THREE_MONTHS("past_three_months", Period.ofMonths(3)),
    PAST_SIX_MONTHS("past_six_months", Period.ofMonths(6)),
    PAST_ONE_YEAR("past_one_year", Period.ofYears(1));

    private final String code;
    private final Period period;

    DatePeriodEnum(String code, Period period) {
        this.code = code;
        this.period = period;
    }

    public Period getPeriod() {
        return period;
    }

    /** The range with this code, or null. */
    public static DatePeriodEnum getByCode(String code) {
        for (DatePeriodEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
