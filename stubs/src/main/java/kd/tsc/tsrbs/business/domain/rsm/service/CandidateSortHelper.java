/*
 * Stand-in for kd.tsc.tsrbs.business.domain.rsm.service.CandidateSortHelper of tsrbs: orders resume
 * experiences latest first: an experience without an end date runs up to now; then by end date, start
 * date and creation time, all descending; experiences without any date come last, newest created first.
 */
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public final class CandidateSortHelper {

    private CandidateSortHelper() {
    }

    public static List<DynamicObject> sortExperience(DynamicObject[] rows, String startDateField, String endDateField,
                                                     String createTimeField) {
        List<DynamicObject> dated = new ArrayList<>();
        List<DynamicObject> undated = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (row.getDate(startDateField) == null && row.getDate(endDateField) == null) {
                undated.add(row);
            } else {
                dated.add(row);
            }
        }
        Comparator<DynamicObject> byEnd = Comparator.comparing(row -> time(row.getDate(endDateField), Long.MAX_VALUE));
        Comparator<DynamicObject> byStart = Comparator.comparing(row -> time(row.getDate(startDateField), Long.MIN_VALUE));
        Comparator<DynamicObject> byCreate = Comparator.comparing(row -> time(row.getDate(createTimeField), Long.MIN_VALUE));
        dated.sort(byEnd.thenComparing(byStart).thenComparing(byCreate).reversed());
        undated.sort(byCreate.reversed());
        List<DynamicObject> result = new ArrayList<>(rows.length);
        result.addAll(dated);
        result.addAll(undated);
        return result;
    }

    private static Long time(Date date, long whenNull) {
        return date == null ? whenNull : date.getTime();
    }
}
